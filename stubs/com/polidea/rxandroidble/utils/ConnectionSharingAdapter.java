// Stand-in for the BLE library's connection-sharing transformer (RxAndroidBle's
// ConnectionSharingAdapter): every subscriber shares the one connection, which ends when the last
// one leaves.
package com.polidea.rxandroidble.utils;

import com.polidea.rxandroidble.RxBleConnection;

import rx.Observable;

public class ConnectionSharingAdapter implements Observable.Transformer<RxBleConnection, RxBleConnection> {
    @Override
    public Observable<RxBleConnection> call(Observable<RxBleConnection> connection) {
        return connection.replay(1).refCount();
    }
}
