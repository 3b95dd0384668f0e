// Facade under the shrunk name c.h.a_2 for RxJava 1's rx.schedulers.Schedulers.
package c.h;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public final class a_2 {
    private a_2() {
    }

    public static Scheduler b() {
        return Schedulers.io();
    }
}
