// Facade under the shrunk name c.i.d for RxJava 1's rx.subjects.Subject.
package c.i;

import rx.subjects.Subject;

public abstract class d<T, R> extends c.e_2<R> {
    final Subject<T, R> subject;

    d(Subject<T, R> subject) {
        super(subject);
        this.subject = subject;
    }

    public <U> c.e_2<U> b(Class<U> type) {
        return new c.e_2<>(o.ofType(type));
    }

    public void a_(T value) {
        subject.onNext(value);
    }
}
