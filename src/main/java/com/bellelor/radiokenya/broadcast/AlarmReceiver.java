/*
 * Handles reminder broadcasts in two ways. On ACTION_BOOT_COMPLETED it passes every Reminder
 * stored in PrefsStore back to AlarmScheduler, because alarms registered before a reboot are gone.
 * Any other action counts as a reminder that has fired. Its Reminder is rebuilt from the
 * serialized "show" extra with SerialUtils and posted as a notification that reopens
 * SplashActivity. A partial wake lock keeps the CPU awake while the extra is deserialized and the
 * notification is posted.
 */
package com.bellelor.radiokenya.broadcast;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bellelor.radiokenya.SplashActivity;
import com.nodemtech.radioperu.R;

import java.io.IOException;
import java.util.ArrayList;

import model.Reminder;

import app.radio2.SerialUtils;
import app.radio2.PrefsStore;
import app.radio2.AlarmScheduler;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Tapping the notification relaunches SplashActivity in a fresh task and passes it the same
     * serialized "show" string that the alarm carried.
     */
    private void showReminder(Context context, Reminder reminder, Intent intent) {

        Intent showIntent = new Intent(context, SplashActivity.class);
        showIntent.putExtra("show", intent.getStringExtra("show"));
        showIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The action is the show name plus "_" plus the current milliseconds, so every
        // PendingIntent differs. With request code 0 and no update flag, a match on the same
        // action would otherwise return an earlier PendingIntent with its old extras. A null
        // showName becomes the text "null".
        showIntent.setAction(("" + reminder.showName).trim() + "_" + System.currentTimeMillis());
        showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent
                .getActivity(context, 0, showIntent, PendingIntent.FLAG_MUTABLE);

        // Send notification
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, context.getString(R.string.app_name))
                        .setSmallIcon(R.mipmap.radio_icon)
                        .setContentTitle("" + reminder.showName)
                        .setContentText(reminder.time + "H Reminder.")
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26 (O). The channel id is the app name, and
        // creating it again with the same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(context.getString(R.string.app_name),
                    "Reminders " + context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            mBuilder.setChannelId(context.getString(R.string.app_name));
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        // Build the notification and show it
        mNotificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        PrefsStore prefsStore = new PrefsStore(context);
        Log.v("AlarmReciever", "FIRED " + intent.getAction());
        // ACTION_BOOT_COMPLETED marks the only case in which alarms are set again; every other
        // action is treated as a reminder that has fired.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            ArrayList<Reminder> reminders = prefsStore.getReminders();
            for (Reminder reminder : reminders) {
                AlarmScheduler.scheduleAlarm(context, reminder, false);
            }
        } else {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // PARTIAL_WAKE_LOCK keeps only the CPU running, not the screen, until the release
            // below.
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Radio-Kenya:" + AlarmReceiver.class.getSimpleName());
            wakeLock.acquire();

            Reminder show = null;
            try {
                // If the extra cannot be deserialized, the exception is printed and no
                // notification appears. The catch still lets the code reach the wake lock release.
                show = (Reminder) SerialUtils.deserialize(intent.getStringExtra("show"));
                showReminder(context, show, intent);
            } catch (ClassNotFoundException | IOException e) {
                e.printStackTrace();
            }

            wakeLock.release();
        }
    }

}
