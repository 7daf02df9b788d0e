package com.talvifen.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** DES (ECB, PKCS5) of a text, Base64 encoded. */
public final class DesUtil {
	private static final byte[] KEY = "owner.de".getBytes(StandardCharsets.UTF_8);

	private DesUtil() {
	}

	public static String encryptDES(String text) {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
			return Base64.encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
