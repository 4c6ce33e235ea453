package com.syridex.picbook.crypto;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The book text travels as Base64 of AES-128/CBC/PKCS5; key and IV are the two halves of
 * SHA-256(SECRET + nonce), the nonce being new with each answer of the server.
 */
public class BookDecryptor {

    /** Shared with the server. */
    private static final String SECRET = "himi-picbook-secret";

    /** The text, or null when it cannot be decrypted. */
    public static String decrypt(String encoded, String nonce) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((SECRET + nonce).getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(hash, 16, 16));
            return new String(cipher.doFinal(Base64.decode(encoded, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
