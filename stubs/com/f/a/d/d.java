// Stand-in for the BLE library's scan result (shrunk name com.f.a.d.d): the device and its signal
// strength.
package com.f.a.d;

import com.f.a.y;

public class d {
    private final y device;
    private final int rssi;

    public d(y device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public y a() {
        return device;
    }

    public int b() {
        return rssi;
    }
}
