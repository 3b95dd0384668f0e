// Stand-in for the BLE library's connection (RxAndroidBle's RxBleConnection) to the purifier of
// RxBleDevice: the write pair ffe5/ffe9 and the notify pair ffe0/ffe4. A written frame's reply is
// notified in pieces of at most 20 bytes, as BLE carries it, before the write's own result is
// delivered.
package com.polidea.rxandroidble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import com.jaltafen.ble.rxblemanager.BleDataUtil;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RxBleConnection {

    public enum RxBleConnectionState {
        CONNECTING, CONNECTED, DISCONNECTED
    }

    private static final UUID WRITE_CHARACTERISTIC = uuid("ffe9");
    private static final UUID NOTIFY_CHARACTERISTIC = uuid("ffe4");

    private final RxBleDevice device;
    private final PublishSubject<byte[]> notifications = PublishSubject.create();

    RxBleConnection(RxBleDevice device) {
        this.device = device;
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    private static BluetoothGattService service(String serviceId, UUID characteristic, int properties) {
        BluetoothGattService service = new BluetoothGattService(uuid(serviceId), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(characteristic, properties, 0));
        return service;
    }

    /** Service discovery. */
    public Observable<RxBleDeviceServices> discoverServices() {
        // Discovery always returns the same two services, ffe5 with the write characteristic and
        // ffe0 with the notify one, whatever the device; the library reads them from the remote
        // device's GATT table.
        List<BluetoothGattService> services = new ArrayList<>();
        services.add(service("ffe5", WRITE_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_WRITE));
        services.add(service("ffe0", NOTIFY_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        return Observable.just(new RxBleDeviceServices(services));
    }

    /** Notification set-up: emits the stream of notified values. */
    public Observable<Observable<byte[]>> setupNotification(UUID characteristic) {
        if (!NOTIFY_CHARACTERISTIC.equals(characteristic)) {
            return Observable.error(new IllegalArgumentException("Cannot notify on " + characteristic));
        }
        return Observable.just(notifications.asObservable());
    }

    /** A single write. */
    public Observable<byte[]> writeCharacteristic(UUID characteristic, byte[] data) {
        if (!WRITE_CHARACTERISTIC.equals(characteristic)) {
            return Observable.error(new IllegalArgumentException("Cannot write to " + characteristic));
        }
        if (RxBleClient.logLevel <= Log.DEBUG) {
            Log.d("RxBle", "Write " + BleDataUtil.toHexString(data));
        }
        byte[] reply = device.answer(data);
        if (reply != null) {
            List<byte[]> pieces = new ArrayList<>();
            for (int i = 0; i < reply.length; i += 20) {
                pieces.add(Arrays.copyOfRange(reply, i, Math.min(i + 20, reply.length)));
            }
            Observable.from(pieces).delay(20, TimeUnit.MILLISECONDS).subscribe(notifications::onNext);
        }
        return Observable.just(data).delay(40, TimeUnit.MILLISECONDS);
    }

    /** The long-write builder. */
    public LongWriteOperationBuilder createNewLongWriteBuilder() {
        return new LongWriteOperationBuilder();
    }

    public class LongWriteOperationBuilder {
        private UUID characteristic;
        private byte[] bytes;

        public LongWriteOperationBuilder setCharacteristicUuid(UUID characteristic) {
            this.characteristic = characteristic;
            return this;
        }

        public LongWriteOperationBuilder setBytes(byte[] bytes) {
            this.bytes = bytes;
            return this;
        }

        /**
         * The whole array goes out as one write, without the splitting into batches of the
         * negotiated size that the library's long write performs, so the purifier sees a single
         * frame.
         */
        public Observable<byte[]> build() {
            return writeCharacteristic(characteristic, bytes);
        }
    }
}
