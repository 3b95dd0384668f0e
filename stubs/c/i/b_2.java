// Facade under the shrunk name c.i.b_2 for RxJava 1's rx.subjects.PublishSubject.
package c.i;

import rx.subjects.PublishSubject;

public class b_2<T> extends d<T, T> {
    private b_2(PublishSubject<T> subject) {
        super(subject);
    }

    public static <T> b_2<T> b() {
        return new b_2<>(PublishSubject.<T>create());
    }
}
