package com.jaltafen.ble.util;

/**
 * Two-byte big-endian values as the purifier's frames carry them.
 */
public class ByteCodec {

    public static int toInt(byte hi, byte lo) {
        return ((hi & 0xFF) << 8) | (lo & 0xFF);
    }

    public static byte[] toBytes(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}
