package com.bellelor.radiokenya;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.bellelor.radiokenya.service.MusicService;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nodemtech.radioperu.R;

import java.util.Date;

import app.radio2.PrefsStore;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.FirebaseApp;

/**
 * Application that binds the music service, manages app open ads and sets up Firebase.
 *
 */
public class GlobalApplication extends androidx.multidex.MultiDexApplication implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

  private String logTag = "GlobalApplication";
  protected PrefsStore prefsStore;
  public AppOpenAdManager appOpenAdManager;
  private Activity currentActivity;


  protected FirebaseFirestore firestore;
  protected FirebaseAnalytics analytics;
  protected FirebaseRemoteConfig remoteConfig;
    
  protected MusicService musicService;
  private boolean serviceBound = false;
  public MusicServiceListener serviceListener;

  public interface MusicServiceListener {
    void onMusicServiceConnected(MusicService service);
  }


  /**
   * The connection that will establish a connection between the service and other
   * android system components. This is usually done by overriding two methods so that
   * they can tell when a service is bound or unbound to the particular component.
   */
  private final ServiceConnection serviceConnection = new ServiceConnection() {
    /**
     * Called when a connection to the MusicService has been established, with
     * the IBinder of the communication channel to the service.
     *
     * @param className the name of the particular component bound.
     * @param service   the IBinder of the service. This is of type MusicService.LocalBinder.
     *                  It is used to access public methods in MusicService.
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      MusicService.LocalBinder binder = (MusicService.LocalBinder) service;
      musicService = binder.getService();
      if (serviceListener != null) {
        serviceListener.onMusicServiceConnected(musicService);
      }
    }

    /**
     * Called when a connection to the Service has been lost.
     *
     * @param componentName the name of the particular component bound.
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      musicService = null;
      serviceBound = false;
    }
  };

  void bindMusicService() {
    Intent intent = new Intent(this, MusicService.class);
    bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    serviceBound = true;
  }

  void unbindMusicService() {
    if (serviceBound) {
      unbindService(serviceConnection);
      serviceBound = false;
    }
  }

  public void openMainActivity() {
    if (currentActivity instanceof SplashActivity) {
      Intent intent = new Intent(getApplicationContext(), MainActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
      intent.putExtras(currentActivity.getIntent());
      startActivity(intent);

      currentActivity.finish();
    }
  }

  public void setServiceListener(MusicServiceListener serviceListener) {
    this.serviceListener = serviceListener;
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  public void movedToForeGround(LifecycleOwner sender) {
    appOpenAdManager.showAdIfAvailable(currentActivity, this::openMainActivity);
  }

  /**
   * Inner class for managing ads
   */
  public class AppOpenAdManager {

    private AppOpenAd appOpenAd = null;
    private boolean isLoading = false;
    public boolean isShowingAd = false;
    private long loadTime = 0;

    /**
     * Request an ad.
     */
    public void loadAd(Context context) {
      // Do not load ad if there is an unused ad or one is already loading.
      if (isLoading || isAdAvailable()) {
        return;
      }

      isLoading = true;
      AdRequest request = new AdRequest.Builder().build();
      String adUnitId = getString(R.string.admob_production_openapp_id);
      AppOpenAd.load(
              context, adUnitId, request,
              new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd ad) {
                  // Called when an app open ad has loaded.
                  Log.d("AppOpenAdManager", "Ad was loaded.");
                  appOpenAd = ad;
                  isLoading = false;
                  loadTime = (new Date()).getTime();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                  // Called when an app open ad has failed to load.
                  Log.d("AppOpenAdManager", loadAdError.getMessage());
                  isLoading = false;
                }
              });
    }


    /**
     * Check if ad exists and can be shown.
     */
    private boolean isAdAvailable() {
      return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4) && prefsStore.getSessionCount() > 2;
    }


    /**
     * Check if ad was loaded less than n hours ago.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
      long dateDifference = (new Date()).getTime() - loadTime;
      long numMilliSecondsPerHour = DateUtils.HOUR_IN_MILLIS;
      return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * Show the ad if one isn't already showing.
     */
    public void showAdIfAvailable(final Activity activity, AdDismissListener listener) {
      // If the app open ad is already showing, do not show the ad again.
      if (isShowingAd) {
        Log.d("AppOpenAdManager", "The app open ad is already showing.");
        return;
      }

      // If the app open ad is not available yet, load the ad, then invoke the callback.
      if (!isAdAvailable()) {
        Log.d("AppOpenAdManager", "The app open ad is not ready yet.");

        loadAd(activity);
        listener.onComplete();
        return;
      }

      appOpenAd.setFullScreenContentCallback(
              new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                  super.onAdClicked();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                  // Called when fullscreen content is dismissed.
                  // Set the reference to null so isAdAvailable() returns false.
                  Log.d("AppOpenAdManager", "Ad dismissed fullscreen content.");
                  appOpenAd = null;
                  isShowingAd = false;

                  loadAd(activity);
                  listener.onComplete();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                  // Called when fullscreen content failed to show.
                  // Set the reference to null so isAdAvailable() returns false.
                  Log.d("AppOpenAdManager", adError.getMessage());
                  appOpenAd = null;
                  isShowingAd = false;

                  loadAd(activity);
                  listener.onComplete();
                }

                @Override
                public void onAdImpression() {
                  super.onAdImpression();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                  // Called when fullscreen content is shown.
                  super.onAdShowedFullScreenContent();
                }
              });
      if (prefsStore.isAdsEnabled()) {
        isShowingAd = true;
        appOpenAd.show(activity);
      } else {
        listener.onComplete();
      }
    }

  }

  @Override
  public void onCreate() {
    super.onCreate();
    this.registerActivityLifecycleCallbacks(this);
    bindMusicService();

    prefsStore = new PrefsStore(this);
    FirebaseApp.initializeApp(this);
    remoteConfig = FirebaseRemoteConfig.getInstance();
    remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener() {
      @Override
      public void onComplete(Task task) {
        if (task.isSuccessful()) {
          boolean updated = (Boolean) task.getResult();
          Log.d(logTag, "Config params updated: " + updated);
          applyAdsConfig();
        }
      }
    });
    remoteConfig.addOnConfigUpdateListener(new com.google.firebase.remoteconfig.ConfigUpdateListener() {
                     @Override
                     public void onError(com.google.firebase.remoteconfig.FirebaseRemoteConfigException error) {
                       Log.w(logTag, "Config update error with code: " + error.getCode(), error);
                     }

                     @Override
                     public void onUpdate(com.google.firebase.remoteconfig.ConfigUpdate configUpdate) {
                       Log.d(logTag, "Updated keys: " + configUpdate.getUpdatedKeys());
                       remoteConfig.activate().addOnCompleteListener(new OnCompleteListener() {
                         @Override
                         public void onComplete(Task task) {
                           applyAdsConfig();
                         }
                       });
                     }
                   }
    );

    // Initialize the Google Mobile Ads SDK when ads are enabled.
    if (prefsStore.isAdsEnabled()) {
      MobileAds.initialize(this, new OnInitializationCompleteListener() {
        @Override
        public void onInitializationComplete(InitializationStatus initializationStatus) {

        }
      });
    }

    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    appOpenAdManager = new AppOpenAdManager();

    firestore = FirebaseFirestore.getInstance();
    FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                            .build();
    firestore.setFirestoreSettings(settings);
    analytics = FirebaseAnalytics.getInstance(this);
  }

  private void applyAdsConfig() {
    prefsStore.setAdsEnabled(remoteConfig.getBoolean("ENABLE_ADS"));
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    // Nothing to do here
  }

  @Override
  public void onActivityStarted(Activity activity) {
    if (!appOpenAdManager.isShowingAd) {
      currentActivity = activity;
    }

    // Record a session
    prefsStore.incrementSessionCount();

    // Start the music service
    Intent music = new Intent();
    music.setClass(getApplicationContext(), MusicService.class);
    startService(music);

    // On first run, leave the splash screen after a delay
    if (activity instanceof SplashActivity && prefsStore.isFirstRun()) {
      new Thread(new Runnable() {
        public void run() {
          try {
            Thread.sleep(3000); // wait for 3 seconds
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (!appOpenAdManager.isShowingAd) {
                openMainActivity();
              }
            }
          });
        }
      }).start();
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    unbindMusicService();
  }

  @Override
  public void onActivityResumed(Activity activity) {
    if (!serviceBound) {
      bindMusicService();
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
    unbindMusicService();
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    unbindMusicService();
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    // Nothing to do here
  }

  public interface AdDismissListener {
    void onComplete();
  }
}
