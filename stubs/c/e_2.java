// Facade under the shrunk name c.e_2 for RxJava 1's rx.Observable: each member hands on to the
// real operator.
package c;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;

public class e_2<T> {

    /** Observable.OnSubscribe. */
    public interface a_2<T> {
        void a(k<? super T> subscriber);
    }

    protected final Observable<T> o;

    public e_2(Observable<T> o) {
        this.o = o;
    }

    public static <T> e_2<T> a(final a_2<T> onSubscribe) {
        return new e_2<>(Observable.create((Observable.OnSubscribe<T>) s -> onSubscribe.a(new k<T>(s))));
    }

    public static <T> e_2<T> a(T[] array) {
        return new e_2<>(Observable.from(array));
    }

    public static <T> e_2<T> a(Iterable<? extends T> iterable) {
        return new e_2<>(Observable.from(iterable));
    }

    public static <T> e_2<T> b(T value) {
        return new e_2<>(Observable.just(value));
    }

    public static <T> e_2<T> b(Throwable error) {
        return new e_2<>(Observable.<T>error(error));
    }

    public static e_2<Long> a(long delay, TimeUnit unit) {
        return new e_2<>(Observable.timer(delay, unit));
    }

    public static <T1, T2, R> e_2<R> a(e_2<T1> first, e_2<T2> second, final c.c.h<? super T1, ? super T2, ? extends R> zipper) {
        return new e_2<>(Observable.zip(first.o, second.o, zipper::a));
    }

    public <R> e_2<R> c(final c.c.g<? super T, ? extends e_2<? extends R>> func) {
        return new e_2<>(o.flatMap(t -> func.a(t).o));
    }

    public <R> e_2<R> e(c.c.g<? super T, ? extends R> func) {
        return new e_2<>(o.map(func::a));
    }

    public e_2<T> b(c.c.g<? super T, Boolean> predicate) {
        return new e_2<>(o.filter(predicate::a));
    }

    public e_2<T> g(c.c.g<? super Throwable, ? extends T> resume) {
        return new e_2<>(o.onErrorReturn(resume::a));
    }

    public e_2<T> c(T defaultValue) {
        return new e_2<>(o.defaultIfEmpty(defaultValue));
    }

    public e_2<T> a(c.c.a_2 action) {
        return new e_2<>(o.doOnSubscribe(action::a));
    }

    public e_2<T> b(c.c.a_2 action) {
        return new e_2<>(o.doOnTerminate(action::a));
    }

    public e_2<T> c(c.c.a_2 action) {
        return new e_2<>(o.doOnUnsubscribe(action::a));
    }

    public e_2<T> b(c.c.b_2<? super T> action) {
        return new e_2<>(o.doOnNext(action::a));
    }

    public e_2<T> a(Scheduler scheduler) {
        return new e_2<>(o.observeOn(scheduler));
    }

    public e_2<T> b(long timeout, TimeUnit unit) {
        return new e_2<>(o.timeout(timeout, unit));
    }

    public e_2<e_2<T>> c(long timespan, TimeUnit unit) {
        return new e_2<>(o.window(timespan, unit).map(w -> new e_2<T>(w)));
    }

    public <T2, R> e_2<R> a(e_2<? extends T2> other, c.c.h<? super T, ? super T2, ? extends R> zipper) {
        return new e_2<>(o.zipWith(other.o, zipper::a));
    }

    public e_2<List<T>> a(c.c.h<? super T, ? super T, Integer> comparator) {
        return new e_2<>(o.toSortedList(comparator::a));
    }

    public <R> e_2<R> a(Observable.Transformer<? super T, ? extends R> transformer) {
        return new e_2<>(o.compose(transformer));
    }

    public e_2<List<T>> f(int count) {
        return new e_2<>(o.buffer(count));
    }

    public e_2<T> g(e_2<?> other) {
        return new e_2<>(o.takeUntil(other.o));
    }

    public e_2<T> h() {
        return new e_2<>(o.distinct());
    }

    public e_2<T> j() {
        return new e_2<>(o.first());
    }

    public e_2<T> o() {
        return new e_2<>(o.onBackpressureBuffer());
    }

    public Subscription a(c.c.b_2<? super T> onNext, c.c.b_2<Throwable> onError) {
        return o.subscribe(onNext::a, onError::a);
    }

    public Subscription a(c.c.b_2<? super T> onNext, c.c.b_2<Throwable> onError, c.c.a_2 onCompleted) {
        return o.subscribe(onNext::a, onError::a, onCompleted::a);
    }

    public Subscription c(c.c.b_2<? super T> onNext) {
        return o.subscribe(onNext::a);
    }

    public Subscription m() {
        return o.subscribe();
    }
}
