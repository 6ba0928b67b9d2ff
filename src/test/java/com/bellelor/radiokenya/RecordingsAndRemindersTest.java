/*
 * Drives the app through Robolectric as a user would, checking audio recording, the Recordings tab
 * and station reminders with the alarms and notifications they produce. Each test seeds three
 * active stations, starts MainActivity through the AppHost rule, then taps views and answers
 * dialogs through helpers that idle the main looper after a click so posted work and new dialogs
 * appear. Recording reads the activity's private recorder by reflection and writes bytes to its
 * output path itself, because the shadow recorder writes no file. Alarms are read from
 * AlarmManager's shadow and fired by handing their saved intents straight to AlarmReceiver.
 */
package com.bellelor.radiokenya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bellelor.radiokenya.broadcast.AlarmReceiver;
import com.nodemtech.radioperu.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.radio2.PrefsStore;
import ui.fragments.FavoritesFragment;
import ui.fragments.HistoryFragment;
import ui.fragments.RecordingsFragment;
import ui.fragments.StationsFragment;

/**
 * The tall window lets the lists lay out every row the tests reach with getChildAt, since only
 * laid-out rows are children of a list view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class RecordingsAndRemindersTest {
    /**
     * The rule gives each test its application (host.app) and the controllers of the activities it
     * started (host.activities).
     */
    @Rule
    public AppHost host = new AppHost();

    /**
     * The same one-element array serves as the permissions asked, the ones answered in
     * onRequestPermissionsResult and the ones the shadow grants or denies.
     */
    private final String[] audio = {Manifest.permission.RECORD_AUDIO};

    /**
     * "Kiss F.M!" keeps its punctuation in the UI and reminder actions but loses the dot and bang
     * in the recording's file name, which the first test checks.
     */
    private MainActivity start() throws Exception {
        AppHost.stations("{\"a\": {\"station_name\": \"Kiss F.M!\", \"stream_url\": \"http://localhost/1\", \"position\": 1, \"active\": 1},"
                + " \"b\": {\"station_name\": \"Radio One\", \"stream_url\": \"http://localhost/2\", \"position\": 2, \"active\": 1},"
                + " \"c\": {\"station_name\": \"Capital\", \"stream_url\": \"http://localhost/3\", \"position\": 3, \"active\": 1}}");
        // Returns MainActivity once the start has moved past the splash.
        return host.start();
    }

    /**
     * Returns the i-th laid-out row of the first attached fragment of the given class, or null
     * when the list has fewer children, which one test uses to assert an empty list.
     */
    private static View row(MainActivity main, Class<?> tab, int i) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return ((ViewGroup) f.getView().findViewById(R.id.list_stations)).getChildAt(i);
        }
        // Only reached when no fragment of that class is attached, so the tab was never opened.
        throw new AssertionError(tab + " not shown");
    }

    /**
     * A View is searched as is, a Dialog through its decor view, and anything else is taken as the
     * activity, searched only inside the player bar, so text(main, R.id.txtStationName) reads the
     * player's name and never a row's.
     */
    private static String text(Object in, int id) {
        View v = in instanceof View ? (View) in : in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : ((MainActivity) in).findViewById(R.id.player);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Dialog tap(MainActivity main, Class<?> tab, int row, int id) {
        return tap(row(main, tab, row).findViewById(id));
    }

    private static Dialog tap(MainActivity main, int id) {
        return tap(main.findViewById(id));
    }

    /**
     * Returns the latest dialog ever shown, which is an older one when the click opened none;
     * callers that expect no dialog ignore the result.
     */
    private static Dialog tap(View view) {
        view.performClick();
        AppHost.idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Checks the confirmation text before pressing its positive button, then idles so the button's
     * posted work runs.
     */
    private static void yes(Dialog dialog, String message) {
        assertEquals(message, shadowOf((AlertDialog) dialog).getMessage().toString());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    /**
     * Tapping the time field opens a TimePickerDialog; confirming it writes the time into the
     * reminder dialog, e.g. 7 and 30 show as "07:30h".
     */
    private static void pick(Dialog dialog, int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) tap(dialog.findViewById(R.id.editTextTime));
        picker.updateTime(hour, minute);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Clicks in order without idling, so later clicks see the state the earlier ones left at once.
     */
    private static void click(Dialog dialog, int... ids) {
        for (int id : ids) dialog.findViewById(id).performClick();
    }

    private static boolean ticked(Dialog dialog, int box) {
        return ((CheckBox) dialog.findViewById(box)).isChecked();
    }

    /**
     * Describes each scheduled alarm as its intent action plus " weekly" for a 7-day repeat and "
     * once" otherwise, then sorts so scheduling order does not matter; a Monday reminder on Kiss
     * F.M! reads "alarm_Kiss F.M!_2 weekly", Calendar.MONDAY being 2.
     */
    private List<String> alarms() {
        List<String> actions = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(host.app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction() + (alarm.interval == AlarmManager.INTERVAL_DAY * 7 ? " weekly" : " once"));
        }
        actions.sort(null);
        return actions;
    }

    /**
     * Calendar day-of-week number, 1 for Sunday to 7 for Saturday, as text; one-time reminders end
     * their alarm action with it.
     */
    private static String today() {
        return "" + Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * The activity's recorder field is private; it holds null while nothing records.
     */
    private static MediaRecorder recorder(MainActivity main) throws Exception {
        Field field = MainActivity.class.getDeclaredField("recorder");
        field.setAccessible(true);
        return (MediaRecorder) field.get(main);
    }

    /** Records the station of this Stations row (or goes on); the test writes the device's file. */
    private static File record(MainActivity main, int row, int seconds, String durationMs) throws Exception {
        // A negative row keeps the station already chosen, so a running recording simply goes on.
        if (row >= 0) tap(row(main, StationsFragment.class, row).findViewById(R.id.card_container));
        // Only starts recording when none runs; otherwise the running one is stopped below.
        if (recorder(main) == null) tap(main, R.id.btnRecord);
        assertEquals("Recording...", text(main, R.id.txtMeta));
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtRecord).getVisibility());
        MediaRecorder recorder = recorder(main);
        File file = new File(shadowOf(recorder).getOutputPath());
        // 2048 zero bytes give the "2.0 kB" size the Recordings tab shows.
        Files.write(file.toPath(), new byte[2048]);
        // Without a duration the retriever cannot read the file, which the tab shows as "Cannot
        // open media!".
        if (durationMs != null) ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        // Advancing the clock by the given seconds makes the recording last that long before it is
        // stopped.
        AppHost.idleFor(seconds * 1000L);
        // The stop question names the station the player shows, so the expected text is built from
        // it.
        yes(tap(main, R.id.btnRecord), "Stop Recoding " + text(main, R.id.txtStationName) + " and Save File.");
        assertEquals("Recording Saved :)", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals(View.GONE, main.findViewById(R.id.txtRecord).getVisibility());
        return file;
    }

    /** A pull-down; then the end of the spinner's view animation, which Robolectric does not tell the view. */
    private static void swipeDown(View swipe) throws Exception {
        // Every event of the gesture shares one down time; x stays at 200 while y goes 10, 400,
        // 900, 900.
        long t = SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}};
        for (int[] move : moves) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 200, move[1], 0));
        AppHost.idleFor(500);
        // onAnimationEnd is protected in View, so it is reached by reflection.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(((ViewGroup) swipe).getChildAt(1));
        AppHost.idle();
    }

    @Test
    public void recordButtonAsksThePermissionAndRecordsTheChosenStation() throws Exception {
        MainActivity main = start();
        // No audio permission yet, so the button only asks for it.
        tap(main, R.id.btnRecord);
        assertEquals(audio[0], shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // A denial answers with a toast and no recording.
        main.onRequestPermissionsResult(1, audio, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Need Write access to save recordings offline", ShadowToast.getTextOfLatestToast());
        tap(main, R.id.btnRecord);
        // Granting with no station chosen yet gives the choose-a-station toast instead of a
        // recording.
        shadowOf(host.app).grantPermissions(audio);
        main.onRequestPermissionsResult(1, audio, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Please choose a station to record!", ShadowToast.getTextOfLatestToast());

        // revoked in the settings, then allowed again with a station chosen: it records; "Keep Recording" goes on
        shadowOf(host.app).denyPermissions(audio);
        // Choosing the first row selects Kiss F.M! for the player before the button asks again.
        tap(main, StationsFragment.class, 0, R.id.card_container);
        tap(main, R.id.btnRecord);
        shadowOf(host.app).grantPermissions(audio);
        main.onRequestPermissionsResult(1, audio, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Recording...", text(main, R.id.txtMeta));
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtRecord).getVisibility());
        ((AlertDialog) tap(main, R.id.btnRecord)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // "Keep Recording" is the negative button, so the recorder is still running after it.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder(main)).getState());

        // Goes on with the running recording and then stops and saves it.
        File file = record(main, -1, 5, "5000");
        // The name is the station without its dot and bang, a dash, then digit groups of four,
        // two, two and six, and the .3gp extension.
        assertTrue(file.getName(), file.getName().matches("Kiss FM-\\d{4}_\\d\\d_\\d\\d_\\d{6}\\.3gp"));
        assertEquals(main.getExternalCacheDir(), file.getParentFile());
    }

    @Test
    public void recordingsTabListsPlaysAndDeletes() throws Exception {
        MainActivity main = start();
        shadowOf(host.app).grantPermissions(audio);
        // 125 seconds with a 125000 ms duration later show as "02:05".
        File first = record(main, 0, 125, "125000");
        // Setting modification times apart fixes the order the tab sorts by: the second file is
        // newer, so it comes first.
        first.setLastModified(System.currentTimeMillis() - 60000);
        File second = record(main, 1, 3, null);
        second.setLastModified(System.currentTimeMillis() - 30000);
        // Choosing Capital lets the test see later that tapping the unreadable recording leaves
        // the player alone.
        tap(main, StationsFragment.class, 2, R.id.card_container);

        tap(main, R.id.nav_recordings);
        View newest = row(main, RecordingsFragment.class, 0), older = row(main, RecordingsFragment.class, 1);
        assertEquals(second.getName() + " Cannot open media! " + View.VISIBLE,
                text(newest, R.id.txtStationName) + " " + text(newest, R.id.txtDuration) + " " + newest.findViewById(R.id.imgCorrupt).getVisibility());
        assertEquals(first.getName() + " 02:05 2.0 kB " + View.GONE, text(older, R.id.txtStationName) + " " + text(older, R.id.txtDuration)
                + " " + text(older, R.id.txtFileSize) + " " + older.findViewById(R.id.imgCorrupt).getVisibility());

        // a recording made on this tab shows after a swipe
        File third = record(main, -1, 2, "2000");
        // The list is the row's parent and the swipe goes to the list's parent.
        View list = (View) row(main, RecordingsFragment.class, 0).getParent();
        swipeDown((View) list.getParent());
        // Three rows after the refresh: the new recording plus the two older ones.
        assertEquals(3, ((ViewGroup) list).getChildCount());
        assertEquals(third.getName(), text(row(main, RecordingsFragment.class, 0), R.id.txtStationName));

        // the unreadable one can't be played; the other one plays in the player
        tap(main, RecordingsFragment.class, 1, R.id.txtStationName);
        // Row 1 is the unreadable second file, so the player still shows Capital.
        assertEquals("Capital", text(main, R.id.txtStationName));
        tap(main, RecordingsFragment.class, 2, R.id.txtStationName);
        // Thirty seconds of playback of the 125-second file.
        AppHost.idleFor(30000);
        assertEquals(first.getName() + " 0:30 / 2:05", text(main, R.id.txtStationName) + " " + text(main, R.id.txt_progress) + " / " + text(main, R.id.txt_max_2));
        // The seek bar holds percent: 30 of 125 seconds is 24%.
        assertEquals(24, ((SeekBar) main.findViewById(R.id.seekBar)).getProgress());

        // the cross deletes after Yes; deleting the recording that plays stops the playback
        yes(tap(main, RecordingsFragment.class, 0, R.id.imgFav), "Delete this recording ?");
        // Deleting the newest file, which is not the one playing, leaves playback running.
        assertFalse(third.exists());
        assertTrue(host.app.musicService.isPlaying());
        // With the third file gone, row 1 is now the first recording, the one playing.
        yes(tap(main, RecordingsFragment.class, 1, R.id.imgFav), "Delete this recording ?");
        assertFalse(first.exists());
        assertEquals(1, ((ViewGroup) list).getChildCount());
        // Deleting the playing recording hides the player bar as well as stopping the service.
        assertEquals(View.GONE, main.findViewById(R.id.player).getVisibility());
        assertFalse(host.app.musicService.isPlaying());
    }

    /**
     * Kiss F.M! gets a weekly Monday 07:30 reminder; Radio One keeps the default one-time choice
     * at 21:05.
     */
    private static void setTwoReminders(MainActivity main) {
        Dialog kiss = tap(main, StationsFragment.class, 0, R.id.imgReminder);
        pick(kiss, 7, 30);
        click(kiss, R.id.rdMon, R.id.btnSet);
        Dialog one = tap(main, StationsFragment.class, 1, R.id.imgReminder);
        pick(one, 21, 5);
        click(one, R.id.btnSet);
        // Idles once after both dialogs so their posted work is done before the caller reads
        // reminders or alarms.
        AppHost.idle();
    }

    @Test
    public void bellOnAStationRowSetsItsReminder() throws Exception {
        MainActivity main = start();
        // The dialog opens with the time 30 minutes from now in HH:mm and one-time ticked.
        Calendar in30 = Calendar.getInstance();
        in30.add(Calendar.MINUTE, 30);
        Dialog dialog = tap(main, StationsFragment.class, 0, R.id.imgReminder);
        assertEquals("Kiss F.M! " + new SimpleDateFormat("HH:mm").format(in30.getTime()), text(dialog, R.id.txtStationName) + " " + text(dialog, R.id.editTextTime));
        assertTrue(ticked(dialog, R.id.rdOneTime));
        pick(dialog, 7, 30);
        assertEquals("07:30h", text(dialog, R.id.editTextTime));
        // A weekday and one-time exclude each other: ticking one unticks the other.
        click(dialog, R.id.rdMon);
        assertFalse(ticked(dialog, R.id.rdOneTime));
        click(dialog, R.id.rdOneTime);
        assertFalse(ticked(dialog, R.id.rdMon));
        click(dialog, R.id.rdMon, R.id.btnSet);
        // Setting toasts and closes the dialog.
        assertEquals("Reminder Set! false", ShadowToast.getTextOfLatestToast() + " " + dialog.isShowing());
        assertEquals(List.of("alarm_Kiss F.M!_2 weekly"), alarms());

        Dialog noTime = tap(main, StationsFragment.class, 1, R.id.imgReminder);
        TextView time = noTime.findViewById(R.id.editTextTime);
        // An empty time field blocks saving with an error on the field, so only the first reminder
        // is stored.
        time.setText("");
        click(noTime, R.id.btnSet);
        assertEquals("Please Set a time for your reminder!", time.getError().toString());
        assertEquals(1, new PrefsStore(main).getReminders().size());
        pick(noTime, 21, 5);
        click(noTime, R.id.btnSet);
        // A one-time reminder's action ends with today's day number and its alarm does not repeat.
        assertEquals(List.of("alarm_Kiss F.M!_2 weekly", "alarm_Radio One_" + today() + " once"), alarms());

        // the Favourites tab's bell edits the station's one reminder
        tap(main, StationsFragment.class, 0, R.id.imgFav);
        // Kiss F.M! was made a favourite just before, so it is the Favourites tab's first row.
        tap(main, R.id.nav_favs);
        Dialog fav = tap(main, FavoritesFragment.class, 0, R.id.imgReminder);
        // The edit dialog shows the saved time without the "h" suffix.
        assertEquals("07:30", text(fav, R.id.editTextTime));
        assertTrue(ticked(fav, R.id.rdMon) && !ticked(fav, R.id.rdOneTime));
        click(fav, R.id.rdWed, R.id.btnSet);
        // Adding Wednesday edits the station's reminder, so the count stays at two.
        assertEquals(2, new PrefsStore(main).getReminders().size());
        // Each chosen weekday gets its own weekly alarm; Wednesday is Calendar day 4.
        assertEquals(List.of("alarm_Kiss F.M!_2 weekly", "alarm_Kiss F.M!_4 weekly", "alarm_Radio One_" + today() + " once"), alarms());
        // a day taken off no longer rings
        click(tap(main, FavoritesFragment.class, 0, R.id.imgReminder), R.id.rdMon, R.id.btnSet);
        assertEquals(List.of("alarm_Kiss F.M!_4 weekly", "alarm_Radio One_" + today() + " once"), alarms());
    }

    @Test
    public void remindersTabListsEditsAndRemoves() throws Exception {
        MainActivity main = start();
        setTwoReminders(main);
        tap(main, R.id.nav_reminders);
        View kiss = row(main, HistoryFragment.class, 0);
        // The row shows the station name twice and the schedule in 12-hour time.
        assertEquals("Kiss F.M! Kiss F.M! Every Monday : 07:30 AM", text(kiss, R.id.txtStationName) + " " + text(kiss, R.id.txtShowName) + " " + text(kiss, R.id.txtStationFrequency));
        // 21:05 reads "09:05 PM".
        assertEquals("One Time Reminder : 09:05 PM", text(row(main, HistoryFragment.class, 1), R.id.txtStationFrequency));

        Dialog edit = tap(kiss.findViewById(R.id.cardReminder));
        assertEquals("07:30", text(edit, R.id.editTextTime));
        click(edit, R.id.rdWed, R.id.btnSet);
        // Leaving the tab and coming back reloads the list with the edited reminder.
        tap(main, R.id.nav_recordings);
        tap(main, R.id.nav_reminders);
        // After the edit Kiss F.M! has moved to row 1, and several days are listed as short names
        // each followed by a comma.
        assertEquals("MON,WED, : 07:30 AM", text(row(main, HistoryFragment.class, 1), R.id.txtStationFrequency));

        // Row 0 is now Radio One, so its one-time alarm is the one removed.
        yes(tap(main, HistoryFragment.class, 0, R.id.imgNotify), "Remove from Reminders?");
        assertEquals("Reminder disabled!", ShadowToast.getTextOfLatestToast());
        // Kiss F.M! moves up to row 0 with both its weekly alarms still set.
        assertEquals("Kiss F.M!", text(row(main, HistoryFragment.class, 0), R.id.txtStationName));
        assertEquals(List.of("alarm_Kiss F.M!_2 weekly", "alarm_Kiss F.M!_4 weekly"), alarms());
        yes(tap(main, HistoryFragment.class, 0, R.id.imgNotify), "Remove from Reminders?");
        // With the last reminder removed the list has no rows, no reminders are stored and no
        // alarms remain.
        assertEquals(null, row(main, HistoryFragment.class, 0));
        assertEquals(List.of(), new PrefsStore(main).getReminders());
        assertEquals(List.of(), alarms());
    }

    /** AlarmManager fires the alarm with this action; checks the one notification posted and returns its tap's intent. */
    private Intent fire(String action, String shown) {
        host.app.getSystemService(NotificationManager.class).cancelAll(); // the player's own notification
        // Alarms are fired by handing each matching saved intent to AlarmReceiver instead of
        // moving the clock to their time.
        for (ScheduledAlarm alarm : shadowOf(host.app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if (fired.getAction().equals(action)) new AlarmReceiver().onReceive(host.app, fired);
        }
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Exactly one notification may be posted, since the player's notification was cancelled
        // first.
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals(shown, n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        notifications.cancelAll(); // the tap on an auto-cancel notification
        // The intent the notification's tap would send, used to start the activity.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** The user leaves the app; Android has already handled the activities it asked for (the permission request). */
    private void leaveApp() {
        // Drains the queue of started activities so later reads of it see only new starts.
        while (shadowOf(host.app).getNextStartedActivity() != null) { }
        // Each activity still alive is paused, stopped and destroyed in that order.
        for (ActivityController<?> c : host.activities) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        AppHost.idle();
    }

    @Test
    public void firedAlarmNotifiesAndTheTapPlaysTheStation() throws Exception {
        MainActivity main = start();
        setTwoReminders(main);
        // The app is left first so that the notification's tap starts a new activity.
        leaveApp();

        // Starting MainActivity with the tap's intent plays the reminded station.
        main = host.start(fire("alarm_Radio One_" + today(), "Radio One | 21:05H Reminder."));
        assertEquals("Radio One", text(main, R.id.txtStationName));
        assertEquals("Radio One", host.app.musicService.getStation().name);
        assertTrue(host.app.musicService.isPlaying());
        // Of the two reminders one remains: the fired one-time reminder is gone.
        assertEquals(1, new PrefsStore(main).getReminders().size());
        leaveApp();

        // a reboot loses the alarms; the app schedules the saved reminders again
        host.app.getSystemService(AlarmManager.class).cancelAll();
        // The boot broadcast schedules the saved reminders again; only the weekly Kiss F.M! one is
        // left to schedule.
        new AlarmReceiver().onReceive(host.app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(List.of("alarm_Kiss F.M!_2 weekly"), alarms());
        main = host.start(fire("alarm_Kiss F.M!_2", "Kiss F.M! | 07:30H Reminder."));
        assertEquals("Kiss F.M!", host.app.musicService.getStation().name);
        // A weekly reminder stays saved after it fires.
        assertEquals(1, new PrefsStore(main).getReminders().size());
    }
}
