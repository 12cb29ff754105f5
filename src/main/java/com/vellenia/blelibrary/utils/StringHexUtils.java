/*
 * Converts between bytes, hex text and ints. The byte and fixed-width forms mask their input, so
 * negative or oversized values wrap instead of failing.
 */
package com.vellenia.blelibrary.utils;

/**
 * Hex text and number conversions. Hex output is upper-case, two characters per byte.
 */
public class StringHexUtils {

    public static String Bytes2HexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte value : b) {
            // Masking turns byte -1 into 255, printed "FF" instead of a sign-extended value.
            sb.append(String.format("%02X", value & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] hexStr2Bytes(String src) {
        // The length halves rounding down, so "ABC" gives one byte. A non-hex pair throws
        // NumberFormatException.
        byte[] bytes = new byte[src.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(src.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static int sixteenStr2Ten(String hex) {
        return Integer.parseInt(hex, 16);
    }

    public static String ten2Sixteen(int value) {
        return Integer.toHexString(value).toUpperCase();
    }

    public static String ten2SixteenOfOneByte(int value) {
        // Only the low byte survives: 300 & 0xFF = 44 gives "2C".
        return String.format("%02X", value & 0xFF);
    }

    public static String ten2SixteenOfTwoByte(int value) {
        return String.format("%04X", value & 0xFFFF);
    }
}
