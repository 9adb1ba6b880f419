/*
 * Reads raw resources and assets into strings and copies an asset file to a device path. Both
 * string readers go through GetBytesFromInput, which closes the stream it is given. Copy streams
 * in 32 KB chunks and reports no error to its caller.
 */
package com.zensania.common.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("unused")
public class FileUtils {
    private static byte[] GetBytesFromInput(InputStream input) {
        byte[] ret;
        try {
            ret = new byte[input.available()];
            //noinspection ResultOfMethodCallIgnored
            input.read(ret);
        } catch (IOException ex) {
            ret = new byte[0]; // !!! empty on error
        } finally {
            // Closes the input on every path, so callers need not close the stream they pass in.
            IOUtils.closeSilent(input);
        }
        return ret;
    }

    public static String GetString(Context context, @SuppressWarnings("SameParameterValue") int rawFileId) {
        // Decodes the bytes with the platform default charset; a missing resource id throws from
        // openRawResource.
        return new String(GetBytesFromInput(context.getResources().openRawResource(rawFileId)));
    }
    /**
     * An asset that cannot be opened leaves the result empty.
     */
    public static String GetString(Context context, String assetFilePath) {
        String ret = "";
        try {
            ret = new String(GetBytesFromInput(context.getAssets().open(assetFilePath)));
        } catch (IOException e) {}
        return ret;
    }

    public static void Copy(Context context, String assetPath, String sdPath) {
        Context appContext = context.getApplicationContext();
        InputStream in = null;
        OutputStream out = null;
        try {
            int bufferSize = 32 * 1024;
            in = new BufferedInputStream(appContext.getAssets().open(assetPath), bufferSize);
            // Make a directory in SD Card.
            File dbDir = (new File(sdPath)).getParentFile();
            // Creates any missing parent folders so FileOutputStream can create the file.
            dbDir.mkdirs();

            // Transfer the db file from the assets folder to the new directory.
            out = new BufferedOutputStream(new FileOutputStream(sdPath), bufferSize);
            byte[] buffer = new byte[bufferSize];
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }

            out.flush();
            out.close();
            in.close();
        } catch (Exception e) { }
        finally {
            // Closing again after the explicit closes does no harm, and closeSilent also absorbs
            // the null left when opening failed.
            IOUtils.closeSilent(out);
            IOUtils.closeSilent(in);
        }
    }
}
