/*
 * Process-wide setup and shared state: static fields hold category sets, a filter string and
 * timing values that other code reads and writes directly. onCreate creates the AppOpenManager,
 * starts MobileAds and sets the test device ids. Once MobileAds reports initialization, the ad
 * manager starts listening for network changes.
 */
package com.talsarix.smslibrary.activity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import androidx.multidex.MultiDexApplication;

public class SMSApplication extends MultiDexApplication {

    public static Set<Integer> categoryIdSet = new HashSet<>();
    public static Set<Integer> otherCategoryIdSet = new HashSet<>();
    public static String categoryFilter = "";
    public static boolean isRefreshNeeded = false;

    /**
     * 1000*60*60*24*7 = 604,800,000 ms, seven days; it is computed in int, which it fits, then
     * widened to long.
     */
    public static long cacheMaxAgeMillis = 1000*60*60*24*7;
    public static long checkIntervalSeconds = 60;

    /**
     * 60*60*24 = 86,400 seconds.
     */
    public static long retentionSeconds = 60*60*24;//24 hrs

    public static int themeTextColor;

    public static String fontPath = "fonts/robotoregular.ttf";
    private static Object[] emptyArray = new Object[0];

    public static boolean isDebugMode = false;

    private AppOpenManager appOpenManager;

    /**
     * Splits on any character of sep and skips empty tokens: "3,7,,3" with "," gives {3, 7}. An
     * empty string gives an empty set, and a non-numeric token throws NumberFormatException.
     */
    public static Set splitToIntSet(String inputValues, String sep) {
        Set categorySet = new HashSet();

        StringTokenizer tokenizer = new StringTokenizer(inputValues, sep);
        while (tokenizer.hasMoreTokens()) {
            categorySet.add(Integer.valueOf(tokenizer.nextToken()));
        }
        return categorySet;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Built first so that its activity and process lifecycle registrations exist before any
        // activity starts.
        appOpenManager = new AppOpenManager(this, "");

        MobileAds.initialize(this, this::onConsentStatus);

        RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
                .setTestDeviceIds(Arrays.asList("", "",
                        "", ""))
                .build();

        MobileAds.setRequestConfiguration(requestConfiguration);

    }

    private void onConsentStatus(InitializationStatus consentInformation) {
        // Runs from the initialization callback, so network-driven interstitial loads wait until
        // MobileAds is ready.
        appOpenManager.registerNetworkCallback();
    }

    public AppOpenManager getAppOpenManager() {
        return appOpenManager;
    }
}
