/*
 * Encrypts and decrypts UTF-8 text with a key given as Base64. Both methods build a new Cipher on
 * each call, so they share no state.
 */
package com.jaltevia.core;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with a Base64 key; the cipher text is Base64 without line breaks.
 */
public class AESUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encryptAES2(String plain, String keyBase64) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The decoded key must be 16, 24 or 32 bytes long, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(keyBase64, Base64.DEFAULT), "AES"));
        // NO_WRAP keeps the result on one line.
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decryptAES2(String cipherBase64, String keyBase64) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(keyBase64, Base64.DEFAULT), "AES"));
        // Decrypting needs the same key. A wrong key or altered text usually fails on padding and
        // throws.
        return new String(cipher.doFinal(Base64.decode(cipherBase64, Base64.DEFAULT)), "UTF-8");
    }
}
