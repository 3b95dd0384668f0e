// Facade under the shrunk name c.b.b_2 for RxJava 1's rx.exceptions.Exceptions.
package c.b;

import rx.exceptions.Exceptions;

public final class b_2 {
    private b_2() {
    }

    public static RuntimeException a(Throwable t) {
        return Exceptions.propagate(t);
    }
}
