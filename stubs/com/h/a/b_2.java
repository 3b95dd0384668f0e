// Stand-in for a runtime-permission helper (shrunk name com.h.a.b_2) that is not served here:
// b(permissions) emits whether the activity holds every named permission. It asks the system
// nothing; whoever runs the app grants them (under Robolectric, the run does).
package com.h.a;

import android.app.Activity;
import android.content.pm.PackageManager;

import c.e_2;

public class b_2 {
    private final Activity activity;

    public b_2(Activity activity) {
        this.activity = activity;
    }

    public e_2<Boolean> b(String... permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return e_2.b(false);
            }
        }
        return e_2.b(true);
    }
}
