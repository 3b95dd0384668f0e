/*
 * Sends push broadcasts carrying JSON messages. It checks that the receiver posts a notification
 * keyed by the message id, that tapping it opens PushMessageActivity with the title and details,
 * and that nothing is posted when the push_switch preference is off or the message lacks
 * description and details. push returns the NotificationManager so tests can inspect what was
 * posted, and opens replays a notification's content intent.
 */
package com.jaltafen.ble.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import cn.bmob.push.PushConstants;

import com.jaltafen.ble.R;
import com.jaltafen.ble.activity.PushMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {
    private static final String MESSAGE = "{\"id\":7,\"title\":\"Filter sale\",\"description\":\"PP filters half price\","
            + "\"details\":\"Until Sunday, every PP filter is half price.\"}";

    private static NotificationManager push(String message) {
        Context context = RuntimeEnvironment.getApplication();
        // The broadcast is limited to this package and carries the JSON text in the push extra;
        // idling the main looper lets the receiver run before the manager is read.
        context.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(context.getPackageName())
                .putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, message));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Taps the notification and checks the screen it opens. */
    private static void opens(Notification notification, String title, String details) {
        // The pending intent's saved intent is the one a tap would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        PushMessageActivity activity = Robolectric.buildActivity(PushMessageActivity.class, tap).setup().get();
        assertEquals(title, ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(details, ((TextView) activity.findViewById(R.id.textview_details)).getText().toString());
    }

    @Test
    public void eachMessagePostsNotificationThatOpensItsDetails() {
        push(MESSAGE);
        NotificationManager manager = push("{\"id\":9,\"title\":\"New filter\",\"description\":\"RO filter out\","
                + "\"details\":\"The new RO filter lasts two years.\"}");
        // Both notifications, ids 7 and 9, must remain, so each message gets its own notification
        // rather than replacing the one before it.
        Notification notification = shadowOf(manager).getNotification(7);
        // The notification's title and text come from the message's title and description; the
        // details appear only on the opened screen.
        assertEquals("Filter sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("PP filters half price", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        opens(notification, "Filter sale", "Until Sunday, every PP filter is half price.");
        opens(shadowOf(manager).getNotification(9), "New filter", "The new RO filter lasts two years.");
    }

    @Test
    public void switchedOffOrMalformedPostsNothing() {
        // A message with no description or details posts no notification at all.
        assertEquals(0, shadowOf(push("{\"id\":8,\"title\":\"no details\"}")).size());
        // commit writes synchronously, so the switch is already off when the next broadcast
        // arrives.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("push_switch", false).commit();
        // With push_switch false, even the well-formed message posts nothing under id 7.
        assertNull(shadowOf(push(MESSAGE)).getNotification(7));
    }
}
