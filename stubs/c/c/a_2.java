// Facade under the shrunk name c.c.a_2 for RxJava 1's rx.functions.Action0.
package c.c;

public interface a_2 {
    void a();
}
