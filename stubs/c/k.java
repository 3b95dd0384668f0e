// Facade under the shrunk name c.k for RxJava 1's rx.Subscriber: each member hands on to it.
package c;

import rx.Subscriber;

public class k<T> {
    private final Subscriber<? super T> s;

    k(Subscriber<? super T> s) {
        this.s = s;
    }

    public void c() {
        s.onStart();
    }

    public void a_(T value) {
        s.onNext(value);
    }

    public void a(Throwable error) {
        s.onError(error);
    }

    public void d_() {
        s.onCompleted();
    }
}
