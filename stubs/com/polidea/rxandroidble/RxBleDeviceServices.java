// Stand-in for the BLE library's discovered services (RxAndroidBle's RxBleDeviceServices).
package com.polidea.rxandroidble;

import android.bluetooth.BluetoothGattService;

import java.util.List;

public class RxBleDeviceServices {
    private final List<BluetoothGattService> services;

    RxBleDeviceServices(List<BluetoothGattService> services) {
        this.services = services;
    }

    public List<BluetoothGattService> getBluetoothGattServices() {
        return services;
    }
}
