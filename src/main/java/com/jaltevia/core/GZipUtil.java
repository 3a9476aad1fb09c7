package com.jaltevia.core;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public class GZipUtil {

    public static byte[] compress(String text, String charset) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(charset));
        } catch (Exception e) {
            LogHelper.exceptionOut("GZipUtil-compress:" + e.toString());
        }
        return out.toByteArray();
    }
}
