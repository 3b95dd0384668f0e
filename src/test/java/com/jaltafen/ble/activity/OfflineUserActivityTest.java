/*
 * Exercises the offline user screen over a simulated BLE purifier. It covers connecting and
 * showing the reported status, refreshing, alarm displays for bad water, and the fallbacks when no
 * purifier answers, Bluetooth is off or BLE is missing. status builds a 27-byte status payload
 * with a checksum, and OnlineUserActivityTest reuses both status and connected. Each test starts
 * from Screens.blePhone. Some tests set the purifier's reply with Screens.purifier before the
 * screen is built, because the status is read as soon as the screen is set up.
 */
package com.jaltafen.ble.activity;

import static com.jaltafen.ble.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.jaltafen.ble.R;
import com.jaltafen.ble.Rx;
import com.jaltafen.ble.Screens;
import com.jaltafen.ble.rxblemanager.BleDataUtil;
import com.jaltafen.ble.rxblemanager.RxBleManager;
import com.jaltafen.ble.util.FrameCodec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfflineUserActivityTest {
    /** Status: lives 180/(PP left), 240/200, 720/400, 180/150, 720/600 days, TDS threshold 100. */
    static final String STATUS = "00b4%04x00f000c802d0019000b4009602d002580064%02x00%04x00";

    /** A status with the PP filter's days left, the status flags byte, the measured TDS and its checksum. */
    static String status(int ppLeft, int flags, int tds) {
        // The format puts the PP days left as four hex digits at bytes 2-3, the flags byte at 22
        // and the measured TDS at 24-25. The result is 54 hex digits, or 27 bytes, with byte 26
        // left as 00 for the checksum. For example, status(120, 0, 77) puts 0078 at bytes 2-3 and
        // 004d at bytes 24-25.
        byte[] bytes = BleDataUtil.hexToBytes(String.format(STATUS, ppLeft, flags, tds));
        // The checksum is the sum of bytes 0-25 held in a byte; compound += narrows silently, so
        // the sum wraps modulo 256.
        byte sum = 0;
        for (int i = 0; i < 26; i++) {
            sum += bytes[i];
        }
        // The checksum goes in the last byte, and FilterStateTest shows that the frame check fails
        // when that byte changes.
        bytes[26] = sum;
        return BleDataUtil.toHexString(bytes);
    }

    /**
     * Builds and sets up any activity that has a textview_TDS view, and returns only once that
     * view shows text, that is, once the first status read has reached the UI. Callers can then
     * assert on displayed values right away.
     */
    public static <T extends Activity> T connected(Class<T> screen) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen).setup().get();
        TextView tds = activity.findViewById(R.id.textview_TDS);
        Rx.idleUntil(() -> tds.getText().length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        // Every test starts from a BLE-capable phone; the tests that turn off Bluetooth or the BLE
        // feature override that setup afterwards.
        Screens.blePhone();
    }

    @Test
    public void connectsQueriesShowsStatusAndRefreshes() throws Throwable {
        OfflineUserActivity activity = connected(OfflineUserActivity.class);
        // Exactly two toasts have been shown by the time the status is displayed, and the latest
        // one is the good-water text.
        assertEquals(2, ShadowToast.shownToastCount());
        // TDS 35 is under the threshold of 100, so the quality reads good and the bad-water prompt
        // stays invisible.
        assertEquals("35", text(activity, R.id.textview_TDS));
        assertEquals(activity.getString(R.string.good_water_quanlity), text(activity, R.id.textview_waterquanlity_description));
        assertEquals(activity.getString(R.string.good_water_quanlity), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textview_bad_waterquanlity_prompt).getVisibility());
        // With 120 days left the count uses the normal colour #3FBAFD and the plural unit; compare
        // the red single day in badWaterShowsPromptAndAlarms.
        assertEquals("120", text(activity, R.id.textview_left_filter_life));
        assertEquals(Color.parseColor("#3FBAFD"), ((TextView) activity.findViewById(R.id.textview_left_filter_life)).getCurrentTextColor());
        assertEquals("days", text(activity, R.id.textview_left_filter_life_unit_label));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_refresh).isVisible());
        // Someone else changes the purifier's state; refresh shows it.
        Rx.first(RxBleManager.getInstance().writeAndReadBytes(FrameCodec.wrapFrame(BleDataUtil.hexToBytes(status(120, 0, 77))), 28));
        // The write through the shared RxBleManager changes what the simulated purifier reports;
        // the reply length of 28 is one header byte plus the 27-byte status. The toast count is
        // taken after the write so that only the refresh is measured.
        int toasts = ShadowToast.shownToastCount();
        toolbar.getMenu().performIdentifierAction(R.id.action_refresh, 0);
        Rx.idleUntil(() -> "77".equals(text(activity, R.id.textview_TDS)));
        // Refreshing updates the TDS to 77 without showing any new toast, unlike the first
        // connection.
        assertEquals(toasts, ShadowToast.shownToastCount());

        RxBleManager.getInstance().disconnect();
        Rx.idleUntil(() -> !RxBleManager.getInstance().isConnected());
        // After disconnecting, the menu is invalidated and the main looper drained so the refresh
        // item's visibility is recomputed without a connection.
        activity.invalidateOptionsMenu();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(toolbar.getMenu().findItem(R.id.action_refresh).isVisible());
    }

    @Test
    public void badWaterShowsPromptAndAlarms() throws Throwable {
        // PP has 1 day left, the flags byte is 0x90 and TDS is 480. Flags here are numbered from
        // the top bit, so 0x90 (bits 7 and 4) sets flags 0 and 3.
        Screens.purifier(status(1, 0x90, 480));
        OfflineUserActivity activity = connected(OfflineUserActivity.class);
        assertEquals(activity.getString(R.string.bad_water_quanlity), text(activity, R.id.textview_waterquanlity_description));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textview_bad_waterquanlity_prompt).getVisibility());
        // Flags 0 and 3 are set: TDS and leak show the bad GIF, UV and no-water the good one.
        int[] ids = {R.id.gifview_alarm_TDS, R.id.gifview_alarm_UV, R.id.gifview_alarm_nowater, R.id.gifview_alarm_leak};
        int[] gifs = {R.drawable.gif_bad, R.drawable.gif_good, R.drawable.gif_good, R.drawable.gif_bad};
        for (int i = 0; i < 4; i++) {
            // getCreatedFromResId tells which GIF drawable each alarm view's background was built
            // from.
            assertEquals(gifs[i], shadowOf(activity.findViewById(ids[i]).getBackground()).getCreatedFromResId());
        }
        // A single day left switches the unit to the singular and turns the count red.
        assertEquals("1", text(activity, R.id.textview_left_filter_life));
        assertEquals("day", text(activity, R.id.textview_left_filter_life_unit_label));
        assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.textview_left_filter_life)).getCurrentTextColor());
    }

    @Test
    public void withoutPurifierOffersReconnect() throws Throwable {
        // With no purifier, the screen shows an alert dialog instead of a status; its positive
        // button offers connect and its negative button offers scan.
        Screens.purifier("none");
        OfflineUserActivity activity = Robolectric.buildActivity(OfflineUserActivity.class).setup().get();
        // The dialog appears asynchronously, so the wait checks both its type and that it is
        // showing before the cast below.
        Rx.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.connect), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.scan), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The neutral button finishes the screen.
        click(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bluetoothOffAsksToEnableAndFinishesWhenRefused() {
        // With the adapter off, setup starts a for-result request to enable Bluetooth, and a
        // RESULT_CANCELED reply to it finishes the screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        OfflineUserActivity activity = Robolectric.buildActivity(OfflineUserActivity.class).setup().get();
        android.content.Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bleUnsupportedShowsDialogThatFinishes() {
        // Without the BLE feature, setup shows a dialog at once; dismissing it and then draining
        // the main looper lets the dismiss handling finish the screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, false);
        OfflineUserActivity activity = Robolectric.buildActivity(OfflineUserActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
