/*
 * Runs the stations, search, playback and favourites jobs against a seeded station document, with
 * helpers standing in for what device, display and host would do. Each test seeds stations with
 * doc, starts the app through AppHost and then touches views, waiting with waitFor where work runs
 * on other threads, such as image loads and player preparation. Notification state is read from
 * NotificationManager's shadow, and its actions are delivered to the music service directly. Some
 * checks read private fields by reflection to see what the UI alone cannot show.
 */
package com.bellelor.radiokenya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nodemtech.radioperu.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import app.radio2.PrefsStore;
import model.Station;
import ui.fragments.FavoritesFragment;
import ui.fragments.StationsFragment;

/** The stations, search, playback and favourites jobs, run from the app's start as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class StationJobsTest {
    /** Shown: a, b and e (active as text); hidden: inactive, no stream, no active field. */
    static final String STATIONS = "{" + doc("a", "One FM", "http://h/1", 1, "1") + "," + doc("b", "Two FM", "http://h/2", 2, "1")
            + "," + doc("c", "Off FM", "http://h/3", 3, "0") + "," + doc("d", "Mute FM", null, 4, "1")
            + "," + doc("e", "Five FM", "http://h/5", 5, "\"1\"") + "," + doc("f", "Six FM", "http://h/6", 6, null) + "}";

    /**
     * The rule gives each test its application and the controllers of the activities it started.
     */
    @Rule
    public AppHost host = new AppHost();

    /**
     * Builds one station entry; a null stream, position or active leaves that field out, and
     * active is pasted raw, so "\"1\"" gives a JSON string rather than a number.
     */
    public static String doc(String id, String name, String stream, Integer position, String active) {
        // Every entry points at a local app resource as its image, so icon loads need no network.
        return "\"" + id + "\": {\"station_name\": \"" + name + "\", \"img_url\": \"android.resource://com.nodemtech.radioperu/mipmap/radio_icon\""
                + (stream == null ? "" : ", \"stream_url\": \"" + stream + "\"") + (position == null ? "" : ", \"position\": " + position)
                + (active == null ? "" : ", \"active\": " + active) + "}";
    }

    /**
     * Up to 250 rounds of idle plus 20 ms sleep, about five seconds, then asserts the condition so
     * a timeout fails the test.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            AppHost.idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The device's part: the network has internet. */
    public static void online(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Marks the active network as having internet through the shadows; without this the device
        // counts as offline.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /**
     * Joins the station names of the list's laid-out rows with "|", e.g. "One FM|Two FM|Five FM".
     */
    static String names(ViewGroup list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(i == 0 ? "" : "|").append(((TextView) list.getChildAt(i).findViewById(R.id.txtStationName)).getText());
        }
        return names.toString();
    }

    /**
     * A down, ten moves spaced 20 ms apart at x 100 stepping evenly from fromY to toY, and an up
     * two seconds after the down, then half a second of idling.
     */
    static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, toY, 0));
        AppHost.idleFor(500);
    }

    /** The display's part: draws frames, so scrolls that end in computeScroll come to their end. */
    static void frames(MainActivity main) {
        // Twenty draws, each followed by 50 ms of idling, about a second of frames into an
        // off-screen bitmap of the window's size.
        View decor = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            decor.draw(canvas);
            AppHost.idleFor(50);
        }
    }

    static Notification notification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the first posted notification, or null when none is posted.
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    static boolean playIcon(Notification notification) {
        // True when the first action shows the play icon, which the tests expect while playback is
        // paused.
        return notification.actions[0].getIcon().getResId() == R.drawable.ic_notify_play_small;
    }

    /** The host's part: delivers a notification action's intent to the service. */
    void tap(Notification.Action action) {
        // Delivers the action's saved intent to the service as a start command with flags 0 and
        // start id 1.
        host.app.musicService.onStartCommand(shadowOf(action.actionIntent).getSavedIntent(), 0, 1);
    }

    static boolean barsMoving(MainActivity main) {
        // Only the first bar is checked; playback leaves an animation set on it and pause leaves
        // none.
        return ((ViewGroup) main.findViewById(R.id.equalizer)).getChildAt(0).getAnimation() != null;
    }

    /**
     * Returns the view of the first attached fragment of the given type, or null when none is
     * attached.
     */
    static View page(MainActivity main, Class<?> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    @Test
    public void stationsTabShowsActiveStationsWithAStream() throws Exception {
        AppHost.stations(STATIONS);
        MainActivity main = host.start();
        RecyclerView list = main.findViewById(R.id.list_stations);
        // Waits until the third row's icon has loaded, which happens off the main thread.
        waitFor(() -> ((ImageView) list.getChildAt(2).findViewById(R.id.imgIco)).getDrawable() != null);

        // Inactive, streamless and active-less stations are hidden; active given as the string "1"
        // still counts as active.
        assertEquals("One FM|Two FM|Five FM", names(list));
        // A station without a frequency shows "-".
        assertEquals("-", ((TextView) list.getChildAt(0).findViewById(R.id.txtStationFrequency)).getText().toString());
        // The first load replaces the list: no offline message though the device is offline.
        assertEquals(View.GONE, main.findViewById(R.id.txtSearchResults).getVisibility());
    }

    @Test
    public void swipeAppendsNewStationsAndTheEndOfTheListLoadsTheFullListOnce() throws Exception {
        // Fourteen stations, St 0 to St 13, at positions 1 to 14.
        String many = doc("s10", "St 0", "http://h/0", 1, "1");
        for (int i = 1; i < 14; i++) {
            many += "," + doc("s" + (10 + i), "St " + i, "http://h/" + i, i + 1, "1");
        }
        AppHost.stations("{" + many + "}");
        MainActivity main = host.start();
        online(main);
        RecyclerView list = main.findViewById(R.id.list_stations);
        // The document now also holds New FM at position 20, which only a reload can show.
        AppHost.stations("{" + many + "," + doc("n", "New FM", "http://h/n", 20, "1") + "}");

        // A pull-down. Robolectric runs the spinner's view animation but not the frame that ends
        // it, so the host calls the spinner's onAnimationEnd as Android's drawing would.
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeToRefresh);
        drag(swipe, 50, 700);
        Field circle = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
        circle.setAccessible(true);
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(circle.get(swipe));
        AppHost.idle();
        // The pull-down appended New FM: 14 + 1 = 15.
        assertEquals(15, list.getAdapter().getItemCount());

        // Late FM has no position and appears only when the list's end loads the full document.
        AppHost.stations("{" + many + "," + doc("z", "Late FM", "http://h/z", null, "1") + "}");
        // Up to five upward drags to reach the list's end, stopping once the count changes.
        for (int i = 0; i < 5 && list.getAdapter().getItemCount() == 15; i++) {
            drag(list, 600, 50);
        }
        assertEquals(16, list.getAdapter().getItemCount());
        // The full list keeps New FM and puts Late FM after it.
        assertTrue(names(list).endsWith("St 13|New FM|Late FM"));

        // Later FM is added too, but reaching the end again must not load any more.
        AppHost.stations("{" + many + "," + doc("y", "Later FM", "http://h/y", null, "1") + "}");
        drag(list, 300, 600);
        drag(list, 600, 50);
        assertFalse(list.canScrollVertically(1));
        assertEquals(16, list.getAdapter().getItemCount());
    }

    @Test
    public void searchShowsMatchingLoadedStationsAndClearingRestoresTheList() throws Exception {
        AppHost.stations(STATIONS);
        MainActivity main = host.start();
        RecyclerView list = main.findViewById(R.id.list_stations);
        TextView results = main.findViewById(R.id.txtSearchResults);
        EditText search = main.findViewById(R.id.edSearch);

        // "Tw" matches only Two FM.
        search.setText("Tw");
        AppHost.idle();
        assertEquals("Search results: Found 1 Radio Stations", results.getText().toString());
        assertEquals("Two FM", names(list));
        search.setText("");
        AppHost.idle();
        assertEquals(View.GONE, results.getVisibility());
        assertEquals("One FM|Two FM|Five FM", names(list));

        // Rules: a prefix of any word matches, case aside; no match gives 0.
        search.setText("fm");
        AppHost.idle();
        // "fm" matches the FM word of all three shown stations regardless of case.
        assertEquals("Search results: Found 3 Radio Stations", results.getText().toString());
        search.setText("ne");
        AppHost.idle();
        // "ne" sits inside "One" but starts no word, so nothing matches and the list is empty.
        assertEquals("Search results: Found 0 Radio Stations", results.getText().toString());
        assertEquals(0, list.getChildCount());

        // The next start searches the stations loaded then, not the first start's.
        AppHost.stations("{" + doc("s", "Seven FM", "http://h/s", 1, "1") + "}");
        // A second start with another document; search must use these stations.
        main = host.start();
        search = main.findViewById(R.id.edSearch);
        search.setText("Se");
        AppHost.idle();
        assertEquals("Search results: Found 1 Radio Stations", ((TextView) main.findViewById(R.id.txtSearchResults)).getText().toString());
    }

    @Test
    public void tappingAStationPlaysItWithPlayerBarAndNotification() throws Exception {
        AppHost.stations(STATIONS);
        MainActivity main = host.start();
        RecyclerView list = main.findViewById(R.id.list_stations);
        TextView name = main.findViewById(R.id.player).findViewById(R.id.txtStationName);
        TextView meta = main.findViewById(R.id.txtMeta);
        View play = main.findViewById(R.id.btnPlay);

        // Tapping the row shows its name at once and "Loading..." until the player is ready.
        list.getChildAt(0).findViewById(R.id.card_container).performClick();
        assertEquals("One FM", name.getText().toString());
        assertEquals("Loading...", meta.getText().toString());
        // The notification is posted once playback runs.
        waitFor(() -> notification(main) != null);
        assertEquals("Now Playing...", meta.getText().toString());
        assertTrue(host.app.musicService.isPlaying());
        assertTrue(barsMoving(main));
        // The chosen station is saved in the preferences.
        assertEquals("One FM", new PrefsStore(main).getStation().name);
        Notification shown = notification(main);
        assertEquals("One FM", title(shown));
        // The station's image URL gives the notification its large icon.
        assertNotNull(shown.getLargeIcon());
        assertEquals("Play", shown.actions[0].title);
        assertEquals("Stop", shown.actions[1].title);

        // Tapping the artwork loads the same station again, so "Loading..." returns until it
        // plays.
        main.findViewById(R.id.albumArt).performClick();
        assertEquals("Loading...", meta.getText().toString());
        waitFor(() -> host.app.musicService.isPlaying());
        assertEquals("Now Playing...", meta.getText().toString());

        play.performClick();
        // The play button toggles: "paused" with bars stopped, then "Now playing" with bars
        // moving.
        assertEquals("paused", meta.getText().toString());
        assertFalse(host.app.musicService.isPlaying());
        assertFalse(barsMoving(main));
        play.performClick();
        assertEquals("Now playing", meta.getText().toString());
        assertTrue(host.app.musicService.isPlaying());
        assertTrue(barsMoving(main));

        // Tapping a row's icon also plays that row's station.
        list.getChildAt(1).findViewById(R.id.imgIco).performClick();
        waitFor(() -> host.app.musicService.isPlaying() && title(notification(main)).equals("Two FM"));
        play.performClick();
        // The notification's play icon follows the player button, updated asynchronously, with the
        // title unchanged.
        waitFor(() -> playIcon(notification(main)));
        assertEquals("Two FM", title(notification(main)));
        play.performClick();
        waitFor(() -> !playIcon(notification(main)));
        assertEquals("Two FM", title(notification(main)));
        assertEquals("Two FM", name.getText().toString());

        // Both fields are private; they tell whether the activity still has its progress updater
        // queued.
        Field handler = MainActivity.class.getDeclaredField("handler");
        Field updater = MainActivity.class.getDeclaredField("progressUpdater");
        handler.setAccessible(true);
        updater.setAccessible(true);
        host.activities.get(host.activities.size() - 1).pause().stop().destroy();
        // Destroying the activity must take the updater off its handler.
        assertFalse(((Handler) handler.get(main)).hasCallbacks((Runnable) updater.get(main)));
    }

    @Test
    public void notificationPlayTogglesAndStopEndsPlayback() throws Exception {
        AppHost.stations(STATIONS);
        MainActivity main = host.start();
        ((RecyclerView) main.findViewById(R.id.list_stations)).getChildAt(0).findViewById(R.id.card_container).performClick();
        waitFor(() -> notification(main) != null);
        ImageView play = main.findViewById(R.id.btnPlay);

        // The first action pauses; the player button switches to the play icon and the bars stop.
        tap(notification(main).actions[0]);
        assertFalse(host.app.musicService.isPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertFalse(barsMoving(main));
        // The notification's icon changes only after some waiting.
        waitFor(() -> playIcon(notification(main)));

        tap(notification(main).actions[0]);
        assertTrue(host.app.musicService.isPlaying());
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Resuming from the notification leaves "Now playing " with a trailing space.
        assertEquals("Now playing ", ((TextView) main.findViewById(R.id.txtMeta)).getText().toString());
        waitFor(() -> !playIcon(notification(main)));

        tap(notification(main).actions[1]);
        // The second action stops: the service drops its player, removes the notification and
        // opens the home screen.
        assertNull(host.app.musicService.getPlayer());
        assertNull(notification(main));
        Intent home = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // After Stop: a station without artwork plays with a notification, and Play plays the chosen station.
        Station plain = new Station();
        plain.name = "Plain FM";
        plain.streamUrl = "http://h/9";
        main.onStationSelected(plain);
        waitFor(() -> notification(main) != null);
        // A station without an image URL gets no large icon.
        assertNull(notification(main).getLargeIcon());
        tap(notification(main).actions[1]);
        // After Stop, the player's button plays the last chosen station.
        play.performClick();
        waitFor(() -> host.app.musicService.isPlaying());
        assertEquals("Plain FM", host.app.musicService.getStation().name);

        // Stop, then the home screen opens and the app pauses: playback stays stopped.
        tap(notification(main).actions[1]);
        host.activities.get(host.activities.size() - 1).pause();
        // Pausing the activity after Stop must not bring a player back.
        assertNull(host.app.musicService.getPlayer());

        // Destroying the service before a station was prepared releases the idle player.
        host.app.musicService.onCreate();
        // ASSERT makes any call the player's state does not allow fail the test, so onDestroy must
        // release the idle player without such calls.
        shadowOf(host.app.musicService.getPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        host.app.musicService.onDestroy();
        assertNull(host.app.musicService.getPlayer());
    }

    @Test
    public void heartsAddAndRemoveFavouritesAndTheFavouritesTabOpensFromEveryTab() throws Exception {
        AppHost.stations(STATIONS);
        MainActivity main = host.start();
        BottomNavigationView bar = main.findViewById(R.id.bottomNav);
        ImageView playerHeart = main.findViewById(R.id.btnFav);
        // PorterDuffColorFilter compares by colour and mode, so these equal the filters the hearts
        // set for favourite and not favourite.
        PorterDuffColorFilter red = new PorterDuffColorFilter(main.getResources().getColor(R.color.colorRedLove), PorterDuff.Mode.SRC_IN);
        PorterDuffColorFilter grey = new PorterDuffColorFilter(main.getResources().getColor(R.color.colorGrey), PorterDuff.Mode.SRC_IN);

        bar.setSelectedItemId(R.id.nav_favs);
        // Frames let the tab switch finish its scroll before the page is read.
        frames(main);
        // With no favourites the tab shows its empty layout.
        assertEquals(View.VISIBLE, page(main, FavoritesFragment.class).findViewById(R.id.lyEmpty).getVisibility());
        bar.setSelectedItemId(R.id.nav_explore);
        frames(main);

        RecyclerView list = page(main, StationsFragment.class).findViewById(R.id.list_stations);
        // Row 1 is Two FM.
        ImageView rowHeart = list.getChildAt(1).findViewById(R.id.imgFav);
        rowHeart.performClick();
        assertEquals("Added to Favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(red, rowHeart.getColorFilter());
        rowHeart.performClick();
        assertEquals("Removed from Favourites!", ShadowToast.getTextOfLatestToast());
        assertEquals(grey, rowHeart.getColorFilter());
        assertEquals(0, new PrefsStore(main).getFavourites().size());
        // Adding Two FM back keeps it as the favourite the rest of the test uses.
        rowHeart.performClick();
        AppHost.idle();

        list.getChildAt(1).findViewById(R.id.card_container).performClick();
        // The player's heart shows the chosen station's favourite state.
        assertEquals(red, playerHeart.getColorFilter());
        playerHeart.performClick();
        // The player's heart toggles too, with its own lower-case toasts.
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(grey, playerHeart.getColorFilter());
        assertEquals(0, new PrefsStore(main).getFavourites().size());
        playerHeart.performClick();
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(red, playerHeart.getColorFilter());

        // The Favourites tab must list Two FM and hide the empty layout whichever tab it is opened
        // from.
        for (int tab : new int[] {R.id.nav_recordings, R.id.nav_reminders}) {
            bar.setSelectedItemId(tab);
            frames(main);
            bar.setSelectedItemId(R.id.nav_favs);
            frames(main);
            assertEquals("Two FM", names(page(main, FavoritesFragment.class).findViewById(R.id.list_stations)));
            assertEquals(View.GONE, page(main, FavoritesFragment.class).findViewById(R.id.lyEmpty).getVisibility());
        }

        ListView favourites = page(main, FavoritesFragment.class).findViewById(R.id.list_stations);
        // The heart on the Favourites tab asks before removing; Yes removes and empties the list.
        favourites.getChildAt(0).findViewById(R.id.imgFav).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove from Favourites?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals("Removed from Favourites!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new PrefsStore(main).getFavourites().size());
        assertEquals(0, favourites.getAdapter().getCount());
    }
}
