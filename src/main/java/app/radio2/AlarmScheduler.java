/*
 * Schedules and cancels reminder alarms as broadcasts to AlarmReceiver that carry the reminder,
 * serialized by SerialUtils, under the extra "show". scheduleAlarm maps the reminder's day
 * abbreviations to Calendar day numbers and sets one weekly alarm per day with request code 0. It
 * can also set one exact alarm for today with request code 1. cancelAlarm rebuilds the same
 * intents and cancels under both codes, so its day mapping and alarmAction must match the ones
 * used when scheduling. The other static methods format days and times for display.
 */
package app.radio2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import model.Reminder;

import com.bellelor.radiokenya.broadcast.AlarmReceiver;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public abstract class AlarmScheduler {
    public static String getStationsCollection() {
        return "RadioPE";
    }

    /**
     * Cancels one day's alarms for each listed day. A reminder with no days has only today's
     * weekday cancelled, which is the key scheduleAlarm gives its one-time alarm.
     */
    public static void cancelAlarm(Context context, Reminder reminder) {
        ArrayList<String> dayNames = reminder.days;
        for (String day : dayNames) {
            // Any text besides the seven upper-case abbreviations leaves dayNum at 0.
            // scheduleAlarm repeats this chain, and both must agree.
            int dayNum = day.equals("MON") ? Calendar.MONDAY : 0;
            if (day.equals("TUE")) {
                dayNum = Calendar.TUESDAY;
            }
            if (day.equals("WED")) {
                dayNum = Calendar.WEDNESDAY;
            }
            if (day.equals("THU")) {
                dayNum = Calendar.THURSDAY;
            }
            if (day.equals("FRI")) {
                dayNum = Calendar.FRIDAY;
            }
            if (day.equals("SAT")) {
                dayNum = Calendar.SATURDAY;
            }
            if (day.equals("SUN")) {
                dayNum = Calendar.SUNDAY;
            }
            cancelAlarmForDay(context, reminder, dayNum);
        }
        if (dayNames.isEmpty()) {
            cancelAlarmForDay(context, reminder, Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        }
    }

    /**
     * PendingIntent matching compares action, component and request code but not extras or flags,
     * so only the action from alarmAction must equal the one used when scheduling. Request codes 0
     * and 1 reach the weekly and the one-time alarm. For showName "News" and dayNum 2
     * (Calendar.MONDAY), both "alarm_News_2" alarms are cancelled.
     */
    public static void cancelAlarmForDay(Context context, Reminder reminder, int dayNum) {
        Intent intentToFire = new Intent().setClass(context, AlarmReceiver.class);
        try {
            intentToFire.putExtra("show", SerialUtils.serialize(reminder));
        } catch (IOException e) {
            e.printStackTrace();
        }
        intentToFire.setAction(alarmAction(reminder, dayNum));
        intentToFire.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentToFire,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        alarmManager.cancel(PendingIntent.getBroadcast(context, 1, intentToFire,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * The action that keys a reminder's alarm for one day: "alarm_<showName>_<day>", or
     * "Radio Alarm_<day>" with no showName. Scheduling and cancelling must build the same one.
     */
    private static String alarmAction(Reminder reminder, int dayOfWeek) {
        return (reminder.showName != null ? "alarm_" + reminder.showName.trim() : "Radio Alarm") + "_" + dayOfWeek;
    }

    /**
     * Parses with "EEE" and reformats with "EEEE" in the default locale, so under English "Mon"
     * gives "Monday". Text that does not parse gives null.
     */
    public static String dayAbbrevToFullName(String dayAbbrev) {
        DateFormat inFormat = new SimpleDateFormat("EEE");
        DateFormat outFormat = new SimpleDateFormat("EEEE");

        try {
            Date date = inFormat.parse(dayAbbrev);
            return outFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * reminder.time needs an "H:mm" form: "7:05" gives hour 7 and minute 5. Text without a colon
     * throws ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
     */
    public static void scheduleAlarm(Context context, Reminder reminder, boolean scheduleToday) {
        String timeAsStr = reminder.time;
        int hourOfDay = Integer.parseInt(timeAsStr.split(":")[0]);
        int minutes = Integer.parseInt(timeAsStr.split(":")[1]);
        for (String day : reminder.days) {
            int dayNum = day.equals("MON") ? Calendar.MONDAY : 0;
            if (day.equals("TUE")) {
                dayNum = Calendar.TUESDAY;
            }
            if (day.equals("WED")) {
                dayNum = Calendar.WEDNESDAY;
            }
            if (day.equals("THU")) {
                dayNum = Calendar.THURSDAY;
            }
            if (day.equals("FRI")) {
                dayNum = Calendar.FRIDAY;
            }
            if (day.equals("SAT")) {
                dayNum = Calendar.SATURDAY;
            }
            if (day.equals("SUN")) {
                dayNum = Calendar.SUNDAY;
            }
            scheduleWeekly(context, reminder, dayNum, hourOfDay, minutes);
        }
        // Adds one extra alarm at the same time today, or tomorrow once it has passed, besides the weekly
        // ones.
        if (scheduleToday) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Keyed to today's weekday but with request code 1, so it sits beside any weekly alarm
            // for today instead of replacing it.
            scheduleOneTime(context, reminder, calendar.get(Calendar.DAY_OF_WEEK), hourOfDay, minutes);
        }
    }

    /**
     * Sets an RTC_WAKEUP alarm that repeats every seven days with request code 0. A later call
     * with the same action replaces it, because FLAG_UPDATE_CURRENT gives back the same
     * PendingIntent.
     */
    private static void scheduleWeekly(Context context, Reminder r, int dayOfWeek, int hourOfDay, int minutes) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intentToFire = new Intent().setClass(context, AlarmReceiver.class);
        try {
            intentToFire.putExtra("show", SerialUtils.serialize(r));
        } catch (IOException e) {
            e.printStackTrace();
        }
        intentToFire.setAction(alarmAction(r, dayOfWeek));
        intentToFire.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentToFire.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentToFire,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Moves to dayOfWeek within the current calendar week, which can be before today. On a
        // Wednesday at 10:00, MONDAY 08:00 lands two days back and the check below turns it into
        // next Monday, while WEDNESDAY 18:00 stays today.
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 7);
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY * 7, pendingIntent);
    }

    /**
     * Sets a single exact alarm with request code 1. scheduleAlarm passes today as dayOfWeek, so
     * the DAY_OF_WEEK set below leaves the date unchanged.
     */
    private static void scheduleOneTime(Context context, Reminder r, int dayOfWeek, int hourOfDay, int minutes) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intentToFire = new Intent().setClass(context, AlarmReceiver.class);
        try {
            intentToFire.putExtra("show", SerialUtils.serialize(r));
        } catch (IOException e) {
            e.printStackTrace();
        }
        intentToFire.setAction(alarmAction(r, dayOfWeek));
        intentToFire.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentToFire.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intentToFire,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // A time already past today moves to tomorrow below, so it is not passed to AlarmManager as
        // is.
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        // From Lollipop on, setAlarmClock is used, and its info reuses the same PendingIntent as
        // the intent it shows. Earlier versions use setExact with RTC_WAKEUP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pendingIntent),
                    pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Converts "HH:mm" to 12-hour text in the default locale, e.g. "14:30" becomes "02:30 PM"
     * under English. Unparseable text gives null.
     */
    public static String formatTime12h(String timeAsStr) {
        DateFormat inFormat = new SimpleDateFormat("HH:mm");
        DateFormat outFormat = new SimpleDateFormat("hh:mm a");

        try {
            Date date = inFormat.parse(timeAsStr);
            return outFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

    }
}
