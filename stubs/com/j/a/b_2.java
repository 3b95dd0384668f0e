// Stand-in for an analytics service (shrunk name com.j.a.b_2) that is not served here: page
// starts and ends are only logged.
package com.j.a;

import android.util.Log;

public final class b_2 {
    private b_2() {
    }

    public static void a(String page) {
        Log.d("Analytics", "page start: " + page);
    }

    public static void b(String page) {
        Log.d("Analytics", "page end: " + page);
    }
}
