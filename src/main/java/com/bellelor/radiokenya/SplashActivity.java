/*
 * Shows the splash layout in portrait and then, after three seconds, asks the application to open
 * the main screen. It does not do so while an app open ad is showing. openMainActivity acts only
 * while the current activity is a SplashActivity.
 */
package com.bellelor.radiokenya;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.appcompat.app.AppCompatActivity;

import com.nodemtech.radioperu.R;

import app.radio2.PrefsStore;

public class SplashActivity extends AppCompatActivity {
  private CountDownTimer splashTimer;

  private PrefsStore prefsStore;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    // Makes the volume keys adjust the music stream while this screen is shown.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    setContentView(R.layout.activity_splash);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    prefsStore = new PrefsStore(this);

    // Splash screen timer
    splashTimer = new CountDownTimer(3000, 1000) {
      public void onTick(long millisUntilFinished) {

      }

      // Runs once after 3000 ms; the null check covers the case where the ad manager has not been
      // created yet.
      public void onFinish() {
        // Go to the main activity unless an app open ad is showing.
        if (((GlobalApplication) getApplication()).appOpenAdManager != null && !((GlobalApplication) getApplication()).appOpenAdManager.isShowingAd) {
          ((GlobalApplication) getApplication()).openMainActivity();
        }
      }
    };
    splashTimer.start();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancelling stops onFinish from opening the main screen after this activity is gone.
    if (splashTimer != null) {
      splashTimer.cancel();
    }
  }

}
