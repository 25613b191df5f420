/*
 * Static helpers for text files named by a directory and a file name. They write or append one
 * line of data, read a whole file back as one string, and check whether a path is a regular file.
 * I/O failures are logged through CLog and not rethrown. Callers therefore see no exception and
 * must rely on return values, or on nothing for writes.
 */
package AndroidBridge.utils;

import com.si.sk.ime.server.CLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {
    public static void writeToFile(String fileDir, String fileName, String data, boolean append) {
        BufferedWriter buf;
        File folder;
        File file;
        try {
            CLog.d("debug.file.util", "in writeToFile");
            folder = new File(fileDir);
            if (!folder.exists()) {
                // The result of mkdirs is not checked. If the folder still cannot be made, the
                // FileWriter below throws IOException, which is only logged.
                folder.mkdirs();
            }
            file = new File(folder, fileName);
            file.createNewFile();
            // When append is true, data goes to the end of an existing file; when it is false, the
            // file is truncated first.
            buf = new BufferedWriter(new FileWriter(file, append));
            buf.write(data);
            // Every call ends its data with the platform line separator, so repeated appends put
            // each record on its own line.
            buf.newLine();
            buf.flush();
            buf.close();
        } catch (IOException e) {
            CLog.d("debug.exception", "15 Message = " + e.getMessage());
            CLog.e("debug.file.util", "File write failed: " + e.toString());
        }
    }

    public static String readFromFile(String fileDir, String fileName) {
        String ret = "";
        File folder;
        File file;
        try {
            folder = new File(fileDir);
            file = new File(folder, fileName);
            if (file.exists()) {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ((receiveString = bufferedReader.readLine()) != null) {
                    // Line breaks are replaced by single spaces. A file holding the lines "a" and
                    // "b" reads back as "a b ", with a trailing space.
                    stringBuilder.append(receiveString + " ");
                }
                bufferedReader.close();
                ret = stringBuilder.toString();
            } else {
                ret = "";
            }
        } catch (FileNotFoundException e) {
            CLog.d("debug.exception", "16 Message = " + e.getMessage());
            CLog.d("debug.file.util", "File not found: " + e.toString());
        } catch (IOException e) {
            CLog.d("debug.exception", "17 Message = " + e.getMessage());
            CLog.d("debug.file.util", "Can not read file: " + e.toString());
        }

        // Gives the empty string when the file is missing or reading fails. The reader is closed
        // only when the loop completes.
        return ret;
    }

    public static boolean isAFile(String fileDir, String fileName) {
        boolean exists = false;
        try {
            File folder = new File(fileDir);
            File file = new File(folder, fileName);
            // isFile is false both for directories and for paths that do not exist.
            exists = file.isFile();
        } catch (Exception e) {
        }
        return exists;
    }
}
