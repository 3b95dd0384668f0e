// Stand-in for the BLE library's scan settings and their builder (shrunk name com.f.a.d.e). The
// simulated scan has one purifier to find, so the settings change nothing.
package com.f.a.d;

public class e {
    private e() {
    }

    public static class a_2 {
        public a_2 a(int scanMode) {
            return this;
        }

        public a_2 b(int callbackType) {
            return this;
        }

        public e a() {
            return new e();
        }
    }
}
