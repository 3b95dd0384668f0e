package com.jaltafen.ble;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.jaltafen.ble.rxblemanager.RxBleManager;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: a phone with Bluetooth LE whose user granted the app's permissions, and clicks as
 * a user makes them.
 */
public final class Screens {
    private Screens() {
    }

    /** A phone with Bluetooth LE, switched on. */
    public static void blePhone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The purifier in range from now on, as purifier.status gives it; the next test has the default. */
    public static void purifier(String status) {
        System.setProperty("purifier.status", status);
        new RxBleManager.RxBleManagerBuilder(RuntimeEnvironment.getApplication()).build();
        System.clearProperty("purifier.status");
    }

    /** Types into a field as a user does, the field taking the focus. */
    public static void type(android.app.Activity activity, int id, String text) {
        android.widget.EditText field = activity.findViewById(id);
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    /** ButterKnife takes one click a frame: let the frame end after each. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
