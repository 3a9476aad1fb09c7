/*
 * Encrypts with a Base64 X.509 public key and decrypts with a Base64 PKCS#8 private key under RSA
 * with PKCS#1 v1.5 padding, and signs UTF-8 text with SHA1withRSA. Both cipher entry points decode
 * their key and pass it to doFinal, which cuts the data into blocks the key allows and joins each
 * block's output in order. encrypt and sign return their bytes as Base64 without line breaks.
 */
package com.jaltevia.core;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1Padding over data of any length, in blocks that the key size allows; keys are
 * Base64 (X.509 public, PKCS#8 private).
 */
public class RSAUtils {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
        Key key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        return doFinal(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] decryptByPrivateKey(byte[] data, String privateKey) throws Exception {
        Key key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
        return doFinal(Cipher.DECRYPT_MODE, key, data);
    }

    /**
     * The Base64 SHA1withRSA signature of the text (UTF-8) with the private key.
     */
    public static String sign(String content, String privateKey) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
        signature.update(content.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /**
     * The data encrypted with the public key, in Base64.
     */
    public static String encrypt(byte[] data, String publicKey) throws Exception {
        return Base64.encodeToString(encryptByPublicKey(data, publicKey), Base64.NO_WRAP);
    }

    private static byte[] doFinal(int mode, Key key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        // The modulus length in bytes, rounded up; a 2048-bit key gives (2048 + 7) / 8 = 256. The
        // cast holds because the RSA KeyFactory returns RSA keys.
        int keyBytes = (((java.security.interfaces.RSAKey) key).getModulus().bitLength() + 7) / 8;
        // PKCS#1 v1.5 padding uses at least 11 bytes of each block, so encryption takes at most
        // 245 plaintext bytes for a 2048-bit key and yields 256. Decryption reads whole 256-byte
        // blocks. For example, 500 bytes encrypt as 245 + 245 + 10, giving 768 bytes.
        int block = mode == Cipher.ENCRYPT_MODE ? keyBytes - 11 : keyBytes;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty data skips the loop and returns an empty array.
        for (int offset = 0; offset < data.length; offset += block) {
            // Each doFinal resets the cipher, so one Cipher instance serves every block.
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }
}
