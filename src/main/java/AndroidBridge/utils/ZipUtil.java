/*
 * Extracts a zip archive into a folder and checks a file against an expected MD5 hex string. unZip
 * reads entries in archive order and creates directories as needed. It aborts on any entry whose
 * canonical path leaves the target folder, and copies file bytes through a 4 KB buffer.
 * IOException yields false; other exceptions reach the caller. checkHash digests the file in 1 KB
 * reads and compares hex strings ignoring case.
 */
package AndroidBridge.utils;

import com.si.sk.ime.server.CLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    private static final String TAG = "language.installer";

    public static boolean unZip(String zipFile, String outputFolder) throws Exception {
        try {
            File folder = new File(outputFolder);
            // mkdir creates only the last level, so the parent of outputFolder must already exist.
            if (!folder.exists())
                folder.mkdir();
            ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry ze = null;
            CLog.d(TAG, "in unZip befor while zis.available()=  " + zis.available());
            while ((ze = zis.getNextEntry()) != null) {

                CLog.d(TAG, "file zip : " + ze.getName());
                // Reject entries that would resolve outside the output folder
                File entryFile = new File(folder, ze.getName());
                // Appending the separator stops a sibling such as "out2" from passing as inside
                // "out". A name like "../x" resolves above the folder, and the plain Exception
                // thrown here is not caught by the IOException handler below.
                if (!entryFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    throw new Exception("entry outside target folder: " + ze.getName());
                }
                File fDir;
                if (ze.isDirectory()) {
                    fDir = new File(folder, ze.getName());
                    if (!fDir.exists()) {
                        if (!fDir.mkdirs()) {
                            throw new Exception("cannot create " + fDir.getAbsolutePath());
                        }
                    }
                    zis.closeEntry();
                    continue;
                }
                String sDir = ze.getName();
                // For "res/a/b.txt" the last separator is at index 5, so "res/a" is created. An
                // index of 0 or -1 means there is no parent folder to make.
                int index = sDir.lastIndexOf(File.separator);
                if (index > 0) {
                    sDir = sDir.substring(0, index);
                    fDir = new File(folder, sDir);
                    if (!fDir.exists()) {
                        if (!fDir.mkdirs()) {
                            throw new Exception("cannot create " + fDir.getAbsolutePath());
                        }
                    }
                }
                File fToOpen = new File(folder, ze.getName());
                CLog.d(TAG, "unzipping " + fToOpen);
                // Any existing file with the same name is overwritten.
                FileOutputStream fos = new FileOutputStream(fToOpen);
                int len = 0;
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the current entry, not the end of the archive, so
                // exactly one entry is copied.
                while ((len = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.close();

            }
            zis.close();
        } catch (IOException ex) {
            CLog.d("debug.exception", "18 Message = " + ex.getMessage());
            CLog.d(TAG, "Exception unzipping " + ex.getMessage());
            // IOException, including a missing zip file, gives false. Escaping entries and failed
            // mkdirs throw instead.
            return false;
        }
        return true;

    }

    public static boolean checkHash(File toCheck, String hash) {

        FileInputStream fis = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(toCheck);
            byte[] buffer = new byte[1024];
            int actual;
            do {
                // A read may return fewer bytes than the buffer holds. Only positive counts are
                // hashed, and -1 ends the loop.
                actual = fis.read(buffer, 0, buffer.length);
                if (actual > 0) {
                    md.update(buffer, 0, actual);
                }
            } while (actual != -1);
            fis.close();

            byte[] digest = md.digest();
            // Signum 1 keeps the value positive, but toString(16) drops leading zero digits. A
            // digest whose first byte is 0x0a gives 31 characters.
            String chash = new BigInteger(1, digest).toString(16);

            // Pad to the full 32 hex digits of an MD5 digest
            int leadingZeros = 32 - chash.length();
            for (int i = 0; i < leadingZeros; i++) {
                chash = "0" + chash;
            }

            CLog.d(TAG, "Calculated hash: " + chash + " Desired hash: " + hash);
            // A null hash throws NullPointerException, which is caught below and reported as
            // false.
            return hash.equalsIgnoreCase(chash);
        } catch (Exception ex) {
            CLog.d("debug.exception", "19 Message = " + ex.getMessage());
            return false;
        } finally {
            // Also runs after the explicit close. Closing twice is harmless here, and this path
            // covers early exits before that close.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                CLog.d("debug.exception", "20 Message = " + ex.getMessage());
            }
        }
    }

}
