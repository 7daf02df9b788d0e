package com.talvifen.util;

import java.security.SecureRandom;

/** Verification codes. */
public final class MyRandom {
	private static final SecureRandom RANDOM = new SecureRandom();

	private MyRandom() {
	}

	/** A string of len random digits. */
	public static String runVerifyCode(int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}
}
