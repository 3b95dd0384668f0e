/*
 * Exercises the online user screen, which adds cloud-checked changes on top of the status display
 * shared with the offline screen. It covers editing the TDS threshold, the lock and the function
 * lock, setting filter life through the details screen, an account changed elsewhere, and logging
 * out through settings. Results travel between screens as Intents. The tests take each started
 * intent from Robolectric's shadow and feed results back with receiveResult, so no real activity
 * stack is involved.
 */
package com.jaltafen.ble.activity;

import static com.jaltafen.ble.Screens.click;
import static com.jaltafen.ble.activity.OfflineUserActivityTest.connected;
import static com.jaltafen.ble.activity.OfflineUserActivityTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.jaltafen.ble.Cloud;
import com.jaltafen.ble.R;
import com.jaltafen.ble.Rx;
import com.jaltafen.ble.Screens;
import com.jaltafen.ble.object.FilterState;
import com.jaltafen.ble.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OnlineUserActivityTest {

    @Before
    public void setUp() throws Exception {
        Screens.blePhone();
        Cloud.start();
        // Storing the seeded username and password lets the screen's changes pass;
        // changedAccountClosesDetailsAndAsksToLogInAgain overwrites the password to make a change
        // fail.
        AppPreferences.setUsername(RuntimeEnvironment.getApplication(), "purifier");
        AppPreferences.setPassword(RuntimeEnvironment.getApplication(), "water2016");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The state the user screen hands to the details screen. */
    private static FilterState shownState(Activity activity) {
        // Clicks the more button and reads the FilterState parcelled into the started details
        // intent under "purifilerstate". Each call therefore reflects the screen's current state,
        // which is why it is called repeatedly inside a wait.
        click(activity.findViewById(R.id.btn_more));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilterDetailsActivity.class.getName(), details.getComponent().getClassName());
        return details.getParcelableExtra("purifilerstate");
    }

    @Test
    public void tdsThresholdIsEditedAndSentBehindLogin() throws Exception {
        OnlineUserActivity activity = connected(OnlineUserActivity.class);
        // The TDS alarm button opens EditActivity, prefilled with the current threshold of 100 as
        // a string.
        click(activity.findViewById(R.id.btn_alarm_TDS));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("100", edit.getStringExtra("key_default"));

        // The edit result carries the new value as an int under key_data. The change is sent
        // asynchronously, so the wait re-reads the state until the threshold is 250.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("key_data", 250));
        Rx.idleUntil(() -> shownState(activity).getSettedTDS() == 250);
    }

    @Test
    public void lockAndFunctionLockChangeThePurifier() throws Exception {
        // Flags byte 0x04 sets flag 5 (flags count from the top bit), which here shows the lock
        // button and a closed function lock.
        Screens.purifier(status(120, 0x04, 35));
        OnlineUserActivity activity = connected(OnlineUserActivity.class);
        View lock = activity.findViewById(R.id.btn_alarm_lock);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(activity.getString(R.string.function_lock_closed), text(activity, R.id.textview_function_lock_state));

        // Clicking the lock hides the button once the change goes through; clicking the
        // function-lock text then flips its label to opened.
        click(lock);
        Rx.idleUntil(() -> lock.getVisibility() == View.GONE);
        click(activity.findViewById(R.id.textview_function_lock_state));
        Rx.idleUntil(() -> activity.getString(R.string.function_lock_opened)
                .equals(text(activity, R.id.textview_function_lock_state)));
    }

    @Test
    public void filterLifeIsSetInDetailsAndHandedBack() throws Exception {
        OnlineUserActivity activity = connected(OnlineUserActivity.class);
        click(activity.findViewById(R.id.btn_more));
        Intent more = shadowOf(activity).getNextStartedActivity();
        // The onlineuser extra tells the details screen that an online user opened it.
        assertTrue(more.getBooleanExtra("onlineuser", false));
        // The details screen is built from that same intent, so it receives the same parcelled
        // state.
        FilterDetailsActivity details = Robolectric.buildActivity(FilterDetailsActivity.class, more).setup().get();
        // The default status gives 120 days left for PP and 600 for the UV lamp.
        assertEquals("120 days", text(details, R.id.textview_life_prefiltration_PP));
        assertEquals("600 days", text(details, R.id.textview_life_UV_lamp));

        click(details.findViewById(R.id.btn_set_prefiltration_PP));
        Intent edit = shadowOf(details).getNextStartedActivity();
        // The PP edit is prefilled with the filter's total life of 180, not the days left.
        assertEquals("180", edit.getStringExtra("key_default"));
        shadowOf(details).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("key_data", 1));
        // After the asynchronous write, setting 1 day changes the label to the singular form.
        Rx.idleUntil(() -> "1 day".equals(text(details, R.id.textview_life_prefiltration_PP)));

        // The details screen's result intent is handed back by hand, and the user screen shows the
        // new PP life at once with no wait.
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        shadowOf(activity).receiveResult(more, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        assertEquals("1", text(activity, R.id.textview_left_filter_life));
        assertEquals("day", text(activity, R.id.textview_left_filter_life_unit_label));
    }

    @Test
    public void changedAccountClosesDetailsAndAsksToLogInAgain() throws Exception {
        OnlineUserActivity activity = connected(OnlineUserActivity.class);
        // Changing the stored password makes the next change fail the login check.
        AppPreferences.setPassword(activity, "changed elsewhere");
        click(activity.findViewById(R.id.btn_more));
        Intent more = shadowOf(activity).getNextStartedActivity();
        FilterDetailsActivity details = Robolectric.buildActivity(FilterDetailsActivity.class, more).setup().get();
        // Setting the UV lamp to 365 days is the change that fails.
        click(details.findViewById(R.id.btn_set_UV_lamp));
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("key_data", 365));
        // The failed check finishes the details screen with result code 101. Passing 101 back
        // makes the user screen show a dialog, and dismissing that dialog finishes the user
        // screen.
        Rx.idleUntil(details::isFinishing);
        assertEquals(101, shadowOf(details).getResultCode());

        shadowOf(activity).receiveResult(more, 101, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsLogOutReturnsToSplash() throws Exception {
        OnlineUserActivity activity = connected(OnlineUserActivity.class);
        // A direct BmobUser login makes a cloud session current, which the logout below must
        // clear. The one-element array lets the anonymous listener set a flag that the wait can
        // read; a failure leaves it false.
        BmobUser user = new BmobUser();
        user.setUsername("purifier");
        user.setPassword("water2016");
        final boolean[] in = new boolean[1];
        user.login(activity, new cn.bmob.v3.listener.SaveListener() {
            @Override
            public void onSuccess() {
                in[0] = true;
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        Rx.idleUntil(() -> in[0]);

        android.support.v7.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The settings menu action starts SettingsActivity, whose preference fragment lives in
        // fragment_container.
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        Intent settingsIntent = shadowOf(activity).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        android.preference.PreferenceFragment fragment = (android.preference.PreferenceFragment)
                settings.getFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("v1.0", fragment.findPreference("version_name").getSummary().toString());
        assertTrue(fragment.findPreference("push_switch") instanceof android.preference.SwitchPreference);

        android.preference.Preference logout = fragment.findPreference("logout");
        // The click listener is invoked directly; it opens a dialog whose btn_logout view performs
        // the logout.
        logout.getOnPreferenceClickListener().onPreferenceClick(logout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.btn_logout));
        // Logging out finishes settings, clears the current cloud user and empties the stored user
        // mode.
        assertTrue(settings.isFinishing());
        assertNull(BmobUser.getCurrentUser(settings));
        assertEquals("", AppPreferences.getUserMode(settings));

        // The result from settings is forwarded to the user screen, which then starts the splash
        // screen, finishes, and leaves no dialog showing.
        shadowOf(activity).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(dialog.isShowing());
    }
}
