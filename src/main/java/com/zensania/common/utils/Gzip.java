/*
 * Turns text into gzip-compressed UTF-8 bytes encoded as Base64 text; decompressToString undoes
 * compressToString.
 */
package com.zensania.common.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

@SuppressWarnings("unused")
public class Gzip {
    public static String compressToString(String str) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes("UTF-8"));
        // Closing writes the gzip trailer into out, so it must come before toByteArray.
        IOUtils.closeSilent(gzip);
        // Base64.DEFAULT inserts line breaks in long output, which decoding with the same flag
        // accepts.
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    public static String decompressToString(String value) throws IOException {
        String ret;
        byte[] compressed = Base64.decode(value, Base64.DEFAULT);
        GZIPInputStream gzip = null;
        try {
            gzip = new GZIPInputStream(new ByteArrayInputStream(compressed));
            // Reads the bytes as they are, so the text keeps its line breaks.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read returns -1 at the end of the data, ending the loop.
            for (int length; (length = gzip.read(buffer)) > 0; ) out.write(buffer, 0, length);
            ret = out.toString("UTF-8");
        } finally {
            IOUtils.closeSilent(gzip);
        }
        return ret;
    }
}
