package com.brivevio.utils;

public class StringUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Two lower-case hex digits per byte, as stored in the "sha1:" password hashes.
     */
    public static String byte2hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return sb.toString();
    }
}
