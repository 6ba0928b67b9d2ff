/*
 * Drives the app's main screen. A four-page pager is kept in step with a bottom navigation bar,
 * and a player bar shows the selected station. The screen also handles favourites, reminders, an
 * adaptive ad banner, consent and rating prompts, and audio recording. Playback goes through the
 * music service held by the application object. Once that service connects, this activity
 * registers itself as the service's buffering, prepared and station listener, and the service's
 * callbacks redraw the bar through updatePlayer. Most handlers read currentStation, which falls
 * back to the station saved in preferences when it is null. After a player is prepared, a Handler
 * keeps posting progressUpdater to move the seek bar.
 */
package com.bellelor.radiokenya;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bellelor.radiokenya.service.MusicService;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nodemtech.radioperu.R;

import eu.gsottbauer.equalizerview.EqualizerView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.radio.RadioPagerAdapter;
import consent.ConsentInformation;
import consent.ConsentRequestParameters;
import consent.ConsentUtils;
import consent.FormError;
import listener.StationListener;
import model.Reminder;
import model.Station;
import rating.RatingDialog;
import app.radio2.PrefsStore;
import app.radio2.SerialUtils;
import app.radio2.TimeUtils;

/**
 * Acts as its own listener for station callbacks and media player events, so the service can push
 * playback state straight into these views.
 */
public class MainActivity extends AppCompatActivity implements StationListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener {

     private BottomNavigationView bottomNav;
     private TextView stationNameText;
     private TextView metaText;

     private ConsentInformation consentInfo;
     /**
      * Station the player bar shows. It is set by selection, by onResume from the service, or by
      * fallbacks to the saved station, and it is saved to preferences in onDestroy.
      */
     private Station currentStation;
     /**
      * Created with the activity, so progressUpdater runs on the thread that built it and can
      * touch the views directly.
      */
     private final Handler handler = new Handler();
     private TextView maxTimeText;
     private TextView progressTimeText;
     private SeekBar seekBar;
     private ImageView playButton;
     private ImageView recordButton;
     private EqualizerView equalizerView;

     private LinearLayout playerLayout;
     private LinearLayout progressTimerLayout;
     private Chronometer recordChronometer;

     private ViewPager viewPager;
     private ImageView favButton;

     private ImageView albumArt;

     String logTag = "Main-Activity";
     private GlobalApplication globalApp;
     private RadioPagerAdapter pagerAdapter;


    /**
     * Live only between a successful startRecording and stopRecording. It is null at any other
     * time, including after a failed start.
     */
    private MediaRecorder recorder = null;
    /**
     * UI-level recording state read by the record button. Callers set it before startRecording,
     * which clears it again if recording cannot start.
     */
    private boolean recording = false;

    /**
     * Returns true only when notification permission is already held. On false, a system prompt
     * with request code 2 has been started, and onRequestPermissionsResult has no branch for that
     * code.
     */
    private boolean requestNotificationPermission(){
        int PERMISSION_REQUEST_CODE = 2;
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                Log.v("POST_NOTIFICATIONS","Permission is granted");
                return true;
            } else {

                Log.v("POST_NOTIFICATIONS","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation

            Log.v("POST_NOTIFICATIONS","Permission is granted");
            return true;
        }
    }

    /**
     * Same check for RECORD_AUDIO with request code 1. A false result means the start of recording
     * is deferred to onRequestPermissionsResult case 1, which repeats the record button's start
     * steps.
     */
    private boolean requestRecordPermission() {

        int PERMISSION_REQUEST_CODE = 1;
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("StoragePermission","Permission is granted");
                return true;
            } else {

                Log.v("StoragePermission","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_CODE);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation

            Log.v("StoragePermission","Permission is granted");
            return true;
        }

    }


