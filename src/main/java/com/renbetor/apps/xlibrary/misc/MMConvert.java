package com.renbetor.apps.xlibrary.misc;

/** Byte conversions. */
public class MMConvert {
	/** Two lower-case hex digits a byte, e.g. {0x0f, (byte) 0xa0} gives "0fa0". */
	public static String bytes2HexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}
}
