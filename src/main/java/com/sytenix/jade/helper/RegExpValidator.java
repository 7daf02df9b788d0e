package com.sytenix.jade.helper;

public class RegExpValidator {
    /** Chinese characters only (a Chinese name, "·" allowed between parts). */
    public static boolean IsChinese(String s) {
        return s != null && s.matches("[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*");
    }
}
