package com.jaltevia.core;

import android.util.Base64;

public class BaseServer {

    /**
     * Decodes the Base64 text of a backend answer.
     */
    public static byte[] decode(String input) {
        return Base64.decode(input, Base64.DEFAULT);
    }
}
