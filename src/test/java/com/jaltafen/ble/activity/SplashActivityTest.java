/*
 * Covers the splash screen's routing. On first launch a welcome image opens a browser page; two
 * buttons choose offline mode or login; later launches move on by themselves after a delay, to the
 * screen that matches the stored user mode. Tests read where the splash went through next, which
 * takes the next started intent from Robolectric's shadow and so consumes it. Main-looper time is
 * advanced by hand with idleFor, so the timing checks do not depend on wall-clock time.
 */
package com.jaltafen.ble.activity;

import static com.jaltafen.ble.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.jaltafen.ble.Cloud;
import com.jaltafen.ble.R;
import com.jaltafen.ble.Rx;
import com.jaltafen.ble.Screens;
import com.jaltafen.ble.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Context context;
    /**
     * The base address returned by Cloud.start, from which the welcome page URL is built.
     */
    private String server;

    @Before
    public void setUp() throws Exception {
        Screens.blePhone();
        server = Cloud.start();
        context = RuntimeEnvironment.getApplication();
    }

    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing has been started since the last call, because
        // getNextStartedActivity removes the intent it returns.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsWelcomeAndGoesOnOffline() throws Exception {
        // Setting up the splash clears the first-launch flag at once, before the welcome image is
        // shown.
        assertTrue(AppPreferences.isFirstLaunch(context));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(AppPreferences.isFirstLaunch(context));
        ImageView welcome = splash.findViewById(R.id.ivWelcome);
        Rx.idleUntil(() -> welcome.getDrawable() != null);

        click(welcome);
        Intent browser = shadowOf(splash).getNextStartedActivityForResult().intent;
        // The browser receives its page address, server + "/files/welcome.html", through the url
        // extra.
        assertEquals(server + "/files/welcome.html", browser.getStringExtra("url"));
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, browser).setup().get();
        page.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // The user mode is set before the browser result arrives, so the splash routes by it once
        // the result and the queued main-looper work are processed.
        AppPreferences.setUserMode(context, "usermode_offline");
        shadowOf(splash).receiveResult(browser, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OfflineUserActivity.class.getName(), next(splash));
    }

    @Test
    public void buttonsChooseOfflineOrLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(splash.findViewById(R.id.btn_online));
        assertEquals(LoginActivity.class.getName(), next(splash));
        click(splash.findViewById(R.id.btn_offline));
        assertEquals(OfflineUserActivity.class.getName(), next(splash));
        // Choosing offline also stores "usermode_offline" as the user mode.
        assertEquals("usermode_offline", AppPreferences.getUserMode(context));
    }

    /** A launch that waits for the welcome and four seconds more. */
    private static SplashActivity launchAndWait() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView welcome = splash.findViewById(R.id.ivWelcome);
        Rx.idleUntil(() -> welcome.getDrawable() != null);
        // Four seconds covers the delay that laterLaunchesGoOnAfterThreeSeconds checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return splash;
    }

    @Test
    public void laterLaunchesGoOnAfterThreeSeconds() throws Exception {
        AppPreferences.setFirstLaunch(context, false);
        AppPreferences.setUserMode(context, "usermode_offline");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView welcome = splash.findViewById(R.id.ivWelcome);
        Rx.idleUntil(() -> welcome.getDrawable() != null);
        // On later launches the offline button is hidden.
        assertEquals(android.view.View.GONE, splash.findViewById(R.id.btn_offline).getVisibility());
        // Nothing has started after 2.5 s and the offline screen has started by 3.5 s, so the move
        // happens between the two, consistent with a three-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNull(next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(OfflineUserActivity.class.getName(), next(splash));

        AppPreferences.setUserMode(context, "usermode_online");
        // In online mode with no signed-in user, a launch goes nowhere by itself; once logIn
        // leaves a remembered, signed-in user, a launch goes to the online screen.
        assertNull(next(launchAndWait()));
        LoginActivityTest.logIn(context);
        assertEquals(OnlineUserActivity.class.getName(), next(launchAndWait()));
    }
}
