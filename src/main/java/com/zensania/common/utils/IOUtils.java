/*
 * Closes streams without reporting errors and reads a stream's text into one string.
 */
package com.zensania.common.utils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IOUtils {
    public static void closeSilent(Closeable c) {
        try {
            // A null argument throws inside the try and is swallowed too.
            c.close();
        } catch (Exception e) {}
    }

    public static String toString(InputStream inputStream) {
        String inputLine;
        BufferedReader in = null;
        StringBuilder ret = new StringBuilder();

        try {
            in = new BufferedReader(new InputStreamReader(inputStream));
            // readLine drops line terminators, so input "a\nb" comes back as "ab".
            while ((inputLine = in.readLine()) != null)
                ret.append(inputLine);
        } catch (IOException error) {
            // On a read error, the text read so far is still returned.
            error.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException error) {
                    error.printStackTrace();
                }
            }
        }
        return ret.toString();
    }
}
