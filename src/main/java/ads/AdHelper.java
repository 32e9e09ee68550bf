/*
 * Puts an interstitial ad in front of a caller's action, then runs the action: at once when the
 * paid flag is set or the context is not an Activity, otherwise from the ad library's load,
 * dismiss or show-failure callbacks. Nothing is cached, so every call starts a new ad load.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.talsarix.smslibrary.R;

import app.callback.ActionCallback;
import app.sms.SmsUtils;

/**
 * Shows an interstitial ad for a named place in the app, then runs the caller's action: when the
 * ad is dismissed, or at once when none can be shown (paid app, no activity, failed load or show).
 */
public class AdHelper {
    private final Context context;

    private AdHelper(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new helper and no instance is shared; the kept context decides whether an
     * ad can be shown at all.
     */
    public static AdHelper getInstance(Context context) {
        return new AdHelper(context);
    }

    public void showAd(final String name, final ActionCallback callback) {
        // A missing preference reads as false, so ads are tried until the flag is stored as true.
        boolean isPaidAppAvailable = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("isPaidAppAvailable", false);
        // A full-screen ad needs an Activity to show in; with any other context the action runs
        // without one.
        if (isPaidAppAvailable || !(context instanceof Activity)) {
            callback.execute();
            return;
        }
        final Activity activity = (Activity) context;
        InterstitialAd.load(activity, activity.getString(R.string.admob_interstitial_mediation),
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        Log.d(SmsUtils.appTag, "ad loaded: " + name);
                        // The content callback is set before show(), so both a dismissal and a
                        // failure to show hand control back to the action.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                callback.execute();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                callback.execute();
                            }
                        });
                        interstitialAd.show(activity);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(SmsUtils.appTag, "ad failed to load: " + name);
                        // A failed load still runs the action, so the caller's flow goes on
                        // without the ad.
                        callback.execute();
                    }
                });
    }
}
