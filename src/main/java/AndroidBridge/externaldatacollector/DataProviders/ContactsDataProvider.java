package AndroidBridge.externaldatacollector.DataProviders;

import AndroidBridge.externaldatacollector.IAnalizeProgressListener;
import AndroidBridge.utils.load_persist.pref.AppContextHolder;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class ContactsDataProvider implements ITextProvider {

    private IAnalizeProgressListener listener;

    public ContactsDataProvider(IAnalizeProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public ArrayList<String> getText() {
        ContentResolver cr = AppContextHolder.get().getContentResolver();
        // With all null arguments, the query returns every column of every contact in default
        // order.
        Cursor cCur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        ArrayList<String> contacts = new ArrayList<String>();

        int size = cCur.getCount();
        for (int counter = 0; cCur.moveToNext(); counter++) {
            if (listener != null) {
                // Reported before the row is read, so values stay below 100. For example, 4
                // contacts give 0, 25, 50 and 75. With zero rows the loop never runs, so there is
                // no division by zero.
                listener.onProgress(counter * 100 / size);
            }
            String lookupKey = cCur.getString(cCur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
            String name = cCur.getString(cCur.getColumnIndex(
                    ContactsContract.Contacts.DISPLAY_NAME));
            // The display name is added as is, even when null.
            contacts.add(name);
        }
        cCur.close();

        return contacts;
    }
}
