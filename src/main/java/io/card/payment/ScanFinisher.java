/*
 * Hands a finished scan to DataEntryActivity as a Runnable. It changes the window flags, swaps the
 * static bitmap CardIOActivity.a for one taken from f, attaches the scan result i when there is
 * one, copies the launching intent's extras and starts the activity for a result.
 */
package io.card.payment;

import android.content.Intent;

final class ScanFinisher implements Runnable {
    private CardIOActivity activity;

    ScanFinisher(CardIOActivity cardIOActivity) {
        this.activity = cardIOActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.getWindow().clearFlags(1024);
        this.activity.getWindow().addFlags(512);
        Intent intent = new Intent(this.activity, DataEntryActivity.class);
        if (this.activity.f != null) {
            this.activity.f.b();
            // release the previous bitmap before taking the new one
            if (CardIOActivity.a != null && !CardIOActivity.a.isRecycled()) {
                CardIOActivity.a.recycle();
            }
            CardIOActivity.a = this.activity.f.a();
        }
        CardIOActivity cardIOActivity = this.activity;
        if (cardIOActivity.i != null) {
            intent.putExtra("io.card.payment.scanResult", cardIOActivity.i);
            CardIOActivity.access$3900(cardIOActivity);
        }
        // These extras go in after the scan result, so a launching extra with the same key
        // replaces it.
        intent.putExtras(cardIOActivity.getIntent());
        intent.addFlags(1082195968);
        cardIOActivity.startActivityForResult(intent, CardIOActivity.access$4000());
    }
}
