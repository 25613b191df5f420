/*
 * Handles a click on any dialog button, whatever index i holds, by passing the held activity to
 * CardIOActivity.access$4400.
 */
package io.card.payment;

import android.content.DialogInterface;

final class DialogClickHandler implements DialogInterface.OnClickListener {
    private CardIOActivity activity;

    DialogClickHandler(CardIOActivity cardIOActivity) {
        this.activity = cardIOActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        CardIOActivity.access$4400(this.activity);
    }
}
