package com.talvifen.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** Pinyin of Chinese names (for sorting contacts). */
public final class PinyinUtils {
	private PinyinUtils() {
	}

	/** The text with each Chinese character written as its lower-case pinyin without tones; other characters stay. */
	public static String getPingYin(String text) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : (text == null ? "" : text).toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(c));
		}
		return sb.toString();
	}
}
