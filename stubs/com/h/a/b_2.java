// Stand-in for a runtime-permission helper (shrunk name com.h.a.b_2) that is not served here:
// b(permissions) emits whether the activity holds every named permission. It asks the system
// nothing; whoever runs the app grants them (under Robolectric, the run does).
package com.h.a;

import android.app.Activity;
import android.content.pm.PackageManager;

import rx.Observable;

public class b_2 {
    private final Activity activity;

    public b_2(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> b(String... permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return Observable.just(false);
            }
        }
        return Observable.just(true);
    }
}
