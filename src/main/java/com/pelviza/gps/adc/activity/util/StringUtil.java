package com.pelviza.gps.adc.activity.util;

import java.text.Normalizer;

public class StringUtil {

    /**
     * Strips diacritics for the accent-free search columns, e.g. "Đặng Văn Ơn" gives
     * "Dang Van On". Null gives null.
     */
    public static String removeAccent(String s) {
        if (s == null) {
            return null;
        }
        String normalized = Normalizer.normalize(s, Normalizer.Form.NFD);
        return normalized.replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .replace('đ', 'd').replace('Đ', 'D');
    }
}
