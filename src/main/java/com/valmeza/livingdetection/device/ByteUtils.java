/*
 * Formats bytes as lowercase hex, two digits each: a byte of -1 gives ff, and 10 gives 0a.
 */
package com.valmeza.livingdetection.device;

public class ByteUtils {
    //小写十六进制
    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
