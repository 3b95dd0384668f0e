// Facade under the shrunk name c.c.h for RxJava 1's rx.functions.Func2.
package c.c;

public interface h<T1, T2, R> {
    R a(T1 t1, T2 t2);
}
