/*
 * Keeps one process-wide BLE link to a device and lets callers send bytes and wait for a reply of
 * a fixed length. The nested builder collects the filters and optional UUIDs, and its build()
 * stores the single instance that getInstance returns. connect picks a device from the last-device
 * record in SharedPreferences or by scanning, then opens a shared connection. It settles the write
 * and notify characteristics from that record or by matching short UUIDs, then subscribes to
 * notifications, which are republished on an internal bus. writeAndReadBytes listens on that bus,
 * writes, and regroups the incoming bytes into chunks of the requested size, while disconnect
 * fires a signal that ends the connection.
 */
package com.jaltafen.ble.rxblemanager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

import com.google.gson.JsonSyntaxException;
import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.RxBleDeviceServices;
import com.polidea.rxandroidble.scan.ScanFilter;
import com.polidea.rxandroidble.scan.ScanResult;
import com.polidea.rxandroidble.scan.ScanSettings;
import com.polidea.rxandroidble.utils.ConnectionSharingAdapter;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class RxBleManager {

    /**
     * Set only by RxBleManagerBuilder.build and read by getInstance; the manager keeps the
     * application context the builder took, not an activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static RxBleManager instance;

    /**
     * Each onNext ends every connection made by establishConnection, through takeUntil. A
     * PublishSubject does not replay, so a signal sent while no connection is subscribed is lost.
     */
    private PublishSubject<Void> disconnectSignal = PublishSubject.create();

    /**
     * Assigned in connect once a device is chosen and reused by subscribeNotifications and
     * writeAndReadBytes, so all of them share one connection. Cleared to null whenever a connect
     * chain is subscribed.
     */
    private Observable<RxBleConnection> connectionObservable;

    private Context context;

    private RxBleClient rxBleClient;

    /**
     * isConnected and getConnectionState read this. It is set before the connection opens, so it
     * can be non-null while the link is still not CONNECTED.
     */
    private RxBleDevice currentDevice;

    /**
     * Compared with each scan result's advertised device name, not its address; when empty, every
     * result passes the scan filter.
     */
    private String macAddress;

    /**
     * These four hold short ids, compared against characters 4 to 8 of each discovered service and
     * characteristic UUID string.
     */
    private String serviceFilter;

    private String writeCharFilter;

    private String notifyServiceFilter;

    private String notifyCharFilter;

    /**
     * Passed straight to writeCharacteristic and setupNotification, so both must be set before a
     * write or a notification setup can work.
     */
    private UUID writeUuid;

    private UUID notifyUuid;

    /**
     * Persists the last chosen device and its characteristic UUIDs between runs.
     */
    private RxBleLastDeviceStore deviceCache = new RxBleLastDeviceStore();

    /**
     * Carries notification payloads from subscribeNotifications to every readBuffered subscriber.
     */
    private RxBleEventBus rxBus = new RxBleEventBus();

    /**
     * A non-empty UUID string must be in standard form, or UUID.fromString throws
     * IllegalArgumentException and build fails. Verbose logging of the BLE library is switched on
     * for the whole process.
     */
    private RxBleManager(RxBleManagerBuilder builder) {
        context = builder.context;
        macAddress = builder.macAddress;
        serviceFilter = builder.serviceFilter;
        writeCharFilter = builder.writeCharFilter;
        notifyServiceFilter = builder.notifyServiceFilter;
        notifyCharFilter = builder.notifyCharFilter;
        if (!TextUtils.isEmpty(builder.writeUuid)) {
            writeUuid = UUID.fromString(builder.writeUuid);
        }
        if (!TextUtils.isEmpty(builder.notifyUuid)) {
            notifyUuid = UUID.fromString(builder.notifyUuid);
        }

        rxBleClient = RxBleClient.create(context);
        RxBleClient.setLogLevel(Log.VERBOSE);
    }

    /**
     * Turns the boxed lists that buffer emits back into a primitive array, one element at a time.
     */
    private static byte[] unboxBytes(Byte[] boxed) {
        byte[] bytes = new byte[boxed.length];
        for (int i = 0; i < boxed.length; i++) {
            bytes[i] = boxed[i];
        }
        return bytes;
    }

    /**
     * Boxes each byte so Observable.from can emit a notification as single Byte items.
     */
    private static Byte[] boxBytes(byte[] unboxed) {
        Byte[] boxed = new Byte[unboxed.length];
        for (int i = 0; i < unboxed.length; i++) {
            boxed[i] = unboxed[i];
        }
        return boxed;
    }

    /**
     * autoConnect false asks for a direct connection attempt. takeUntil ends it when disconnect
     * fires, and ConnectionSharingAdapter lets the notification setup and each write subscribe to
     * this one connection instead of each opening its own.
     */
    private Observable<RxBleConnection> establishConnection(RxBleDevice device) {
        return device
                .establishConnection(false)
                .takeUntil(disconnectSignal)
                .compose(new ConnectionSharingAdapter());
    }

    /**
     * Flattens notification payloads into single bytes and regroups them into arrays of exactly
     * length bytes, whatever sizes the device sent. For example, with length 6, notifications of 4
     * and then 5 bytes give one array of the first 6 bytes and leave 3 waiting for the next
     * notification. A length of 0 or less passes each notification through as it came. Bytes held
     * back belong to one subscription and are dropped when it ends.
     */
    private Observable<byte[]> readBuffered(final int length) {
        Observable<byte[]> notifications = rxBus.observeNotifications();
        if (length > 0) {
            return notifications
                    .flatMap(new Func1<byte[], Observable<Byte>>() {
                        @Override
                        public Observable<Byte> call(byte[] bytes) {
                            return Observable.from(boxBytes(bytes));
                        }
                    })
                    .buffer(length)
                    .onBackpressureBuffer()
                    .map(new Func1<List<Byte>, byte[]>() {
                        @Override
                        public byte[] call(List<Byte> data) {
                            return unboxBytes(data.toArray(new Byte[data.size()]));
                        }
                    });
        }
        return notifications;
    }

    /**
     * Throws until RxBleManagerBuilder.build has run at least once.
     */
    public static RxBleManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("Please call RxBleManager.init() in your Application firstly.");
        }
        return instance;
    }

    /**
     * Does nothing unless the device already reports CONNECTED. Otherwise it enables notifications
     * on notifyUuid through the shared connection and republishes each payload on the bus; the
     * subscription is not kept in any field.
     */
    private void subscribeNotifications() {
        if (isConnected()) {
            connectionObservable
                    .flatMap(new Func1<RxBleConnection, Observable<Observable<byte[]>>>() {
                        @Override
                        public Observable<Observable<byte[]>> call(RxBleConnection rxBleConnection) {
                            // setupNotification emits an inner observable once notifications are
                            // enabled; the next flatMap flattens it into the payload stream.
                            return rxBleConnection.setupNotification(notifyUuid);
                        }
                    })

                    .flatMap(new Func1<Observable<byte[]>, Observable<byte[]>>() {
                        @Override
                        public Observable<byte[]> call(Observable<byte[]> characteristicObservable) {
                            return characteristicObservable;
                        }
                    })

                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {

                        }
                    })
                    .subscribe(new Action1<byte[]>() {
                        @Override
                        public void call(byte[] bytes) {
                            // Runs on the main thread because of observeOn, so readBuffered
                            // subscribers receive the bytes there too.
                            rxBus.publish(new RxBleNotificationEvent(bytes));
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Without notifications no reply can arrive, so the link is dropped.
                            disconnect();
                        }
                    });
        }
    }

    /**
     * Emits one reply of exactly byteLength bytes and completes. A byteLength of 0 or less throws
     * at call time rather than through onError, and when not connected the returned observable
     * only errors. For example, a 3-byte command with byteLength 4 completes only after
     * notifications have delivered 4 bytes in total, however they were split.
     */
    public Observable<byte[]> writeAndReadBytes(final byte[] data, final int byteLength) {
        if (byteLength <= 0) {
            throw new RuntimeException("Param byteLength should > 0");
        }
        if (isConnected()) {
            // The reply is listened for before the write goes out, since the bus does not replay
            // a notification that arrives ahead of the write's result.
            return Observable.zip(readBuffered(byteLength), connectionObservable
                    .flatMap(new Func1<RxBleConnection, Observable<byte[]>>() {
                        @Override
                        public Observable<byte[]> call(RxBleConnection rxBleConnection) {

                            if (data.length <= 20) { // fits into a single write
                                return rxBleConnection.writeCharacteristic(writeUuid, data);
                            } else {
                                // Longer data goes through the long write builder, which sends it
                                // in several writes to the same characteristic.
                                return rxBleConnection.createNewLongWriteBuilder()
                                        .setCharacteristicUuid(writeUuid)
                                        .setBytes(data)
                                        .build();
                            }
                        }
                    }),
                    new Func2<byte[], byte[], byte[]>() {
                        // zip pairs the first reply chunk with the write's result and keeps the
                        // reply; first() then completes the stream, which unsubscribes from the
                        // bus and the write.
                        @Override
                        public byte[] call(byte[] reply, byte[] bytes) {
                            return reply;
                        }
                    })
                    .first()
                    .observeOn(AndroidSchedulers.mainThread());
        }

        // The error carries no message or cause.
        return Observable.error(new Throwable());
    }

    /**
     * Resolves a device, opens the shared connection, settles writeUuid and notifyUuid, then emits
     * true and sets up notifications. When already connected it emits true at once and changes no
     * state. The remaining work sits inside operators, so none of it runs until the result is
     * subscribed.
     */
    public Observable<Boolean> connect(final boolean useCache, final long scanTimeoutSeconds) {
        if (isConnected()) {
            return Observable.just(true);
        }

        return Observable.just(useCache)
                .flatMap(new Func1<Boolean, Observable<RxBleDevice>>() {
                    @Override
                    public Observable<RxBleDevice> call(Boolean aBoolean) {
                        RxBleDeviceRecord dbRecord = deviceCache.loadDevice();

                        // The cached path needs useCache and a stored non-empty address;
                        // getBleDevice gives a handle for that address without scanning.
                        if (useCache && dbRecord != null && !TextUtils.isEmpty(dbRecord.getMacAddress())) {
                            // fast connect to RxBleDevice which stored in cache
                            return Observable.just(rxBleClient.getBleDevice(dbRecord.getMacAddress()));
                        } else {
                            // Only results arriving within the first window of scanTimeoutSeconds
                            // are considered. distinct drops repeated results, and toSortedList
                            // waits for the window to end before anything moves on.
                            return rxBleClient.scanBleDevices(
                                    new ScanSettings.Builder().setScanMode(2)
                                            .setCallbackType(1)
                                            .build(),
                                    new ScanFilter.Builder().build())
                                    .window(scanTimeoutSeconds, TimeUnit.SECONDS)
                                    .first()
                                    .flatMap(new Func1<Observable<ScanResult>, Observable<ScanResult>>() {
                                        @Override
                                        public Observable<ScanResult> call(Observable<ScanResult> scanObs) {
                                            return scanObs;
                                        }
                                    })
                                    .distinct()
                                    .filter(new Func1<ScanResult, Boolean>() {
                                        @Override
                                        public Boolean call(ScanResult bleScanResult) {
                                            // A device whose advertised name is null never matches
                                            // a non-empty macAddress.
                                            return TextUtils.isEmpty(macAddress) || macAddress.equals(bleScanResult.getBleDevice().getName());
                                        }
                                    })
                                    .toSortedList(new Func2<ScanResult, ScanResult, Integer>() {
                                        // Returns r2.getRssi() - r1.getRssi(), so a larger RSSI sorts
                                        // first.
                                        // For example, r1 = 5 and r2 = 9 give 4, which is
                                        // positive, so the 9 goes ahead.
                                        @Override
                                        public Integer call(ScanResult r1, ScanResult r2) {
                                            return r2.getRssi() - r1.getRssi();
                                        }
                                    })
                                    .flatMap(new Func1<List<ScanResult>, Observable<ScanResult>>() {
                                        @Override
                                        public Observable<ScanResult> call(List<ScanResult> scanResults) {
                                            // The list is already sorted, so the first() after
                                            // this takes the strongest signal. If no result passed
                                            // the filter, it errors with NoSuchElementException
                                            // and connect fails.
                                            return Observable.from(scanResults);
                                        }
                                    })
                                    .first()
                                    .map(new Func1<ScanResult, RxBleDevice>() {
                                        @Override
                                        public RxBleDevice call(ScanResult bleScanResult) {
                                            return bleScanResult.getBleDevice();
                                        }
                                    });
                        }
                    }
                })
                .first()
                .map(new Func1<RxBleDevice, RxBleDevice>() {
                    @Override
                    public RxBleDevice call(RxBleDevice device) {
                        // currentDevice is set here, before connecting, so later steps can read
                        // its address. When the stored address differs, a new record with only
                        // this address and any UUIDs currently set replaces the old one, so UUIDs
                        // learned for another device are not reused.
                        currentDevice = device;

                        // Save device record
                        RxBleDeviceRecord dbRecord = deviceCache.loadDevice();
                        if (dbRecord == null || !TextUtils.equals(dbRecord.getMacAddress(), device.getMacAddress())) {
                            RxBleDeviceRecord deviceRecord = new RxBleDeviceRecord();
                            deviceRecord.setMacAddress(device.getMacAddress());
                            if (writeUuid != null) {
                                deviceRecord.setWriteUuid(writeUuid.toString());
                            }
                            if (notifyUuid != null) {
                                deviceRecord.setNotifyUuid(notifyUuid.toString());
                            }
                            deviceCache.saveDevice(deviceRecord);
                        }

                        return device;
                    }
                })
                .zipWith(Observable.timer(100, TimeUnit.MILLISECONDS), new Func2<RxBleDevice, Long, Observable<RxBleConnection>>() {
                    @Override
                    public Observable<RxBleConnection> call(RxBleDevice rxBleDevice, Long aLong) {
                        // Runs at least 100 ms after the device is chosen, because zipWith waits
                        // for the timer. The observable stored here is the one that writes and
                        // notifications reuse later.
                        connectionObservable = establishConnection(rxBleDevice);
                        return connectionObservable;
                    }
                })
                .flatMap(new Func1<Observable<RxBleConnection>, Observable<RxBleConnection>>() {
                    @Override
                    public Observable<RxBleConnection> call(Observable<RxBleConnection> obs) {
                        // Subscribing to the shared connection here is what starts the connection
                        // attempt.
                        return obs;
                    }
                })
                .flatMap(new Func1<RxBleConnection, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(RxBleConnection rxBleConnection) {
                        // If we've already found chars, skip the next steps
                        RxBleDeviceRecord dbRecord = deviceCache.loadDevice();
                        if (dbRecord != null && TextUtils.equals(currentDevice.getMacAddress(), dbRecord.getMacAddress())
                                && !TextUtils.isEmpty(dbRecord.getWriteUuid())
                                && !TextUtils.isEmpty(dbRecord.getNotifyUuid())) {
                            // A malformed stored UUID string makes fromString throw, which fails
                            // the connect.
                            writeUuid = UUID.fromString(dbRecord.getWriteUuid());
                            notifyUuid = UUID.fromString(dbRecord.getNotifyUuid());
                            return Observable.just(true);
                        }

                        // Find write/notify characteristic uuids
                        return rxBleConnection.discoverServices()
                                .first()
                                .flatMap(new Func1<RxBleDeviceServices, Observable<Boolean>>() {
                                    @Override
                                    public Observable<Boolean> call(RxBleDeviceServices rxBleDeviceServices) {
                                        // The break leaves only the characteristic loop of the
                                        // current service. The service loop goes on, so a later
                                        // match can replace an earlier UUID.
                                        for (BluetoothGattService service : rxBleDeviceServices.getBluetoothGattServices()) {

                                            // Keeps the 4 hex digits of the short id, so
                                            // 0000ffe5-0000-1000-8000-00805f9b34fb gives "ffe5".
                                            String serviceUuid = service.getUuid().toString().substring(4, 8);
                                            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {

                                                String charUuid = characteristic.getUuid().toString().substring(4, 8);
                                                // UUID.toString emits lowercase, so filters must be
                                                // lowercase to match. The write filters are tested
                                                // first, so one characteristic can never fill both
                                                // UUIDs.
                                                if (serviceFilter.equals(serviceUuid) && writeCharFilter.equals(charUuid)) {
                                                    writeUuid = characteristic.getUuid();
                                                    if (notifyUuid != null) {
                                                        break;
                                                    }
                                                } else if (notifyServiceFilter.equals(serviceUuid) && notifyCharFilter.equals(charUuid)) {
                                                    notifyUuid = characteristic.getUuid();
                                                    if (writeUuid != null) {
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        // The stored record is updated only when both UUIDs were
                                        // found and a record already exists.
                                        if (writeUuid != null && notifyUuid != null) {
                                            // update uuid
                                            RxBleDeviceRecord dbRecord = deviceCache.loadDevice();
                                            if (dbRecord != null) {
                                                dbRecord.setWriteUuid(writeUuid.toString());
                                                dbRecord.setNotifyUuid(notifyUuid.toString());
                                                deviceCache.saveDevice(dbRecord);
                                            }
                                        }
                                        // true is emitted whether or not both UUIDs were found.
                                        return Observable.just(true);
                                    }
                                });
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs on subscription, before any step above, so isConnected reads false
                        // and the UUIDs, including any given to the builder, are looked up again.
                        connectionObservable = null;
                        currentDevice = null;
                        writeUuid = null;
                        notifyUuid = null;
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // subscribeNotifications acts only if the device reports CONNECTED at this
                        // point.
                        subscribeNotifications();
                    }
                });
    }

    public void disconnect() {
        // Reaches only connections subscribed at this moment; currentDevice keeps its value, so
        // getConnectionState still works after the link ends.
        disconnectSignal.onNext(null);
    }

    public Observable<RxBleConnection.RxBleConnectionState> getConnectionState() {
        // Errors when no device has been chosen since the last connect subscription.
        if (currentDevice == null) {
            return Observable.error(new Throwable());
        }

        return currentDevice.observeConnectionStateChanges();
    }

    public boolean isConnected() {
        return currentDevice != null && currentDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED;
    }

    /**
     * @return true if the device supports Bluetooth LE, false otherwise
     */
    public boolean isBluetoothLeSupported() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * @return true if Bluetooth is enabled, false otherwise
     */
    public boolean isBluetoothEnabled() {
        BluetoothManager btmanager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter btadapter = btmanager.getAdapter();
        // A null adapter, meaning no Bluetooth hardware, counts as disabled.
        return btadapter != null && btadapter.isEnabled();
    }

    /**
     * Defaults are lowercase short ids, ffe5 and ffe9 for writing and ffe0 and ffe4 for
     * notifications. build() returns nothing and replaces any earlier instance, so the manager is
     * reached through getInstance.
     */
    public static class RxBleManagerBuilder {
        private Context context;
        private String macAddress;
        private String serviceFilter = "ffe5";
        private String writeCharFilter = "ffe9";
        private String notifyServiceFilter = "ffe0";
        private String notifyCharFilter = "ffe4";
        private String writeUuid;
        private String notifyUuid;

        public RxBleManagerBuilder(Context context) {
            // Keeps the application context so the static instance does not hold an activity.
            this.context = context.getApplicationContext();
        }

        public RxBleManagerBuilder setMacAddress(String macAddress) {
            this.macAddress = macAddress;
            return this;
        }

        public RxBleManagerBuilder setWriteFilters(String typeFilter, String characterFilter) {
            this.serviceFilter = typeFilter;
            this.writeCharFilter = characterFilter;
            return this;
        }

        public void build() {
            instance = new RxBleManager(this);
        }

        public RxBleManagerBuilder setWriteUuid(String writeUuid) {
            this.writeUuid = writeUuid;
            return this;
        }

        public RxBleManagerBuilder setNotifyFilters(String typeFilter, String characterFilter) {
            this.notifyServiceFilter = typeFilter;
            this.notifyCharFilter = characterFilter;
            return this;
        }

        public RxBleManagerBuilder setNotifyUuid(String notifyUuid) {
            this.notifyUuid = notifyUuid;
            return this;
        }
    }

    private class RxBleEventBus {

        /**
         * Serialized so that publish calls from different threads reach subscribers one at a time.
         * A PublishSubject gives each subscriber only the events sent after it subscribed.
         */
        private Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());

        private Observable<byte[]> observeNotifications() {
            // ofType keeps only notification events, and the map unwraps their payload.
            return subject.ofType(RxBleNotificationEvent.class).map(new Func1<RxBleNotificationEvent, byte[]>() {
                @Override
                public byte[] call(RxBleNotificationEvent event) {
                    return event.bytes;
                }
            });
        }

        private void publish(RxBleNotificationEvent event) {
            subject.onNext(event);
        }
    }

    private static class RxBleNotificationEvent {
        private byte[] bytes;

        RxBleNotificationEvent(byte[] bytes) {
            this.bytes = bytes;
        }
    }

    /**
     * Gson writes and reads these fields by name, so renaming one means a stored value for it is
     * no longer read back.
     */
    private class RxBleDeviceRecord {
        private String macAddress;
        private String writeUuid;
        private String notifyUuid;

        private String getMacAddress() {
            return macAddress;
        }

        private void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }

        private String getWriteUuid() {
            return writeUuid;
        }

        private void setWriteUuid(String writeUuid) {
            this.writeUuid = writeUuid;
        }

        private String getNotifyUuid() {
            return notifyUuid;
        }

        private void setNotifyUuid(String notifyUuid) {
            this.notifyUuid = notifyUuid;
        }

        @Override
        public String toString() {
            return "RxBleDeviceDB{" +
                    "macAddress='" + macAddress + '\'' +
                    ", writeUUID='" + writeUuid + '\'' +
                    ", notifyUUID='" + notifyUuid + '\'' +
                    '}';
        }
    }

    /**
     * One record is kept under a fixed key, so saving a device overwrites the previous one; commit
     * writes synchronously.
     */
    private class RxBleLastDeviceStore {

        private SharedPreferences getPreferences() {
            return context.getSharedPreferences("RxBleManagerSp", Context.MODE_PRIVATE);
        }

        private void saveDevice(RxBleDeviceRecord rxBleDeviceRecord) {
            getPreferences().edit().putString("last_device", new com.google.gson.Gson().toJson(rxBleDeviceRecord)).commit();
        }

        private RxBleDeviceRecord loadDevice() {
            try {
                // Malformed JSON yields null instead of throwing, and callers treat null as no
                // stored device.
                return new com.google.gson.Gson().fromJson(getPreferences().getString("last_device", ""), RxBleDeviceRecord.class);
            } catch (JsonSyntaxException e) {
                return null;
            }
        }
    }
}
