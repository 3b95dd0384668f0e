package com.jaltafen.ble;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;

/**
 * Test helper: waits for the first value of a stream, running the main looper meanwhile.
 */
public final class Rx {
    private Rx() {
    }

    public static <T> T first(Observable<T> stream) throws Throwable {
        final AtomicReference<Object> value = new AtomicReference<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();
        stream.subscribe(v -> value.compareAndSet(null, v == null ? Rx.class : v), error::set);
        idleUntil(() -> value.get() != null || error.get() != null);
        if (error.get() != null) {
            throw error.get();
        }
        @SuppressWarnings("unchecked")
        T result = value.get() == Rx.class ? null : (T) value.get();
        return result;
    }

    /** Runs the main looper for the given real time, so that what is in flight lands. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper until the condition holds, for 10 seconds at the most. */
    public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
