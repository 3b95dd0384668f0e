// Stand-in for the BLE library's client (shrunk name com.f.a.u). There is no radio here: the client
// reaches one simulated purifier (see y), whose first status is the system property
// purifier.status (54 hex digits) when set, a plain default otherwise; "none" puts no purifier in
// range.
package com.f.a;

import android.content.Context;
import android.util.Log;

import com.f.a.d.b_2;
import com.f.a.d.d;
import com.jaltafen.ble.rxblemanager.BleDataUtil;

import rx.Observable;

public class u {
    private static final String PURIFIER_MAC = "C8:FD:19:00:0A:01";
    private static final String DEFAULT_STATUS =
            "00b4007800f000c802d0019000b4009602d0025800640000002344";

    private final y purifier;

    private u(y purifier) {
        this.purifier = purifier;
    }

    public static u a(Context context) {
        String status = System.getProperty("purifier.status", DEFAULT_STATUS);
        if ("none".equals(status)) {
            return new u(null);
        }
        return new u(new y(PURIFIER_MAC, BleDataUtil.hexToBytes(status)));
    }

    static int logLevel = Log.ERROR;

    /** The log level, as android.util.Log counts; at DEBUG or below every write is logged. */
    public static void a(int level) {
        logLevel = level;
    }

    public y a(String macAddress) {
        return purifier != null && purifier.d().equals(macAddress) ? purifier : new y(macAddress, null);
    }

    /** The scan finds the purifier when it is in range, then ends. */
    public Observable<d> a(com.f.a.d.e settings, b_2... filters) {
        return purifier == null ? Observable.<d>empty() : Observable.just(new d(purifier, -48));
    }
}
