/*
 * Turns each incoming Firebase Cloud Messaging message into a local notification.
 * onMessageReceived takes the title and body from the notification payload, or falls back to
 * "Pixi" and an empty body. The "action", "message" and "title" keys in the data payload then
 * override these values, and the result goes to showNotification. showNotification opens
 * SplashActivity with the action as an int extra. onNewToken only calls the superclass.
 */
package com.bellelor.radiokenya.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bellelor.radiokenya.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nodemtech.radioperu.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagingService extends FirebaseMessagingService {

  private void showNotification(String title, String messageBody, String imageUrl, int action) {
    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);

    intent.putExtra("action", action);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    intent.setAction(Intent.ACTION_MAIN);
    // With CLEAR_TOP and SINGLE_TOP, an instance of SplashActivity that is already on top receives
    // the intent through onNewIntent; no second instance is created.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // The request code is the action, so different actions get separate PendingIntents. For
    // example, action 3 uses request code 3 and extra 3, which means a reused PendingIntent
    // already carries the matching extra.
    PendingIntent contentIntent = PendingIntent
            .getActivity(getApplicationContext(), action, intent, PendingIntent.FLAG_IMMUTABLE);
    final NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.radio_icon)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setContentIntent(contentIntent);

    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // The channel id is the same app-name id that AlarmReceiver uses, so both post to one
      // channel. Each call passes its own display name, here the package name.
      NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.app_name), getPackageName(), NotificationManager.IMPORTANCE_HIGH);
      mBuilder.setChannelId(getString(R.string.app_name));
      mNotificationManager.createNotificationChannel(notificationChannel);
    }

    // Build the notification and show it
    mNotificationManager.notify((int) System.currentTimeMillis(), mBuilder
            .build());
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {

    Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
    Log.d("MyFirebaseMsgService", "Data: " + remoteMessage.getData());
    Log.d("MyFirebaseMsgService", "Message data payload: " + new JSONObject(remoteMessage.getData()));
    String title, message;
    // Check if message contains a notification payload.
    if (remoteMessage.getNotification() != null) {
      Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
      title = remoteMessage.getNotification().getTitle();
      message = remoteMessage.getNotification().getBody();

    }else {
      title = "Pixi";
      message = "";
    }

    // -1 is the action sent when the data payload has no numeric "action" key.
    int action=-1;
    if (remoteMessage.getData().size() > 0) {
      try {
        // The data values are strings; getInt parses "5" as 5. A value such as "abc" throws
        // JSONException, which leaves action at -1 and also skips the "message" and "title"
        // overrides that come after it, because they run later in the same try block.
        JSONObject remoteJsonObject = new JSONObject(remoteMessage.getData());
        if (remoteJsonObject.has("action"))
          action = remoteJsonObject.getInt("action");
        if (remoteJsonObject.has("message"))
          message = remoteJsonObject.getString("message");
        if (remoteJsonObject.has("title"))
          title = remoteJsonObject.getString("title");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    showNotification(title,message,"",action);

  }

  @Override
  public void onNewToken(String token) {
    super.onNewToken(token);
  }
}
