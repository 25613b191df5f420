package AndroidBridge.externaldatacollector.DataProviders;

import AndroidBridge.externaldatacollector.IAnalizeProgressListener;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public class SmsDataProvider implements ITextProvider{

    private static final String TAG = SmsDataProvider.class.getSimpleName();

    private Context context;
    private IAnalizeProgressListener progressListener;

    public SmsDataProvider(Context context, IAnalizeProgressListener progressListener) {
        this.context = context;
        this.progressListener = progressListener;
    }

    @Override
    public ArrayList<String> getText() {
        ArrayList<String> smsBodiesList;
        // The projection holds only "body", so column 0 is the message text of sent messages.
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/sent"), new String[]{"body"}, null, null, null);
        // A null cursor or one with no rows yields an empty list.
        if (cursor != null && cursor.moveToFirst()) {

            int count = cursor.getCount();
            smsBodiesList = new ArrayList<>(count);

            do {
                String msgData = cursor.getString(0);
                smsBodiesList.add(msgData);
                if (progressListener != null) {
                    // Reported after each add, so values run up to 100. For example, 4 messages
                    // give 25, 50, 75 and 100.
                    progressListener.onProgress((int) ((double) (smsBodiesList.size() * 100) / cursor.getCount()));
                }
            } while (cursor.moveToNext());
        } else {
            smsBodiesList = new ArrayList<String>();
        }
        if (cursor != null) {
            cursor.close();
        }
        return smsBodiesList;
    }
}
