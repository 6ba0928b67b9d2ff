/*
 * Checks how AlarmScheduler turns reminders into AlarmManager alarms and how it formats times and
 * day names. The scheduling test runs each alarm Robolectric recorded through AlarmReceiver, then
 * compares a sorted text form of its action, repeat interval in days and first trigger minute with
 * the expected set.
 */
package app.radio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.bellelor.radiokenya.broadcast.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import model.Reminder;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {
    /**
     * Index i gives the abbreviation for Calendar.DAY_OF_WEEK value i, which runs from Sunday = 1
     * to Saturday = 7.
     */
    private static final String[] DAYS = {"", "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
    private final Context app = RuntimeEnvironment.getApplication();
    private final SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private final Calendar now = Calendar.getInstance();

    private static Reminder reminder(String showName, String time, String... days) {
        Reminder reminder = new Reminder();
        reminder.showName = showName;
        reminder.time = time;
        reminder.days = new ArrayList<>(Arrays.asList(days));
        return reminder;
    }

    private String alarm(String action, int repeatDays, int daysAhead) {
        Calendar at = (Calendar) now.clone();
        at.add(Calendar.DAY_OF_YEAR, daysAhead);
        return action + " every " + repeatDays + "d from " + minute.format(at.getTime());
    }

    @Test
    public void weeklyAlarmsRollAPastDayToNextWeekAndAPastOneTimeToTomorrow() {
        // Both wrap within 1..7: for today = 1, yesterday = 6 % 7 + 1 = 7 and tomorrow = 2; for
        // today = 7, tomorrow = 0 + 1 = 1.
        int today = now.get(Calendar.DAY_OF_WEEK), yesterday = (today + 5) % 7 + 1, tomorrow = today % 7 + 1;
        // The reminder time is the current minute, which has already begun, so today's weekly slot
        // rolls a full week ahead.
        String time = new SimpleDateFormat("HH:mm").format(now.getTime());

        // The spaces around the show name are absent from the expected actions, which carry the
        // trimmed name.
        AlarmScheduler.scheduleAlarm(app, reminder(" Morning Show ", time, DAYS[yesterday], DAYS[today], DAYS[tomorrow]), false);
        // A reminder with no show name yields actions that start with Radio Alarm_.
        AlarmScheduler.scheduleAlarm(app, reminder(null, time, DAYS[tomorrow]), false);
        // Per the expected list, true with no days gives a single alarm tomorrow with interval 0,
        // and true with a day adds that alarm beside the weekly one.
        AlarmScheduler.scheduleAlarm(app, reminder("Late Show", time), true);
        AlarmScheduler.scheduleAlarm(app, reminder("Night Show", time, DAYS[today]), true);
        Reminder unnamed = reminder(null, time);
        // Scheduled and then cancelled, so no alarm for it remains.
        AlarmScheduler.scheduleAlarm(app, unnamed, true);
        AlarmScheduler.cancelAlarm(app, unnamed);

        List<String> alarms = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            new AlarmReceiver().onReceive(app, shadowOf(a.operation).getSavedIntent());
            // interval / INTERVAL_DAY is 7 for weekly alarms and 0 for one-time ones.
            alarms.add(shadowOf(a.operation).getSavedIntent().getAction() + " every " + a.interval / AlarmManager.INTERVAL_DAY + "d from " + minute.format(a.triggerAtTime));
        }
        alarms.sort(null);
        List<String> expected = Arrays.asList(alarm("alarm_Morning Show_" + yesterday, 7, 6),
                alarm("alarm_Morning Show_" + today, 7, 7), // this minute has begun, so next week
                alarm("alarm_Morning Show_" + tomorrow, 7, 1), alarm("Radio Alarm_" + tomorrow, 7, 1), alarm("alarm_Late Show_" + today, 0, 1),
                alarm("alarm_Night Show_" + today, 7, 7), alarm("alarm_Night Show_" + today, 0, 1));
        expected.sort(null);
        assertEquals(expected, alarms);
    }

    @Test
    public void formatsTimesAndDayNames() {
        // 19:05 becomes 07:05 PM and midnight becomes 12:00 AM; text without a colon and an
        // unknown day abbreviation both give null.
        assertEquals("07:05 PM", AlarmScheduler.formatTime12h("19:05"));
        assertEquals("12:00 AM", AlarmScheduler.formatTime12h("00:00"));
        assertNull(AlarmScheduler.formatTime12h("0730"));
        assertEquals("Monday", AlarmScheduler.dayAbbrevToFullName("MON"));
        assertEquals("Sunday", AlarmScheduler.dayAbbrevToFullName("SUN"));
        assertNull(AlarmScheduler.dayAbbrevToFullName("XYZ"));
    }
}
