// Stand-in for the BLE library's device (RxAndroidBle's RxBleDevice). At the purifier's address it
// is the purifier itself: it holds the 27-byte status (FilterState's frame layout, checksum in
// byte 26) and answers every written 28-byte frame that starts with 0x55 with 0x55 and its status. A
// query (all zero), the open and the close frame leave the status as it is; any other valid frame
// (FrameCodec.isValidFrame) carries the new status. At any other address nothing answers.
package com.polidea.rxandroidble;

import java.util.Arrays;

import com.jaltafen.ble.util.FrameCodec;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.Subscriptions;

public class RxBleDevice {
    private final String macAddress;
    private byte[] status;
    private final BehaviorSubject<RxBleConnection.RxBleConnectionState> state =
            BehaviorSubject.create(RxBleConnection.RxBleConnectionState.DISCONNECTED);

    RxBleDevice(String macAddress, byte[] status) {
        this.macAddress = macAddress;
        this.status = status;
    }

    /** Connects; the connection lasts until it is unsubscribed. */
    public Observable<RxBleConnection> establishConnection(boolean autoConnect) {
        return Observable.create((Observable.OnSubscribe<RxBleConnection>) subscriber -> {
            if (status == null) {
                subscriber.onError(new IllegalStateException("No device answers at " + macAddress));
                return;
            }
            state.onNext(RxBleConnection.RxBleConnectionState.CONNECTING);
            state.onNext(RxBleConnection.RxBleConnectionState.CONNECTED);
            subscriber.add(Subscriptions.create(() -> state.onNext(RxBleConnection.RxBleConnectionState.DISCONNECTED)));
            subscriber.onNext(new RxBleConnection(this));
        });
    }

    public Observable<RxBleConnection.RxBleConnectionState> observeConnectionStateChanges() {
        return state.asObservable();
    }

    public RxBleConnection.RxBleConnectionState getConnectionState() {
        return state.getValue();
    }

    public String getName() {
        return "Water Purifier";
    }

    public String getMacAddress() {
        return macAddress;
    }

    /** The purifier's reply to a written frame, or null when the frame gets none. */
    synchronized byte[] answer(byte[] frame) {
        if (frame.length != 28 || frame[0] != 0x55) {
            return null;
        }
        byte[] body = Arrays.copyOfRange(frame, 1, 28);
        if (!isFilled(body, 0) && !isFilled(body, 1) && !isFilled(body, 2) && FrameCodec.isValidFrame(frame)) {
            status = body;
        }
        byte[] reply = new byte[28];
        reply[0] = 0x55;
        System.arraycopy(status, 0, reply, 1, 27);
        return reply;
    }

    /** Query (0), open (1) and close (2): 26 equal bytes followed by their sum. */
    private static boolean isFilled(byte[] body, int value) {
        for (int i = 0; i < 26; i++) {
            if (body[i] != value) {
                return false;
            }
        }
        return body[26] == (byte) (26 * value);
    }
}
