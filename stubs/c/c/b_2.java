// Facade under the shrunk name c.c.b_2 for RxJava 1's rx.functions.Action1.
package c.c;

public interface b_2<T> {
    void a(T t);
}
