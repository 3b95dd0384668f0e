package com.jaltafen.ble.rxblemanager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import java.util.Arrays;

/**
 * Byte helpers for the purifier's frames, and the system request to switch Bluetooth on.
 */
public class BleDataUtil {

    /**
     * The frame without its first n bytes.
     */
    public static byte[] extractBytes(byte[] frame, int n) {
        return Arrays.copyOfRange(frame, n, frame.length);
    }

    /**
     * Upper-case hex, two digits a byte, nothing between them.
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * The inverse of toHexString; either case is read.
     */
    public static byte[] hexToBytes(String digits) {
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static void requestEnableBluetooth(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
    }
}
