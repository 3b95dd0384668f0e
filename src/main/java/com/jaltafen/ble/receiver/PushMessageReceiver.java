/*
 * Turns push broadcasts into system notifications when the app's push setting allows it. onReceive
 * checks that preference and the action, takes the message string from the intent and hands it to
 * showNotification. showNotification parses the string as a JSON object with id, title,
 * description and details, shows the title and description, and makes a tap open
 * PushMessageActivity with the title and details as extras.
 */
package com.jaltafen.ble.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.bmob.push.PushConstants;

import com.jaltafen.ble.activity.PushMessageActivity;
import com.jaltafen.ble.util.AppPreferences;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PushMessageReceiver extends BroadcastReceiver {

    private static final String TAG = PushMessageReceiver.class.getSimpleName();

    private void showNotification(Context context, String message) {
        try {
            JSONTokener jsonTokener = new JSONTokener(message);
            // The cast expects the top-level value to be a JSON object. An array, a bare string or
            // a missing key throws, the catch below only prints it, and no notification appears.
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            int id = jsonObject.getInt("id");
            String msgTitle = jsonObject.getString("title");
            String msgDescription = jsonObject.getString("description");
            String msgContent = jsonObject.getString("details");

            // 使用builder
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(android.R.drawable.ic_notification_overlay);
            builder.setContentTitle(msgTitle);
            builder.setContentText(msgDescription);
            builder.setTicker("ticker");
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_dialog_info));
            // The id is also the request code, so each message keeps its own PendingIntent.
            builder.setContentIntent(PendingIntent.getActivity(context, id,
                    new Intent(context, PushMessageActivity.class)
                            .putExtra("title", msgTitle)
                            .putExtra("details", msgContent),
                    PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            // Auto-cancel removes the notification once tapped. The notify call below also uses
            // id, so a later message with the same id replaces one still showing.
            builder.setAutoCancel(true);

            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The preference check comes first, so while push is off every broadcast is dropped,
        // whatever its action.
        if (!AppPreferences.isPushEnabled(context)) {
            return;
        }
        if (PushConstants.ACTION_MESSAGE.equals(intent.getAction())) {
            String message = intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING);
            Log.d(TAG, "Receive push message: " + message);

            showNotification(context, message);
        }
    }
}
