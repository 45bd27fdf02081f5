package com.pelviza.gps.adc.activity.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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

    /**
     * The SHA-256 hash of s's UTF-8 bytes in lower-case hex, as the password is kept in the
     * preferences.
     */
    public static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);   // every Java and Android platform has SHA-256
        }
    }
}
