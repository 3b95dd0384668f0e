// Facade under the shrunk name c.i.c_2 for RxJava 1's rx.subjects.SerializedSubject.
package c.i;

import rx.subjects.SerializedSubject;

public class c_2<T, R> extends d<T, R> {
    public c_2(d<T, R> actual) {
        super(new SerializedSubject<>(actual.subject));
    }
}