    /**
     * Runs when the consent form flow ends. It logs any form error, then switches the ads
     * preference off when consent does not allow ad requests. The banner code reads that
     * preference both before creating the AdView and again inside its layout listener.
     */
    private void handleConsentResult(FormError formError) {
        if (formError != null) {
            Log.w(
                    logTag,
                    String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        }


        if (!consentInfo.canRequestAds()) {
            globalApp.prefsStore.setAdsEnabled(false);
        }
    }

    /**
     * Success callback of the consent info refresh, so the form is considered only once fresh
     * consent status is known. ConsentUtils decides whether it is actually shown.
     */
    private void showConsentForm() {
        ConsentUtils.showConsentFormIfRequired(
                MainActivity.this, formError -> handleConsentResult(formError));
    }

    /**
     * Failure callback of the consent info refresh. It only logs, so the ads preference keeps its
     * previous value.
     */
    private void logConsentError(FormError error) {
        Log.w(logTag, String.format("%s: %s", error.getErrorCode(), error.getMessage()));

    }

     /**
      * Keeps the bottom bar in step with swipes. Pages 0 to 3 map to explore, favourites,
      * recordings and reminders. Selecting the item also runs the navigation listener in onCreate,
      * which points the pager back at the matching page.
      */
     private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                bottomNav.setSelectedItemId(R.id.nav_explore);
            }
            if (position == 1) {
                bottomNav.setSelectedItemId(R.id.nav_favs);
            }
            if (position == 2) {
                bottomNav.setSelectedItemId(R.id.nav_recordings);
            }
            if (position == 3) {
                bottomNav.setSelectedItemId(R.id.nav_reminders);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Only dispatches. The recording flag, chronometer and icons are handled by the callers around
     * this call.
     */
    private void setRecording(boolean toRecord) {
        if (toRecord) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    /**
     * Last value picked in the rating dialog, kept so a later feedback event can carry it.
     */
    float rating = 0;

    /**
     * The dialog is built on every launch but shown only when the session count is a multiple of
     * three and the app is not yet rated. For example, sessions 3, 6 and 9 show it, while 4 and 5
     * do not. Both listeners log the same APP_RATE event name.
     */
    private void showRatingDialog() {

        RatingDialog ratingDialog = new RatingDialog.Builder(this)
                .setDefaultRating(2)
                .setDescription("Do you enjoy using " + getString(R.string.app_name) + "? Please take a moment and rate us. " +
                        "Thank you for your support. ")
                .setFeedbackTitle("Send us Feedback")
                .setFeedbackHint("Tell us where we can improve").setSubmitText("Submit").setCancelText("Cancel")

                .setRatingListener(new RatingDialog.Builder.OnRatingListener() {
                    @Override
                    public void onRatingSelected(float value, boolean tooStore) {
                        rating = value;


                        // Only the store-redirect path is logged here. Any other path is logged by
                        // the feedback listener if the user sends feedback.
                        if (tooStore) {
                            Bundle bundle = new Bundle();
                            bundle.putString("message", "Redirected to PlayStore");
                            bundle.putFloat("rating", rating);
                            globalApp.analytics.logEvent("APP_RATE", bundle);
                        }

                        // Marks the app rated for any selected value, so one rating stops the
                        // prompt on all later sessions.
                        globalApp.prefsStore.setRated();
                    }
                }).setFeedbackListener(new RatingDialog.Builder.OnFeedbackListener() {
                    @Override
                    public void onFeedbackSubmitted(String feedback) {
                        Bundle bundle = new Bundle();
                        bundle.putString("message", feedback + "");
                        bundle.putFloat("rating", rating);
                        globalApp.analytics.logEvent("APP_RATE", bundle);
                    }
                })
                .create();


        if (globalApp.prefsStore.getSessionCount() % 3 == 0 && !globalApp.prefsStore.hasRated()) {
            ratingDialog.show();
        }


    }

    /**
     * Reposts itself every 100 ms while the service has a player. When the player is gone, it
     * resets the play icon and equalizer and returns without reposting, which ends the loop.
     * onPrepared restarts it and onDestroy removes it.
     */
    private final Runnable progressUpdater = new Runnable() {
        public void run() {

            if (globalApp.musicService.getPlayer() == null && playButton != null) {
                playButton.setImageResource(R.drawable.ic_play);
                equalizerView.stopBars();
                return;
            }
            long secondsTotal = globalApp.musicService.getPlayer().getDuration();
            long secondsPlayed = globalApp.musicService.getPlayer().getCurrentPosition();

            maxTimeText.setText(TimeUtils.formatTime(secondsTotal) + "");
            progressTimeText.setText(TimeUtils.formatTime(secondsPlayed) + "");
            // The seek bar maximum is set to 100 in onPrepared, so this percentage maps straight
            // onto it. Because percent is an int, the check below catches zero or negative values
            // and forces the label to 00:00.
            int percent = TimeUtils.percentage(secondsPlayed, secondsTotal);
            if (percent < 0.01) {
                progressTimeText.setText("00:00");
            }
            seekBar.setProgress(percent);
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Matches by stream URL, not by name. Saved favourites without a URL are skipped, and a
     * station whose own URL is null never matches. Removal in the favourite button goes by name
     * instead.
     */
    public boolean isFavourite(Station s) {

        for (Station station : globalApp.prefsStore.getFavourites()) {

            if (station.streamUrl == null) {
                continue;
            }
            if (station.streamUrl.equals(s.streamUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the stored reminder list. Reminders for other stations are kept, and for the same
     * station name only those that still have at least one day survive. For example, with stored A
     * with no days, A with one day, and B with no days, removing a reminder for A leaves A with
     * one day and B. The result is serialized and committed synchronously; on a serialization
     * error nothing is written.
     */
    public void removeReminder(Reminder reminder) {
        ArrayList<Reminder> reminders = globalApp.prefsStore.getReminders();
        ArrayList<Reminder> reminderList = new ArrayList<>();

        for (Reminder saved : reminders) {

            if (saved.stationName.equals(reminder.stationName)) {
                if (!(saved.days.size() == 0)) {
                    reminderList.add(saved);
                }
            } else {
                reminderList.add(saved);
            }
        }
        try {
            getSharedPreferences("PREFS", MODE_PRIVATE).edit().putString("reminder", SerialUtils.serialize(reminderList)).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands a plain-text message with the app name and a store link built from the package name to
     * the system share chooser.
     */
    public void shareApp() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, "I'm Listening to Kenyan Radio on " +
                getString(R.string.app_name) + " App: https://galaxystore.samsung.com/detail/" + getPackageName() + " Check it out, its Free!");
        i.setType("text/plain");
        startActivity(i);
    }

    /**
     * The dialog is not cancelable, so the user must pick a button. Accepting clears the first-run
     * flag so onCreate stops showing it. Rejecting only finishes the activity, so the dialog
     * appears again on the next launch.
     */
    public void showPrivacyPolicy() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Privacy Policy");
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.privacy_policy));
        builder.setPositiveButton("Accept & Continue", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                globalApp.prefsStore.setFirstRun(false);
            }
        });
        builder.setNegativeButton("Reject & Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                finish();
            }
        });
        builder.show();
    }

    private boolean bannerLaidOut = false; // load the banner only on the first layout pass

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestNotificationPermission();
        // The application object owns the music service, preferences and analytics used by nearly
        // every handler below.
        globalApp = (GlobalApplication) getApplication();
        // Runs once the service is available. A launch carrying the show extra comes with a
        // serialized Reminder: its station starts playing and the reminder is removed. Otherwise
        // the saved station is drawn.
        globalApp.setServiceListener(new GlobalApplication.MusicServiceListener() {
            @Override
            public void onMusicServiceConnected(MusicService service) {

                service.setBufferingListener(MainActivity.this);
                service.setPreparedListener(MainActivity.this);
                service.setListener(MainActivity.this);
                if (getIntent().hasExtra("show")) {
                    try {
                        Reminder reminder = (Reminder) SerialUtils.deserialize(getIntent().getStringExtra("show"));
                        Station s = reminder.station;
                        if (s != null) {
                            onStationSelected(s);
                        }
                        // Runs even when the reminder has no station, so the stored list is still
                        // pruned.
                        removeReminder(reminder);
                    } catch (IOException | ClassNotFoundException e) {
                        e.printStackTrace();
                    }


                } else {
                    updatePlayer(globalApp.prefsStore.getStation());
                }

            }
        });
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ViewGroup adContainer = findViewById(R.id.adBannerFixed);

        // Ads are off once consent handling has cleared this preference. The check is repeated in
        // the layout listener because consent may finish after this point.
        if (globalApp.prefsStore.isAdsEnabled()) {

            final AdView adView = new AdView(MainActivity.this);
            adView.setAdUnitId(getString(R.string.admob_production_banner_id));
            if (adContainer != null) {
                adContainer.addView(adView);
                ViewTreeObserver observer = adContainer.getViewTreeObserver();
                // An adaptive banner size needs the container's laid-out width, so sizing and
                // loading wait for a global layout pass. bannerLaidOut stops later passes from
                // loading again, while the listener itself stays registered.
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!bannerLaidOut && globalApp.prefsStore.isAdsEnabled()) {
                            bannerLaidOut = true;

                            Bundle extras = new Bundle();
                            // Network extra asking for a collapsible banner anchored at the
                            // bottom.
                            extras.putString("collapsible", "bottom");


                            Display display = getWindowManager().getDefaultDisplay();
                            DisplayMetrics outMetrics = new DisplayMetrics();
                            display.getMetrics(outMetrics);

                            float density = outMetrics.density;

                            // Converts pixels to density-independent width. For example, a 1080 px
                            // container at density 2.75 gives 392 after truncation. A container
                            // not yet measured reports 0 and falls back to the full screen width.
                            float adWidthPixels = adContainer.getWidth();

                            if (adWidthPixels == 0) {
                                adWidthPixels = outMetrics.widthPixels;
                            }

                            int adWidth = (int) (adWidthPixels / density);

                            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(MainActivity.this, adWidth);


                            adView.setAdSize(adSize);

                            AdRequest adRequest = new AdRequest.Builder()
                                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                    .build();
                            adView.loadAd(adRequest);


                        }
                    }
                });


            }

        }


        // The consent refresh is asynchronous. Its callbacks run showConsentForm or
        // logConsentError later, after the rest of onCreate has finished.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();

        consentInfo = ConsentUtils.getConsentInformation(this);
        consentInfo.requestConsentInfoUpdate(
                this,
                params,
                this::showConsentForm,
                this::logConsentError);


        // Started as a started service, so it is not tied to this activity's lifetime.
        // globalApp.musicService can still be null for the rest of onCreate.
        Intent startServiceIntent = new Intent();
        startServiceIntent.setClass(this, MusicService.class);
        startService(startServiceIntent);
        // Saved station read once here. The click handlers below fall back to this captured value
        // whenever currentStation is still null.
        final Station station = globalApp.prefsStore.getStation();

        equalizerView = findViewById(R.id.equalizer);
        equalizerView.stopBars();

        viewPager = findViewById(R.id.container);

        bottomNav = findViewById(R.id.bottomNav);
        viewPager.addOnPageChangeListener(onPageChangeListener);

        // Taps move the pager to the matching page. Every branch returns false, and the explicit
        // setChecked call marks the tapped item. Explore also refreshes the adapter and then falls
        // through to page 0, as does any unknown id.
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                menuItem.setChecked(true);
                switch (menuItem.getItemId()) {
                    case R.id.nav_explore:
                        viewPager.getAdapter().notifyDataSetChanged();
                        break;
                    case R.id.nav_favs:
                        viewPager.setCurrentItem(1);
                        return false;
                    case R.id.nav_recordings:
                        viewPager.setCurrentItem(2);
                        return false;
                    case R.id.nav_reminders:
                        viewPager.setCurrentItem(3);
                        return false;

                }
                viewPager.setCurrentItem(0);
                return false;
            }
        });


        // Create an adapter that knows which fragment should be shown on each page
        pagerAdapter = new RadioPagerAdapter(getSupportFragmentManager(), this);

        // Set the adapter onto the view pager
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the visible page alive.
        viewPager.setOffscreenPageLimit(1);

        //Player
        maxTimeText = findViewById(R.id.txt_max_2);
        progressTimeText = findViewById(R.id.txt_progress);
        seekBar = findViewById(R.id.seekBar);
        playerLayout = findViewById(R.id.player);
        progressTimerLayout = findViewById(R.id.lyProgressTimer);
        stationNameText = findViewById(R.id.txtStationName);

        metaText = findViewById(R.id.txtMeta);

        favButton = findViewById(R.id.btnFav);

        albumArt = findViewById(R.id.albumArt);
        // Tapping the artwork replays the current station, or the saved one. Nothing happens until
        // the service is available.
        albumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (currentStation == null) {
                    currentStation = station;
                }
                if (globalApp.musicService != null) {
                    globalApp.musicService.play(currentStation, metaText);
                    metaText.setText("Loading...");
                }
            }
        });


        //-Button
        playButton = findViewById(R.id.btnPlay);

        //-Recording
        recordChronometer = findViewById(R.id.txtRecord);
        recordChronometer.setVisibility(View.GONE);

        recordButton = findViewById(R.id.btnRecord);
        // While recording a named station, a tap asks whether to stop and save. Otherwise a tap
        // starts recording once the permission is held. When a permission prompt is needed
        // instead, the start happens in onRequestPermissionsResult.
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (recording && currentStation.name != null) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                    alertDialog.setMessage("Stop Recoding " + currentStation.name + " and Save File.");
                    alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Stops and releases the recorder, which finalises the file named in
                            // startRecording.
                            setRecording(false);
                            recording = false;
                            metaText.setText(currentStation.caption == null ? "" : currentStation.caption);
                            recordChronometer.stop();
                            recordButton.setImageResource(R.drawable.ic_record);
                            recordChronometer.setVisibility(View.GONE);
                            Bundle bundle = new Bundle();
                            bundle.putString("station_name", currentStation.name);
                            globalApp.analytics.logEvent("ACTION_SAVE_RECORDING", bundle);
                            Toast.makeText(MainActivity.this, "Recording Saved :)", Toast.LENGTH_LONG).show();
                        }
                    });
                    alertDialog.setNegativeButton("Keep Recording", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }

                    });
                    alertDialog.show();

                } else {
                    if (currentStation == null) {
                        currentStation = station;
                    }

                    if (requestRecordPermission()) {

                        if (currentStation.name == null) {
                            Toast.makeText(getApplicationContext(), "Please choose a station to record!", Toast.LENGTH_SHORT).show();
                        } else {
                            // Stations flagged as recordings are not recorded again;
                            // onStationSelected also hides this button for them.
                            if (!currentStation.recording) {


                                metaText.setText("Recording...");
                                recording = true;
                                setRecording(true);
                                recordButton.setImageResource(R.drawable.ic_stop_recording);

                                recordChronometer.setVisibility(View.VISIBLE);
                                recordChronometer.setBase(SystemClock.elapsedRealtime());
                                recordChronometer.start();

                                Bundle bundle = new Bundle();
                                bundle.putString("station_name", currentStation.name);
                                globalApp.analytics.logEvent("ACTION_RECORD_RADIO", bundle);

                            }
                        }
                    }

                }

            }
        });

        // The starting icon reflects the service state at creation time; a service that is not yet
        // available shows play.
        playButton.setImageResource(globalApp.musicService != null && globalApp.musicService.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
        // Pausing stops the equalizer. Resuming reuses the existing player. When no station is
        // selected or the service has no player, the player is rebuilt through the service's
        // onCreate and the current or saved station is played. Whenever the service exists, the
        // station is then passed to updateStation.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (globalApp.musicService == null) return;

                if (globalApp.musicService.isPlaying()) {
                    globalApp.musicService.pause();
                    playButton.setImageResource(R.drawable.ic_play);
                    metaText.setText("paused");
                    equalizerView.stopBars();
                } else {
                    if (currentStation == null || globalApp.musicService.getPlayer() == null) {
                        if (globalApp.musicService.getPlayer() == null) {
                            globalApp.musicService.onCreate();
                        }
                        metaText.setText("Loading...");
                        globalApp.musicService.play(currentStation != null ? currentStation : station, metaText);

                    } else {
                        globalApp.musicService.resume();
                        metaText.setText("Now playing");
                        equalizerView.animateBars();
                    }
                    playButton.setImageResource(R.drawable.ic_pause);
                }
                globalApp.musicService.updateStation(currentStation != null ? currentStation : station);
            }
        });

        globalApp.prefsStore.getFavourites();

        // Toggles the favourite state of the current station, or of the saved one when nothing is
        // selected. The button is tinted red when added and grey when removed. Adding stores the
        // station object, while removing goes by name.
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentStation == null) {
                    currentStation = globalApp.prefsStore.getStation();

                }


                if (!isFavourite(currentStation)) {
                    globalApp.prefsStore.addFavourite(currentStation);
                    ((ImageView) v).setColorFilter(getResources().getColor(R.color.colorRedLove), android.graphics.PorterDuff.Mode.SRC_IN);
                    Bundle bundle = new Bundle();
                    bundle.putString("station_name", currentStation.name);
                    globalApp.analytics.logEvent("ACTION_ADD_FAV", bundle);
                    Toast.makeText(MainActivity.this, "Added to favourites", Toast.LENGTH_SHORT).show();
                } else {

                    globalApp.prefsStore.removeFavourite(currentStation.name);
                    ((ImageView) v).setColorFilter(getResources().getColor(R.color.colorGrey), android.graphics.PorterDuff.Mode.SRC_IN);
                    Bundle bundle = new Bundle();
                    bundle.putString("station_name", currentStation.name);

                    globalApp.analytics.logEvent("ACTION_REMOVE_FAV", bundle);
                    Toast.makeText(MainActivity.this, "Removed from favourites", Toast.LENGTH_SHORT).show();
                }
                // Refreshes the pages so the favourites list reflects the change. Selecting
                // explore then runs the navigation listener, which refreshes again and shows page
                // 0.
                viewPager.getAdapter().notifyDataSetChanged();
                bottomNav.setSelectedItemId(R.id.nav_explore);

            }
        });

        showRatingDialog();
        // If the service is not available yet, updatePlayer only fills the bar views. The service
        // listener redraws it after connection unless a reminder launch is being handled.
        updatePlayer(station);
        if (globalApp.prefsStore.isFirstRun()) {
            showPrivacyPolicy();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Saves the shown station so the next onCreate restores it. The pending progress updates are
     * removed because the runnable touches this activity's views.
     */
    @Override
    protected void onDestroy() {
        if (currentStation != null) {
            PrefsStore prefsStore = new PrefsStore(this);
            prefsStore.setStation(currentStation);
        }
        handler.removeCallbacks(progressUpdater);

        super.onDestroy();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share and About are handled here; any other item goes to the default handling.
        int id = item.getItemId();

        if (id == R.id.action_share) {
            shareApp();
            return true;
        } else if (id == R.id.action_about) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();

        // After the notification's Stop the player is gone: leaving the app doesn't start it again.
        if (globalApp.musicService == null || globalApp.musicService.getPlayer() != null) updatePlayer(currentStation);


    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    /**
     * Resets the seek bar to a 0 to 100 range for the percentage updates. Pending progressUpdater
     * posts are removed before the new post, so only one update loop runs.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        seekBar.setProgress(0);
        seekBar.setMax(100);
        metaText.setText("Now Playing...");
        playButton.setImageResource(R.drawable.ic_pause);
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, 100);
        equalizerView.animateBars();
    }

    /**
     * Handles only code 1, the record audio request. A grant repeats the record button's start
     * steps, falling back to the saved station. A denial or an empty result only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Toast toast;

        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Recording Permission", "accepted");
                    if (currentStation == null) {
                        currentStation = globalApp.prefsStore.getStation();

                    }
                    if (currentStation.name == null) {
                        toast = Toast.makeText(getApplicationContext(), "Please choose a station to record!", Toast.LENGTH_SHORT);
                        toast.show();

                    } else {
                        if (!currentStation.recording) {
                            metaText.setText("Recording...");
                            recording = true;
                            setRecording(true);
                            recordButton.setImageResource(R.drawable.ic_stop_recording);

                            recordChronometer.setVisibility(View.VISIBLE);
                            recordChronometer.setBase(SystemClock.elapsedRealtime());
                            recordChronometer.start();

                            Bundle bundle = new Bundle();
                            bundle.putString("station_name", currentStation.name);
                            globalApp.analytics.logEvent("ACTION_RECORD_RADIO", bundle);

                        }
                    }

                } else {
                    toast = Toast.makeText(this, "Need Write access to save recordings offline", Toast.LENGTH_LONG);
                    toast.show();
                }
                return;
            }

        }

    }

    /**
     * Takes the station from the service. This sets currentStation to null when the service has
     * none, and the bar is redrawn only for a non-null station.
     */
    @Override
    protected void onResume() {

        super.onResume();

        if (globalApp.musicService != null) {
            Station station = globalApp.musicService.getStation();
            currentStation = station;
            if (currentStation != null) {
                updatePlayer(currentStation);
            }
        }
    }

    /**
     * Called when a page picks a station. The bar fades in from transparent. Recordings hide the
     * record and favourite buttons and show the progress timers. The pause icon is set before
     * playback begins, and onPrepared confirms it once the player is ready.
     */
    @Override
    public void onStationSelected(Station station) {
        currentStation = station;
        playerLayout.setVisibility(View.VISIBLE);
        playerLayout.setAlpha(0f);
        playerLayout.animate().translationY(0f).alpha(1f);

        if (stationNameText != null) {
            stationNameText.setText(station.name);
        }


        metaText.setText("Loading...");
        // The literal Recording in imageUrl marks a recording: such stations get the recordings
        // illustration, and any other non-null URL is loaded with Glide.
        if (station.imageUrl != null && !station.imageUrl.equals("Recording")) {
            Glide.with(this).load(station.imageUrl).into(albumArt);

        } else if ("Recording".equals(station.imageUrl)) {
            albumArt.setImageResource(R.drawable.ill_recordings_empty);

        }
        if (station.recording) {
            albumArt.setPadding(5, 5, 5, 5);
            albumArt.setImageResource(R.drawable.ill_recordings_empty);
            recordButton.setVisibility(View.GONE);
            favButton.setVisibility(View.GONE);
            progressTimerLayout.setVisibility(View.VISIBLE);
        } else {
            progressTimerLayout.setVisibility(View.GONE);
            recordButton.setVisibility(View.VISIBLE);
            favButton.setVisibility(View.VISIBLE);
        }


        playButton.setImageResource(R.drawable.ic_pause);


        if (globalApp.musicService != null) {
            globalApp.musicService.play(station, metaText);
        }

        Bundle bundle = new Bundle();
        bundle.putString("station_name", station.name);

        globalApp.analytics.logEvent("ACTION_PLAY_RADIO", bundle);
    }

    /**
     * Works in two halves. First it matches the controls to the service's player state; when the
     * service exists but has no player, it rebuilds the player and plays the station. Then it
     * draws the bar: a null station hides the bar. Otherwise an empty URL shows the radio
     * placeholder, the Recording marker shows the illustration, and any other URL is loaded with
     * Glide. A null URL leaves the current image.
     */
    private void updatePlayer(Station station) {

        // Skips all view work once the activity is finishing, since service callbacks can still
        // arrive then.
        if (isFinishing()) {
            return;
        }

        if (globalApp.musicService != null) {
            if (globalApp.musicService.getPlayer() != null) {
                MediaPlayer player = globalApp.musicService.getPlayer();

                if (player.isPlaying()) {
                    playButton.setImageResource(R.drawable.ic_pause);
                    equalizerView.animateBars();
                    metaText.setText("Now playing ");
                } else {
                    playButton.setImageResource(R.drawable.ic_play);
                    equalizerView.stopBars();
                    metaText.setText("Loading...");

                }
            } else {
                globalApp.musicService.onCreate();
                globalApp.musicService.play(station, metaText);
                metaText.setText("Loading...");

            }
        }

        if (station == null) {
            playerLayout.setVisibility(View.GONE);

        } else {
            if (station.recording) {
                progressTimerLayout.setVisibility(View.VISIBLE);
            } else {
                progressTimerLayout.setVisibility(View.GONE);
            }
            playerLayout.setVisibility(View.VISIBLE);
            if (station.imageUrl != null) {
                if (station.imageUrl.isEmpty()) {
                    albumArt.setImageResource(R.drawable.ic_radio_outline);
                } else if (!station.imageUrl.equals("Recording")){
                    Glide.with(this).load(station.imageUrl).into(albumArt);
                } else {
                    albumArt.setImageResource(R.drawable.ill_recordings_empty);
                }
            }
            stationNameText.setText(station.name == null ? "" : station.name);
            if (isFavourite(station)) {
                favButton.setColorFilter(getResources().getColor(R.color.colorRedLove), android.graphics.PorterDuff.Mode.SRC_IN);
            } else {
                favButton.setColorFilter(getResources().getColor(R.color.colorGrey), android.graphics.PorterDuff.Mode.SRC_IN);
            }
        }

    }

    /**
     * Service callback; redraws the bar for the station this activity holds.
     */
    @Override
    public void onPlayerUpdate() {
        updatePlayer(currentStation);
    }

    /**
     * Service callback after playback ends. It stops the service's player and hides the bar.
     */
    @Override
    public void onPlaybackStopped() {
        if (globalApp.musicService != null) {
            globalApp.musicService.getPlayer().stop();
        }
        if (playerLayout != null) {
            playerLayout.setVisibility(View.GONE);

        }

    }


    /**
     * Records from the microphone, not from the stream, into a new file in the external cache
     * directory. A nameless current station is replaced by the saved one first. With no external
     * cache directory, the recording flag is cleared and nothing starts.
     */
    private void startRecording() {

        if (currentStation.name == null) {
            currentStation = globalApp.prefsStore.getStation();
        }

        if (this.getExternalCacheDir() == null) {
            recording = false;
            return;
        }
        String ts = new SimpleDateFormat("yyyy_MM_dd_HHmmss").format(new Date());
        // Builds the file name. Characters that are neither word nor whitespace are removed and
        // the ends trimmed, so a station called Radio One (FM)! becomes Radio One FM. The file
        // becomes that name, a dash, a timestamp in the pattern year_month_day_hourminutesecond,
        // and .3gp.
        String s_name = currentStation.name.replaceAll("[^\\w\\s]", "").trim();
        String currentFile = this.getExternalCacheDir().getAbsolutePath() + "/" + s_name + "-" + ts + ".3gp";
        recorder = new MediaRecorder();
        // MediaRecorder requires this order: audio source, then output format, then output file
        // and encoder, then prepare and start. Out of order, it throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(currentFile);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {

            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e("Record-Audio", "prepare() failed! :: " + e.getMessage());
            e.printStackTrace();
            recorder.release();
            recorder = null;
            recording = false;

        }


    }

    /**
     * Stops and releases a live recorder. When no recorder exists, because recording never started
     * or failed, nothing is done.
     */
    private void stopRecording() {

        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }


    }

     /**
      * Logs every buffering update. Only a fully buffered stream at 100 percent changes the label.
      */
     @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
         Log.v("MusicUtil","Buffering Main"+percent);
        if(percent == 100){
            metaText.setText("Now Playing|");
        }
    }

}
