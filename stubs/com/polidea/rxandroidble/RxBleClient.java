// Stand-in for the BLE library's client (RxAndroidBle's RxBleClient). There is no radio here: the
// client reaches one simulated purifier (see RxBleDevice), whose first status is the system
// property purifier.status (54 hex digits) when set, a plain default otherwise; "none" puts no
// purifier in range.
package com.polidea.rxandroidble;

import android.content.Context;
import android.util.Log;

import com.polidea.rxandroidble.scan.ScanFilter;
import com.polidea.rxandroidble.scan.ScanResult;
import com.polidea.rxandroidble.scan.ScanSettings;
import com.jaltafen.ble.rxblemanager.BleDataUtil;

import rx.Observable;

public class RxBleClient {
    private static final String PURIFIER_MAC = "C8:FD:19:00:0A:01";
    private static final String DEFAULT_STATUS =
            "00b4007800f000c802d0019000b4009602d0025800640000002344";

    private final RxBleDevice purifier;

    private RxBleClient(RxBleDevice purifier) {
        this.purifier = purifier;
    }

    public static RxBleClient create(Context context) {
        String status = System.getProperty("purifier.status", DEFAULT_STATUS);
        if ("none".equals(status)) {
            return new RxBleClient(null);
        }
        return new RxBleClient(new RxBleDevice(PURIFIER_MAC, BleDataUtil.hexToBytes(status)));
    }

    static int logLevel = Log.ERROR;

    /** The log level, as android.util.Log counts; at DEBUG or below every write is logged. */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public RxBleDevice getBleDevice(String macAddress) {
        return purifier != null && purifier.getMacAddress().equals(macAddress) ? purifier : new RxBleDevice(macAddress, null);
    }

    /** The scan finds the purifier when it is in range, then ends. */
    public Observable<ScanResult> scanBleDevices(ScanSettings settings, ScanFilter... filters) {
        return purifier == null ? Observable.<ScanResult>empty() : Observable.just(new ScanResult(purifier, -48));
    }
}
