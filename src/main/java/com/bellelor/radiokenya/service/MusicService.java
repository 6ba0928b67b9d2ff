/*
 * A bound and started Service that plays a station's stream through one shared MediaPlayer and
 * shows a media-style foreground notification. A client binds through LocalBinder and calls play.
 * Preparation runs asynchronously, and onPrepared then starts audio, shows the notification and
 * saves the station to PrefsStore. The notification's Play and Stop buttons send ACTION_PLAY and
 * ACTION_REMOVE to onStartCommand, which toggles pause and resume or releases the player. player
 * becomes null after release, onError or onDestroy, and play creates a new one when needed.
 */
package com.bellelor.radiokenya.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.bellelor.radiokenya.SplashActivity;
import com.nodemtech.radioperu.R;

import java.io.IOException;

import listener.StationListener;

import model.Station;

import app.radio2.PrefsStore;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class MusicService extends Service implements MediaPlayer.OnErrorListener
        , MediaPlayer.OnCompletionListener
        , MediaPlayer.OnPreparedListener
        , MediaPlayer.OnBufferingUpdateListener {

    /**
     * These three action strings are used both to build the notification PendingIntents and to
     * match commands in onStartCommand, so both uses must keep the same values.
     */
    private final String playAction = "ACTION_PLAY";
    private final String removeAction = "ACTION_REMOVE";
    private final String mainAction = "ACTION_MAIN";
    private final IBinder binder = new LocalBinder();
    /**
     * Shared by every playback method; it is null after release, onError or onDestroy, which is
     * why readers check it for null first.
     */
    private MediaPlayer player;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private PendingIntent contentIntent;
    private Notification notification;

    private int position = 0;
    /**
     * Called after a notification button toggles playback, so a bound screen can refresh its
     * controls.
     */
    private StationListener listener;
    /**
     * The current station, set by play and updateStation.
     */
    private Station station=null;

    public MusicService() {
    }

    public Station getStation() {
        return station;
    }

    public MediaPlayer getPlayer() {
        return this.player;
    }

    public boolean isPlaying() {
        // Reports false once the player has been released, so pause and the play toggle do not
        // touch a null player.
        if (player == null) return false;
        else return player.isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            position = player.getCurrentPosition();
        }
    }

    public void play(Station station, TextView textView) {
        this.station=station;
        // The station is stored before this check, so an entry with an empty URL still becomes
        // current even though nothing plays.
        if (TextUtils.isEmpty(station.streamUrl)) return;
        if (player == null) player = new MediaPlayer();
        // reset() returns the player to its idle state, and only then will setDataSource accept a
        // new URL, even when another station is still playing.
        player.reset();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            player.setDataSource(station.streamUrl);
            player.setOnBufferingUpdateListener(this);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setLooping(true);
            player.setVolume(100.0f, 100.0f);
            // This per-call listener takes the place of the service's own onError for this player.
            // Because it returns false, MediaPlayer then calls onCompletion, which here only logs.
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                        textView.setText("Stream Offline! Please try again later");
                    }
                    return false;
                }
            });
            // prepareAsync returns immediately; audio starts later in onPrepared, and failures
            // after this point arrive through the error listener above.
            player.prepareAsync();
        } catch (IllegalArgumentException | SecurityException
                | IllegalStateException | IOException e) {
            // Only failures during synchronous setup, such as a URL that setDataSource rejects,
            // reach this catch and show the offline text.
            e.printStackTrace();
            textView.setText("Stream Offline! Please try again later");
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent is the share of the stream buffered so far, from 0 to 100. It is passed on
        // unchanged to the client's listener, if one is set.
        Log.v("MusicUtil", "Buffering" + percent);
        if (bufferingListener != null)
            bufferingListener.onBufferingUpdate(mp, percent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.v("MusicUtil", "OnCompletion");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A player exists from the start, so resume and isPlaying work before the first call to
        // play.
        player = new MediaPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            try {
                player.reset();
                player.release();
            } finally {
                player = null;
            }
        }

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (player != null) {
            try {
                player.stop();
                player.release();
            } finally {
                player = null;
            }
        }

        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Keeps the field pointing at the player that just finished preparing, and starts it
        // before the notification is shown.
        player = mp;
        player.start();

        if (station != null) {
            showNotification(station);
            // Saving the station lets a later Play tap rebuild the notification from PrefsStore
            // without needing a client.
            new PrefsStore(this).setStation(station);
        }

        if (preparedListener != null) preparedListener.onPrepared(mp);

        Log.v("MusicUtil", "on Prepared isPlaying==" + isPlaying());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY can restart the service with a null intent, so a missing intent or action
        // is skipped.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(removeAction)) {
                // release() dereferences player, so it is called only while one exists;
                // stopForeground(true) also removes the notification.
                if (player != null)
                    release();
                stopForeground(true);

                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // A Service has no task of its own, so launching the home screen from here needs
                // FLAG_ACTIVITY_NEW_TASK.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);

            }

            if (intent.getAction().equals(playAction)) {
                if (isPlaying())
                    pause();
                else
                    resume();
                if (listener != null) listener.onPlayerUpdate();
                // The notification is rebuilt so its button icon follows the new isPlaying()
                // state, using the station last saved in PrefsStore.
                showNotification(new PrefsStore(this).getStation());
            }
        }
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    public void resume() {
        // start() continues from the paused position; if the player was released, nothing happens
        // until play creates a new one.
        if (player != null && player.isPlaying() == false) {
            player.start();
        }
    }

    public void setBufferingListener(
            MediaPlayer.OnBufferingUpdateListener bufferingListener) {
        this.bufferingListener = bufferingListener;
    }

    public void setPreparedListener(
            MediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setListener(StationListener listener) {
        this.listener = listener;
    }

    /**
     * The artwork is loaded with Glide, and the notification is built only in the callback, so
     * startForeground runs after the image loads or fails. All three PendingIntents use request
     * code 0, but they differ by component or action and do not collide. FLAG_UPDATE_CURRENT
     * refreshes their extras.
     */
    public void showNotification(Station station) {
        Log.v("NOTIFY","Boomba show notification");
        Intent notificationIntent = new Intent(this, SplashActivity.class);

        notificationIntent.setAction(mainAction);
        notificationIntent.putExtra("isFromNotification", 1);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        contentIntent = PendingIntent.getActivity(
                this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        Intent intentPlay = new Intent(this, MusicService.class);
        intentPlay.setAction(playAction);
        PendingIntent pendingIntentPlay = PendingIntent.getService(this, 0,
                intentPlay, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent intentRemove = new Intent(this, MusicService.class);
        intentRemove.setAction(removeAction);
        PendingIntent pendingIntentRemove = PendingIntent.getService(this, 0,
                intentRemove, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            CustomTarget target
                    = new CustomTarget() {

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }

                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    setArtwork((Bitmap) resource, transition);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    setArtwork(null, null);
                }

                // Builds the playback notification with the loaded artwork, or none when it fails to load, and moves the service to the foreground
                public void setArtwork(Bitmap artwork, Transition transition) {
                    // Inside this builder, station is the method parameter, not the field. The
                    // button icon is read from isPlaying() at build time, and ""+ turns a null
                    // name or description into the text "null".
                    final NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(getApplicationContext(), "default")
                                    .setSmallIcon(R.mipmap.radio_icon)
                                    .setOngoing(true)
                                    .setColor(getResources().getColor(R.color.colorPrimary))
                                    .setColorized(true)
                                    .setContentTitle(""+station.name)
                                    .setContentText(""+station.description)
                                    .addAction(isPlaying()?R.drawable.ic_notify_pause_small:R.drawable.ic_notify_play_small, "Play", pendingIntentPlay)
                                    .addAction(R.drawable.ic_stop_small, "Stop", pendingIntentRemove)
                                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1))
                                    .setLargeIcon(artwork)
                                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                    .setContentIntent(contentIntent);

                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // IMPORTANCE_LOW lets the ongoing stream notification appear without
                        // sound, under the channel id "default".
                        NotificationChannel notificationChannel = new NotificationChannel("default", getString(R.string.app_name) + " Live Stream", NotificationManager.IMPORTANCE_LOW);

                        mNotificationManager.createNotificationChannel(notificationChannel);
                    }

                    notification = builder.build();

                    // Each call uses the same id for its API level, 2 on O and later and 1 before,
                    // so a rebuilt notification replaces the one already shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForeground(2, notification);
                    } else {
                        startForeground(1, notification);
                    }
                }

            };

            com.bumptech.glide.Glide
                    .with(this)
                    .asBitmap()
                    .load(station.imageUrl)
                    .into(target);

    }

    /**
     * Changes the current station and its notification without touching playback.
     */
    public void updateStation(Station station) {
        this.station = station;
        showNotification(station);
    }

    public void release() {
        // Precondition: player must be non-null. Afterwards isPlaying returns false, resume does
        // nothing, and play creates a new player.
        player.reset();
        player.release();
        player = null;
    }

    /**
     * For in-process binding, this hands clients the service instance itself.
     */
    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

}
