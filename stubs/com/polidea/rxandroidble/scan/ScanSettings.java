// Stand-in for the BLE library's scan settings and their builder (RxAndroidBle's ScanSettings). The
// simulated scan has one purifier to find, so the settings change nothing.
package com.polidea.rxandroidble.scan;

public class ScanSettings {
    private ScanSettings() {
    }

    public static class Builder {
        public Builder setScanMode(int scanMode) {
            return this;
        }

        public Builder setCallbackType(int callbackType) {
            return this;
        }

        public ScanSettings build() {
            return new ScanSettings();
        }
    }
}
