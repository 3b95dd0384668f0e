// Stand-in for the BLE library's connection-sharing transformer (shrunk name com.f.a.e.a_2): every
// subscriber shares the one connection, which ends when the last one leaves.
package com.f.a.e;

import com.f.a.x;

import rx.Observable;

public class a_2 implements Observable.Transformer<x, x> {
    @Override
    public Observable<x> call(Observable<x> connection) {
        return connection.replay(1).refCount();
    }
}
