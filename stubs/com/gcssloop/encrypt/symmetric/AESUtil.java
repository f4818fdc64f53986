/*
 * A small stand-in written for this project. It replaces AESUtil of the encrypt library
 * (com.gcssloop.encrypt), which no package registry serves.
 *
 * Scheme: AES/ECB/PKCS5Padding over the UTF-8 bytes of the content. The key is the UTF-8 bytes of
 * the given key string, padded with zero bytes or cut to 16 bytes (AES-128), so any key string
 * gives a valid key and the same string always gives the same key. Encrypting returns the cipher
 * text as Base64 (NO_WRAP); decrypting takes that Base64 and returns the original text. Any failure
 * (for example decrypting text that is not such Base64) returns null.
 */
package com.gcssloop.encrypt.symmetric;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final int KEY_LENGTH = 16;

    /**
     * @param mode Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
     */
    public static String aes(String content, String key, int mode) {
        try {
            byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), KEY_LENGTH);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
            if (mode == Cipher.ENCRYPT_MODE) {
                byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
                return Base64.encodeToString(encrypted, Base64.NO_WRAP);
            }
            byte[] decrypted = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
