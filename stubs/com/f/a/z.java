// Stand-in for the BLE library's discovered services (shrunk name com.f.a.z).
package com.f.a;

import android.bluetooth.BluetoothGattService;

import java.util.List;

public class z {
    private final List<BluetoothGattService> services;

    z(List<BluetoothGattService> services) {
        this.services = services;
    }

    public List<BluetoothGattService> a() {
        return services;
    }
}
