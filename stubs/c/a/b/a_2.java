// Facade under the shrunk name c.a.b.a_2 for RxAndroid's rx.android.schedulers.AndroidSchedulers.
package c.a.b;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

public final class a_2 {
    private a_2() {
    }

    public static Scheduler a() {
        return AndroidSchedulers.mainThread();
    }
}
