// Stand-in for the BLE library's scan filter and its builder (shrunk name com.f.a.d.b_2); the
// empty filter lets every device through.
package com.f.a.d;

public class b_2 {
    private b_2() {
    }

    public static class a_2 {
        public b_2 a() {
            return new b_2();
        }
    }
}
