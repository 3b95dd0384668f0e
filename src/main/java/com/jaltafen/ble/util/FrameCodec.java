/*
 * Checks and builds 28-byte frames: index 0 is a header, indices 1 to 26 carry data, and index 27
 * holds the low byte of their sum.
 */
package com.jaltafen.ble.util;

public class FrameCodec {

    public static boolean isValidFrame(byte[] frame) {
        if (frame == null || frame.length != 28) {
            return false;
        } else {
            byte sum = 0;
            for (int i = 1; i < 27; i++) {
                // Byte addition wraps, so a true sum of 300 compares as 44; the header byte is not
                // checked.
                sum += frame[i];
            }
            return frame[27] == sum;
        }
    }

    public static byte[] wrapFrame(byte[] data) {
        byte[] frame = new byte[28];
        // Data is copied starting at index 1, and uncovered bytes stay 0; more than 27 bytes makes
        // arraycopy throw.
        System.arraycopy(data, 0, frame, 1, data.length);
        frame[0] = 0x55;
        return frame;
    }

    public static class CrcException extends Throwable {

        private byte[] data;
        private byte sum;
        private byte crc;

        public CrcException(byte[] frame) {
            super("Invalid crc exception.");
            this.data = frame;
            this.sum = 0;
            for (int i = 1; i < 27; i++) {
                this.sum += frame[i];
            }
            this.crc = frame[27];
        }

        public byte[] getData() {
            return data;
        }

        public byte getSum() {
            return sum;
        }

        public byte getCrc() {
            return crc;
        }
    }

}
