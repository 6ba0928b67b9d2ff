/*
 * Serves as a JUnit rule. Before each test it takes the application and gives every MediaPlayer
 * source fixed media info. After each test it destroys the activities it launched and resets the
 * startup, Firebase, Glide and process-lifecycle singletons. Tests start the app through start,
 * which walks the splash on to MainActivity, and open further activities through launch. Both
 * record each controller so the cleanup can reach it.
 */
package com.bellelor.radiokenya;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part of running the app under Robolectric, as Android would: the startup
 * provider, media info for MediaPlayer, launching each activity that the app starts, and a fresh
 * process for the next test (Robolectric keeps static singletons between tests).
 */
public class AppHost extends ExternalResource {
    public final List<ActivityController<?>> activities = new ArrayList<>();
    public GlobalApplication app;

    @Override
    protected void before() {
        app = (GlobalApplication) RuntimeEnvironment.getApplication();
        // Every data source reports a duration of 125000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 0));
    }

    /** Serves these station documents (JSON, id to fields) as the Firestore collection. */
    public static void stations(String json) throws Exception {
        // Writes the JSON to RadioPE.json in a new temp directory and publishes that directory
        // through the firestore.dir system property.
        File dir = Files.createTempDirectory("firestore").toFile();
        Files.write(new File(dir, "RadioPE.json").toPath(), json.getBytes("UTF-8"));
        System.setProperty("firestore.dir", dir.getPath());
    }

    /** Launches the app from its launcher activity and returns MainActivity once the splash is left. */
    public MainActivity start() {
        return start(new Intent(app, SplashActivity.class));
    }

    public MainActivity start(Intent launch) {
        // Registers the androidx startup provider under the app's authority so its initializers
        // run before any activity, as a provider does on a device.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.nodemtech.radioperu.androidx-startup");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        activities.add(splash);
        idle();
        // If the splash has not started the next activity once queued tasks have run, it gets 3
        // seconds of simulated time to do so.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            idleFor(3000);
            next = shadowOf(app).getNextStartedActivity();
        }
        // The splash is paused before MainActivity is created and stopped only afterwards, the
        // order Android uses when one activity starts another.
        splash.pause();
        MainActivity main = launch(MainActivity.class, next);
        splash.stop().destroy();
        idle();
        return main;
    }

    /** Android's part of startActivity: creates, starts and resumes the activity. */
    public <T extends android.app.Activity> T launch(Class<T> type, Intent intent) {
        // setup creates, starts and resumes the activity and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        idle();
        return controller.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Override
    protected void after() {
        for (ActivityController<?> controller : activities) {
            // Skips controllers whose activity the test has already destroyed.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        FirebaseApp.clearInstancesForTest();
        Glide.tearDown();
        try {
            // Clearing the startup singleton lets the next test's provider run its initializers
            // again.
            Field initializer = AppInitializer.class.getDeclaredField("sInstance");
            initializer.setAccessible(true);
            initializer.set(null, null);
            // Counters, sent flags and registry go back to a never-started state, so the next test
            // sees the process lifecycle from its beginning.
            ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
            set(owner, "startedCounter", 0);
            set(owner, "resumedCounter", 0);
            set(owner, "pauseSent", true);
            set(owner, "stopSent", true);
            set(owner, "registry", new LifecycleRegistry(owner));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Looks up the field on the object's own class only, not on its superclasses.
     */
    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
