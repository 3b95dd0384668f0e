// Stand-in for the BLE library's scan result (RxAndroidBle's ScanResult): the device and its signal
// strength.
package com.polidea.rxandroidble.scan;

import com.polidea.rxandroidble.RxBleDevice;

public class ScanResult {
    private final RxBleDevice device;
    private final int rssi;

    public ScanResult(RxBleDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public RxBleDevice getBleDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }
}
