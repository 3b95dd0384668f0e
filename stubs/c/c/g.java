// Facade under the shrunk name c.c.g for RxJava 1's rx.functions.Func1.
package c.c;

public interface g<T, R> {
    R a(T t);
}
