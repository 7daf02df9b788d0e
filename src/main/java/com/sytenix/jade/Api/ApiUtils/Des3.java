/*
 * Encrypts and decrypts text with Triple DES. Both directions build their cipher the same way,
 * from the key's UTF-8 bytes.
 */
package com.sytenix.jade.Api.ApiUtils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/** Triple DES (DESede, ECB, PKCS5 padding) with a 24-character key; the cipher text travels as Base64. */
public class Des3 {
    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        // DESedeKeySpec takes the first 24 key bytes and throws if the key has fewer.
        c.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return c;
    }

    public static String encode(String plainText, String key) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plainText.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decode(String encryptText, String key) throws Exception {
        // A wrong key or altered text usually fails the padding check here and throws an
        // exception.
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(encryptText, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
