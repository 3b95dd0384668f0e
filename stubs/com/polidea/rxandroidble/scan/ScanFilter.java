// Stand-in for the BLE library's scan filter and its builder (RxAndroidBle's ScanFilter); the empty
// filter lets every device through.
package com.polidea.rxandroidble.scan;

public class ScanFilter {
    private ScanFilter() {
    }

    public static class Builder {
        public ScanFilter build() {
            return new ScanFilter();
        }
    }
}
