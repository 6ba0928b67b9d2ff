/*
 * Runs the app end to end under Robolectric through AppHost to check the privacy-policy prompt,
 * the toolbar menu, the rating dialog, the app-open ad and the banner. Each test drives activities
 * and dialogs, then reads the outcome from the prefs store flags, the dialogs still showing, the
 * intents the app started and the analytics lines in the log. The helpers at the end find views by
 * type and label, take started intents in order and relaunch from the launcher. The consent and
 * remote-config system properties that tests set are cleared after each one.
 */
package com.bellelor.radiokenya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.nodemtech.radioperu.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import rating.RatingDialog;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    @Rule
    public AppHost host = new AppHost();

    @After
    public void clearProperties() {
        // Clearing here keeps one test's setting out of the next, even when the test fails.
        System.clearProperty("remoteconfig.file");
        System.clearProperty("consent.canRequestAds");
    }

    @Test
    public void privacyPolicyShowsUntilAcceptedAndRejectClosesMain() {
        MainActivity main = host.start();
        // The first start shows the privacy policy; declining finishes MainActivity and leaves the
        // first-run flag set, so the policy comes back on the next start.
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Privacy Policy", shadowOf(policy).getTitle());
        policy.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertTrue(main.isFinishing());
        assertTrue(host.app.prefsStore.isFirstRun());

        main = host.start();
        policy = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting dismisses the dialog, keeps MainActivity open and clears the first-run flag.
        acceptPolicy();
        assertFalse(policy.isShowing());
        assertFalse(main.isFinishing());
        assertFalse(host.app.prefsStore.isFirstRun());

        // Reset so that a policy dialog left from the earlier starts cannot fail the null check.
        ShadowAlertDialog.reset();
        host.start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void menuSharesTheAppAndOpensAbout() {
        Toolbar toolbar = host.start().findViewById(R.id.toolbar);
        // Share starts a plain-text ACTION_SEND intent whose text mentions the app.
        toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent share = started(null);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("on Radio App"));

        toolbar.getMenu().performIdentifierAction(R.id.action_about, 0);
        // Robolectric only records started intents, so the About intent is launched here by hand.
        AboutActivity about = host.launch(AboutActivity.class, started(AboutActivity.class));
        assertEquals("Radio", ((TextView) about.findViewById(R.id.txtAppName)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
    }

    @Test
    public void ratingOnTheThirdSessionSendsAHighRatingToTheStore() {
        host.start();
        acceptPolicy();
        // After the first session no rating dialog shows; the log is cleared so events() holds
        // only what comes later.
        assertNull(dialog(RatingDialog.class, "Submit"));
        ShadowLog.clear();

        host.start();
        // On the next start the rating dialog shows; five stars and Submit close it, mark the app
        // rated, log one event and open the store listing.
        Dialog rating = dialog(RatingDialog.class, "Submit");
        find(rating.getWindow().getDecorView(), RatingBar.class, null).setRating(5);
        find(rating.getWindow().getDecorView(), Button.class, "Submit").performClick();
        assertFalse(rating.isShowing());
        assertTrue(host.app.prefsStore.hasRated());
        assertEquals(List.of("APP_RATE message=Redirected to PlayStore, rating=5.0"), events());
        assertEquals("market://details?id=com.nodemtech.radioperu", started(null).getDataString());

        // Once the app is rated, the dialog stays away even at a higher session count.
        host.app.getSharedPreferences("PREFS", 0).edit().putInt("session_count", 5).commit();
        host.start();
        assertNull(dialog(RatingDialog.class, "Submit"));
    }

    @Test
    public void lowRatingAsksForFeedbackAndReportsIt() {
        // A session count of 5 and a finished first run let the rating dialog show on the first
        // start, with no policy dialog in front of it.
        host.app.getSharedPreferences("PREFS", 0).edit().putInt("session_count", 5).putBoolean("isFirstRun", false).commit();
        host.start();
        View root = dialog(RatingDialog.class, "Submit").getWindow().getDecorView();
        // A rating of 3 marks the app rated but logs nothing yet, and the same dialog view is then
        // used to type feedback.
        find(root, RatingBar.class, null).setRating(3);
        find(root, Button.class, "Submit").performClick();
        assertTrue(host.app.prefsStore.hasRated());
        assertTrue(events().isEmpty());

        // Submitting feedback closes the dialog and logs the text as the message, together with
        // the rating.
        find(root, EditText.class, null).setText("More talk shows");
        find(root, Button.class, "Submit").performClick();
        assertNull(dialog(RatingDialog.class, "Submit"));
        assertEquals(List.of("APP_RATE message=More talk shows, rating=3.0"), events());
    }

    @Test
    public void appOpenAdShowsAtTheNextStartAndMainOpensWhenItIsClosed() {
        MainActivity main = host.start();
        // Ads are on by default, and the banner loads even before the policy is answered.
        assertTrue(host.app.prefsStore.isAdsEnabled());
        assertEquals("Ad", banner(main));
        acceptPolicy();

        SplashActivity splash = leaveAndRelaunch();
        // The relaunch shows an app-open ad, and while it is open the splash starts no
        // MainActivity, even after 3 seconds.
        Dialog ad = dialog(Dialog.class, "Close");
        AppHost.idleFor(3000);
        assertNull(started(MainActivity.class));

        // Closing the ad finishes the splash and starts MainActivity, which shows the banner
        // again.
        find(ad.getWindow().getDecorView(), Button.class, "Close").performClick();
        AppHost.idle();
        assertFalse(ad.isShowing());
        assertTrue(splash.isFinishing());
        assertEquals("Ad", banner(host.launch(MainActivity.class, started(MainActivity.class))));
    }

    @Test
    public void appOpenAdNeedsMoreThanTwoSessionsAndShowsOneAtATime() {
        MainActivity main = host.start();
        acceptPolicy();
        AtomicInteger done = new AtomicInteger();
        // One start leaves the session count at 2, too few for an app-open ad, so the completion
        // runs at once and no ad shows.
        assertEquals(2, host.app.prefsStore.getSessionCount());
        host.app.appOpenAdManager.showAdIfAvailable(main, done::incrementAndGet);
        assertEquals(1, done.get());
        assertNull(dialog(Dialog.class, "Close"));

        // The user leaves and comes back: the restart counts a session and the foreground shows the ad.
        ActivityController<?> controller = host.activities.get(host.activities.size() - 1);
        controller.pause().stop();
        AppHost.idleFor(1000);
        controller.restart().resume();
        AppHost.idle();
        assertEquals(3, host.app.prefsStore.getSessionCount());
        Dialog ad = dialog(Dialog.class, "Close");
        assertTrue(host.app.appOpenAdManager.isShowingAd);
        // A second request while the ad shows neither calls its completion nor opens another
        // dialog.
        host.app.appOpenAdManager.showAdIfAvailable(main, done::incrementAndGet);
        assertEquals(1, done.get());
        assertEquals(ad, dialog(Dialog.class, "Close"));

        find(ad.getWindow().getDecorView(), Button.class, "Close").performClick();
        AppHost.idle();
        assertFalse(host.app.appOpenAdManager.isShowingAd);
    }

    @Test
    public void withAdsOffNoAdShows() throws Exception {
        // Without consent to request ads, ads are off and MainActivity gets no banner.
        System.setProperty("consent.canRequestAds", "false");
        MainActivity main = host.start();
        assertFalse(host.app.prefsStore.isAdsEnabled());
        assertNull(banner(main));
        System.clearProperty("consent.canRequestAds");

        // Points remote config at a temp file; each 61 s of simulated time lets the app pick up
        // the ENABLE_ADS value written there.
        File server = File.createTempFile("remote", ".json");
        System.setProperty("remoteconfig.file", server.getPath());
        Files.write(server.toPath(), "{\"ENABLE_ADS\": true}".getBytes("UTF-8"));
        AppHost.idleFor(61000);
        assertTrue(host.app.prefsStore.isAdsEnabled());
        Files.write(server.toPath(), "{\"ENABLE_ADS\": false}".getBytes("UTF-8"));
        AppHost.idleFor(61000);
        assertFalse(host.app.prefsStore.isAdsEnabled());

        // Three sessions and a loaded ad, but ads are off: no ad, and the splash opens MainActivity at once.
        leaveAndRelaunch();
        assertNull(dialog(Dialog.class, "Close"));
        Intent opened = started(MainActivity.class);
        assertNotNull(opened);
        assertNull(banner(host.launch(MainActivity.class, opened)));
        server.delete();
    }

    /** The user backs out of MainActivity and later starts the app again from the launcher. */
    private SplashActivity leaveAndRelaunch() {
        // The last controller is the current MainActivity; finish comes before the lifecycle
        // steps, as when the user backs out.
        ActivityController<?> main = host.activities.get(host.activities.size() - 1);
        main.get().finish();
        main.pause().stop().destroy();
        AppHost.idleFor(1000);
        // Drains started intents up to MainActivity, so later checks see only what the new splash
        // starts.
        started(MainActivity.class);
        ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class, new Intent(host.app, SplashActivity.class)).setup();
        host.activities.add(splash);
        AppHost.idle();
        return splash.get();
    }

    private static void acceptPolicy() {
        // Clicks the positive button of the latest alert dialog, the privacy policy in these
        // tests, and then runs the tasks that the click queued.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    /** The next activity the app started (any but a permission request when type is null), skipping others. */
    private Intent started(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(host.app).getNextStartedActivity()) != null) {
            // Explicit intents are matched by component class name and implicit ones, such as the
            // share intent, by their action; each intent that does not match is consumed and lost.
            String name = intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
            if (type == null ? !name.endsWith("REQUEST_PERMISSIONS") : type.getName().equals(name)) {
                return intent;
            }
        }
        return null;
    }

    private static Dialog dialog(Class<? extends Dialog> type, String button) {
        // Returns the first shown dialog of the given type that is still showing and holds a
        // button with this label, or null.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing() && find(dialog.getWindow().getDecorView(), Button.class, button) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The text the banner shows, or null when none was loaded. */
    private static String banner(MainActivity main) {
        // The first TextView inside the banner container holds the ad text.
        TextView text = find(main.findViewById(R.id.adBannerFixed), TextView.class, null);
        return text == null ? null : text.getText().toString();
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // Searches depth-first, checking a view before its children; text is compared only when
        // given, and then the type must be a TextView or a subclass such as Button or EditText.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> events() {
        List<String> events = new ArrayList<>();
        // Messages logged under the FirebaseAnalytics tag, in log order, stand for the analytics
        // events sent.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(item.msg);
        }
        return events;
    }
}
