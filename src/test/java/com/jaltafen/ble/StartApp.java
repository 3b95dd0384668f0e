/*
 * Drives the app from launch to the user screen under Robolectric and prints what each screen
 * shows instead of asserting. Each wait uses Rx.idleUntil, so any step that never happens fails
 * after 10 seconds. The view dump walks the tree depth first, skips a hidden view together with
 * all its children, and prints one line for each title, non-empty text, image with a drawable, or
 * GifView background.
 */
package com.jaltafen.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltafen.ble.activity.SplashActivity;
import com.jaltafen.ble.view.GifView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, with Robolectric as its host: App, then the launcher activity, with the cloud
 * server and the purifier from stubs/. It prints what the splash shows, taps "Use offline" as a
 * user would, and prints the user screen once it has the purifier's status. Run it with
 * mvn -B -q test -Dtest=StartApp (README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The phone is set up before the server starts and the activity is built, so the app sees
        // Bluetooth LE switched on and its permissions granted from launch.
        Screens.blePhone();
        cloud.CloudServer.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView welcome = splash.findViewById(R.id.ivWelcome);
        // The welcome image is loaded asynchronously, so the splash is printed only after its
        // drawable is set.
        Rx.idleUntil(() -> welcome.getDrawable() != null);
        print(splash);

        Screens.click(splash.findViewById(R.id.btn_offline));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric only records the started intent, so the activity it names is built by hand
        // from the class name, with the intent passed along so its extras arrive.
        Activity user = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        TextView tds = user.findViewById(R.id.textview_TDS);
        // The TDS reading gets its text only once the purifier's status has come in.
        Rx.idleUntil(() -> tds.getText().length() > 0);
        print(user);
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        print(activity.findViewById(android.R.id.content), "");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void print(View view, String indent) {
        // Returning here also skips the children, so nothing inside a hidden group is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views whose id is not positive, including those with no id, print an empty name.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof Toolbar && ((Toolbar) view).getTitle() != null) {
            System.out.println(indent + "[title] " + ((Toolbar) view).getTitle());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + " " + name + "] " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println(indent + "[image " + name + "]");
        } else if (view instanceof GifView && view.getBackground() != null) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + " " + name + "] "
                    + view.getResources().getResourceEntryName(shadowOf(view.getBackground()).getCreatedFromResId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
