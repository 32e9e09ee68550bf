/*
 * Shows app-open and interstitial ads for the whole process. The constructor hooks this object
 * into activity callbacks, to track the foreground activity, and into the process lifecycle, where
 * each ON_START calls showAppOpenAd. An app-open ad is loaded ahead of time and counts as usable
 * only while under four hours old; after dismissal it is cleared and reloaded. Interstitials are
 * loaded on a network connect or after the previous one is dismissed, and maybeShowInterstitial
 * shows one on a randomized count of calls, at least a minute after the last ad dismissal. The
 * stored isPaidAppAvailable flag stops both ad types from loading or showing.
 */
package com.talsarix.smslibrary.activity;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.novoda.merlin.Merlin;
import com.talsarix.smslibrary.R;

import java.util.Date;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import app.sms.SmsUtils;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private static final String LOG_TAG = SmsUtils.appTag;
    /**
     * Static, so shared by every instance; set by the app-open full-screen callback and checked
     * before another app-open ad is shown.
     */
    private static boolean isAdShowing = false;
    /**
     * Once maybeShowInterstitial sets this, showAppOpenAd returns before showing an app-open ad.
     */
    private static boolean isInterstitialShown = false;

    /**
     * Static, so the count carries across instances; it advances once for each interstitial check
     * that passes the earlier conditions in maybeShowInterstitial.
     */
    private static AtomicInteger adCounter = new AtomicInteger(0); // Thread-safe counter

    private final SMSApplication application;
    /**
     * Stays null until the first activity starts; ads are loaded and shown against it.
     */
    private Activity currentActivity;

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    /**
     * Epoch milliseconds of the last successful app-open load, from which isAppOpenAdFresh
     * measures age.
     */
    private long appOpenLoadTime = 0;
    /**
     * Epoch milliseconds of the last dismissal of either ad type; it starts at 0, so the first
     * interstitial is not held back by the interval.
     */
    private long interstitialShownTime = 0;

    /**
     * The value nextAdCounter() % threshold must equal for an interstitial to be shown.
     */
    private long targetRemainder = 5;
    private long maxAdAgeHours = 15;
    /**
     * Minimum seconds between an ad dismissal and the next interstitial.
     */
    private long interstitialIntervalSeconds = 60;

    private final String adUnitId;
    private final Random random;
    /**
     * Read once from the default SharedPreferences in the constructor, so a later change to the
     * preference is not seen by this instance.
     */
    private boolean isPaidAppAvailable;

    private InterstitialAd interstitialAd;
    private final Merlin networkMonitor;
    private final SharedPreferences preferences;

    private boolean showOnResume = true;
    public boolean adsAllowed = false;

    Random fallbackRandom = new Random();
    int pendingCount = 0;

    public AppOpenManager(SMSApplication application, String adUnitId) {
        this.application = application;
        this.adUnitId = adUnitId;

        // Because this registers here, the Application must build the object in its onCreate,
        // before any activity starts, for currentActivity to be tracked.
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        this.random = new Random();

        // Merlin reports connectivity; the connect callback is attached later in
        // registerNetworkCallback, and binding follows resume and pause events.
        networkMonitor = new Merlin.Builder().withConnectableCallbacks().build(application);
        preferences = PreferenceManager.getDefaultSharedPreferences(application);
        isPaidAppAvailable = preferences.getBoolean("isPaidAppAvailable", false);
    }

    public void registerNetworkCallback() {
        // Called by SMSApplication once MobileAds initialization completes, so connect-triggered
        // interstitial loads begin only after that point.
        networkMonitor.registerConnectable(this::onNetworkConnected);
    }

    private void onNetworkConnected() {
        Log.e(SmsUtils.appTag, "Merlin connected");
        // Skips the load while an interstitial is already waiting, so repeated connect events
        // don't stack requests.
        if (interstitialAd == null)
            loadInterstitialAd();
    }

    public int nextAdCounter() {
        return adCounter.getAndIncrement();
    }

    public boolean isAppOpenAdAvailable() {
        // Four hours is 14,400,000 ms; an ad loaded earlier than that counts as unavailable and is
        // replaced on the next load.
        return appOpenAd != null && isAppOpenAdFresh(4); // 4 hours
    }

    public boolean hasPaidApp() {
        return isPaidAppAvailable;
    }

    public void loadAppOpenAd() {
        // Does nothing while a fresh ad is held or the paid flag is set; a failed load leaves
        // appOpenAd null until the next call.
        if (!isAppOpenAdAvailable() && !isPaidAppAvailable) {
            loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    appOpenAd = ad;
                    appOpenLoadTime = new Date().getTime();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    appOpenAd = null;
                }
            };

            AdRequest request = buildAdRequest();
            AppOpenAd.load(application, adUnitId, request, 1, loadCallback);
        }
    }

    public void loadInterstitialAd() {
        // A current activity is needed as the load context; when a network connect arrives before
        // any activity has started, this only logs.
        if (!hasPaidApp() && this.currentActivity != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(currentActivity, application.getString(R.string.admob_interstitial_mediation), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    Log.e(SmsUtils.appTag, "current mInterstitialAd loaded.");
                    AppOpenManager.this.interstitialAd = interstitialAd;
                    AppOpenManager.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            Log.d("TAG", "The ad was dismissed.");
                            // Recording the dismissal time makes maybeShowInterstitial wait out
                            // the interval, and the next ad is requested at once.
                            interstitialShownTime = new Date().getTime();
                            loadInterstitialAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            Log.d("TAG", "The ad failed to show.");
                        }

                        // Clearing the field as soon as the ad shows stops maybeShowInterstitial
                        // from showing the same ad twice; a new one arrives through the dismissal
                        // reload or a network connect.
                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            AppOpenManager.this.interstitialAd = null;
                            Log.d("TAG", "The ad was shown.");
                        }
                    });
                }

                // Clearing the field lets the next network connect retry the load.
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Handle the error
                    AppOpenManager.this.interstitialAd = null;
                }
            });
        }
        else
    {
        Log.e(SmsUtils.appTag, "current activity is null.. so not loading int.");
        }


    }

    public void showAppOpenAd() {
        // Whenever no ad can be shown now, a load is attempted instead so that one is ready for
        // the next ON_START.
        if (isAdShowing || !isAppOpenAdAvailable() || !showOnResume) {
            loadAppOpenAd();
            return;
        }
        // Reached with a fresh ad in hand, which is kept for later rather than shown.
        if (isInterstitialShown || isPaidAppAvailable) {
            return;
        }
        FullScreenContentCallback callback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Setting the interstitial timestamp here means no interstitial can follow an
                // app-open ad within interstitialIntervalSeconds.
                interstitialShownTime = new Date().getTime();
                appOpenAd = null;
                isAdShowing = false;
                loadAppOpenAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // The ad that failed stays in appOpenAd and can be offered again on a later start.
                isAdShowing = false;

            }

            @Override
            public void onAdShowedFullScreenContent() {
                isAdShowing = true;
            }
        };

        appOpenAd.setFullScreenContentCallback(callback);
        appOpenAd.show(currentActivity);
    }

    /**
     * Shows an interstitial ad if conditions are met via thread-safe counter.
     */

    public void maybeShowInterstitial() {
        if (interstitialAd != null && !isPaidAppAvailable && !wasInterstitialShownRecently(interstitialIntervalSeconds)) {

            // The draw is repeated on every call, so the modulus changes from one check to the
            // next.
            int threshold = 10 + random.nextInt(16 - 10); // 10,11,12,13,14,15

            // Example: a counter value of 17 with threshold 12 gives 17 % 12 = 5, which equals
            // targetRemainder, so the ad shows; with threshold 13 it gives 4 and nothing shows.
            if (nextAdCounter() % threshold == targetRemainder) {
                isInterstitialShown = true;
                interstitialAd.show(currentActivity);
            }
        }
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    private boolean isAppOpenAdFresh(long maxAgeInHours) {
        long now = new Date().getTime();
        long ageMillis = now - appOpenLoadTime;
        long maxAgeMillis = maxAgeInHours * 3600000;
        return ageMillis < maxAgeMillis;
    }

    /**
     * Example with the default 60 s: a dismissal 45,000 ms ago gives 45,000 < 60,000, so this
     * returns true and the interstitial is skipped.
     */
    private boolean wasInterstitialShownRecently(long maxAgeInSeconds) {
        long now = new Date().getTime();
        long ageMillis = now - interstitialShownTime;
        long maxAgeMillis = maxAgeInSeconds * 1000;
        return ageMillis < maxAgeMillis;
    }

    // --- ActivityLifecycleCallbacks ---
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // Both start and resume overwrite this, so it names the activity most recently started or
        // resumed.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        // Bound again after onActivityPaused unbound it: moving between activities
        // does not resume the process.
        networkMonitor.bind();
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    /**
     * Pairs with the bind in onActivityResumed.
     */
    @Override
    public void onActivityPaused(Activity activity) {

        // Unregister the network callback when the activity is paused
        networkMonitor.unbind();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    // --- ProcessLifecycleObserver ---

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {}

    /**
     * The process lifecycle reports ON_START when the app as a whole comes to the foreground, not
     * on each switch between its activities.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // show only if enabled
        showAppOpenAd();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {

        // Process-level binding, in addition to the per-activity calls above.
        networkMonitor.bind();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause(){
        networkMonitor.unbind();
    }
}
