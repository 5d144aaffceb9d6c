package com.renlalio.trident.app.frameworks.core;

/**
 * Formats bytes as two upper-case hex digits each, e.g. {0x0A, 0xFF} as "0AFF", or with a
 * separator as "0A FF".
 */
public class HexDump {

    public static String getHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static String getHexString(byte[] bytes, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) sb.append(separator);
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }
}
