// Stand-in for the Zebra ASCII SDK: no reader hardware; only the members the app calls.
package com.zebra.ASCII_SDK;

public class ASCIIUtil {
    public static byte[] ParseArrayFromString(String hex, String arrayType, String format) {
        String digits = hex.length() % 2 == 0 ? hex : hex + "0";
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
