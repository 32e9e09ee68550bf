/*
 * Builds an adaptive anchored banner as wide as the screen in density-independent pixels, adds it
 * to a container the subclass passes in, and loads it. The activity's pause, resume and destroy
 * events are then passed on to that banner. Subclasses call loadBannerAd after their layout is
 * set, and the lifecycle overrides skip the banner while it has not been created.
 */
package com.talsarix.smslibrary.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.sms.SmsUtils;

public class BaseAdActivity extends AppCompatActivity {
    public AdView adView;

    /**
     * The context is cast to AppCompatActivity, so a non-activity context throws
     * ClassCastException. The window's pixel width is divided by density; for example, 1080 px at
     * density 3.0 gives a 360 dp width.
     */
    public static AdSize getAdSize(Context context) {
        // Determine the screen width (less decorations) to use for the ad width.
        AppCompatActivity activity = (AppCompatActivity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The int cast truncates, so 1080 px at density 2.625 gives 411.43 and becomes 411.
        int adWidth = (int) (widthPixels / density);

        // Return the ad size
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Each call builds and adds a new view, and only the newest is kept in adView, so only it gets
     * the lifecycle calls below.
     */
    public void loadBannerAd(LinearLayout adContainer) {
        // Create a new ad view.
        adView = new AdView(this);
        adView.setAdUnitId(SmsUtils.bannerAdUnitId);
        adView.setAdSize(getAdSize(this));

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                BaseAdActivity.this.adView.setVisibility(View.GONE);
                adContainer.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                adContainer.setVisibility(View.VISIBLE);
                BaseAdActivity.this.adView.setVisibility(View.VISIBLE);
            }
        });

        // Create an ad request.
        AdRequest adRequest = new AdRequest
                .Builder().build();

        adContainer.addView(adView);
        adView.loadAd(adRequest);
    }

    static final Uri APP_LINK_URI = Uri.parse("android-app://com.talsarix.smslibrary/http/messages-site.example/");
    static final Uri WEB_URI_PREFIX = Uri.parse("https://messages-site.example/?p=");


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

    }

    /**
     * Called when leaving the activity
     */
    @Override
    protected void onPause() {
        // adView is null until loadBannerAd has run, for example when a subclass never shows a
        // banner.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
