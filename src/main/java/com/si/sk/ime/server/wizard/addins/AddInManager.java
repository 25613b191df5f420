/*
 * Lists the .apk files bundled under the "addins" asset folder and, on request, copies one of them
 * into the download folder on external storage and opens the system package installer on that
 * copy. Discover must run first. It stores the Context that Install later uses to start the
 * installer activity. It also fills the name list that Install indexes into and that
 * getContainedApk copies. Both the list and the Context belong to the instance.
 */
package com.si.sk.ime.server.wizard.addins;

import AndroidBridge.utils.load_persist.pref.AppContextHolder;

import CyleVel.com.CoreFacade;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;

import com.si.sk.ime.server.CLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AddInManager
{
    /**
     * Asset names in listing order; an index into this list is what Install takes. Discover
     * appends without clearing, so calling it twice lists every name twice.
     */
    ArrayList<String>   m_UserAddIns = new ArrayList<String>();
    /**
     * Set only by Discover; Install starts the installer activity through it.
     */
    Context             m_Context;

    public void Discover(Context c)
    {
        try
        {
            m_Context = c;
            AssetManager am = AppContextHolder.get().getAssets();
            // Names come back relative to the asset folder, so each entry is a bare file name that
            // Install prefixes again with "addins/".
            String      [] arrAssets = am.list("addins");
            for (int i=0; i < arrAssets.length; i++)
            {
                // A substring test, so a name such as "a.apk.bak" also matches.
                if (arrAssets[i].contains(".apk"))
                {
                    m_UserAddIns.add(arrAssets[i]);
                    CLog.d("debug.addins", arrAssets[i] );
                }
            }
        }
        catch (IOException io)
        {
            CLog.d("debug.exception", "62 Message = " + io.getMessage());
        }
    }

    public List <String> getContainedApk()
    {
        // Shallow copy, so callers can't change the list that Install indexes; the String elements
        // are shared but immutable.
        ArrayList <String> clone = (ArrayList <String>) m_UserAddIns.clone();
        return clone;
    }

    public int Install(int nResourceIndexToInstall)
    {
        int ret = -1;
        // Returns -1 for an index past the end, -2 when any later step throws (including a
        // negative index failing in get), and 0 once the installer activity is started.
        if (nResourceIndexToInstall >= m_UserAddIns.size())
            return ret;

        try
        {
            String sFile = m_UserAddIns.get(nResourceIndexToInstall);

            String src = "addins/" + sFile;

            CLog.d("debug.addins", CoreFacade.DEBUG_PRINT.Format("installing %s", sFile));
            String sInstallableFileName = "/download/" + sFile;
            CLog.d("debug.addins", CoreFacade.DEBUG_PRINT.Format("Remote file %s", sInstallableFileName));

            // Resolves to <external storage>/download/<name>; an existing copy is deleted first so
            // the stream below writes a fresh file.
            File f = new File(Environment.getExternalStorageDirectory(), sInstallableFileName);
            if (f.exists()) {
                f.delete();
            }

            CLog.d("debug.addins", CoreFacade.DEBUG_PRINT.Format("Remote opening %s", sInstallableFileName));
            OutputStream os = new FileOutputStream( f );

            CLog.d("debug.addins", CoreFacade.DEBUG_PRINT.Format("Addins opening %s", src));
            InputStream is = AppContextHolder.get().getAssets().open(src);

            CLog.d("debug.addins", CoreFacade.DEBUG_PRINT.Format("Streams opened for %s", sInstallableFileName));

            // Each read fills at most this many bytes of the copy buffer.
            byte[]  byBuffer         = new byte[9182];



            // The loop below stops once as many bytes as available() reported have been written,
            // so this estimate sets how much is copied.
            int     to_be_written    = is.available();
            int     total_written    = 0;
            int     count            = 0;

            CLog.d("debug.addins", CoreFacade.DEBUG_PRINT.Format("To Write= %d ", to_be_written));

            while (total_written < to_be_written) {

                count           =   is.read( byBuffer );
                os.write( byBuffer, 0, count );
                total_written   += count;
            }

            os.flush();
            os.close();
            is.close();

            CLog.d("debug.addins", CoreFacade.DEBUG_PRINT.Format("Written  %d, starting activity ", to_be_written));


            // ACTION_VIEW with the package-archive MIME type hands the copied file to the system
            // installer, and the file URI points it at the path on external storage.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(
                     Uri.fromFile(f),
                    "application/vnd.android.package-archive");

            m_Context.startActivity(intent);
            ret = 0;
        }
        catch (Exception ex)
        {
            CLog.d("debug.exception", "63 Message = " + ex.getMessage());

            CLog.d("debug.addins", CoreFacade.DEBUG_PRINT.Format("Exception %s ", ex.getMessage()));

            ret = -2;
        }

        return ret;
    }

}
