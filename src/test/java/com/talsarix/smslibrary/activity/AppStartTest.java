/*
 * Robolectric tests that start the main activity and check several things through log lines,
 * lifecycle events and reflected fields: when banner, app-open and interstitial ads load and show,
 * how sign-in moves from anonymous to Google, and how the remote-config day count and App Check
 * tokens arrive. Before each test, newProcess puts a fresh LifecycleRegistry into
 * ProcessLifecycleOwner and resets the AppOpenManager and Firebase statics, so the test sees a
 * first process start with the network off. The helpers act the way the OS or a user would. Most
 * assertions count log lines by tag and message prefix, so each expected message must be logged
 * with exactly the matched beginning.
 */
package com.talsarix.smslibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.loader.app.LoaderManager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.AppCheckTokenResult;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.auth.FirebaseAuth;
import com.talsarix.smslibrary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.category.SmsDetailFragment2;
import app.sms.SmsUtils;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Tag under which the tests look for the connectivity, interstitial-load and sign-in lines.
     */
    private static final String TAG = SmsUtils.appTag;
    /**
     * Message prefixes counted with count: INTERSTITIAL_LOADED is looked up under TAG, while SHOWN
     * is looked up under the literal tag "TAG".
     */
    private static final String INTERSTITIAL_LOADED = "current mInterstitialAd loaded.";
    private static final String SHOWN = "The ad was shown.";

    /** The app as started after the test's own call set the paid preference. */
    public static class PaidApp extends SMSApplication {
        @Override
        public void onCreate() {
            // commit rather than apply, so the value is on disk before super.onCreate runs.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isPaidAppAvailable", true).commit();
            super.onCreate();
        }
    }

    /**
     * The registry ProcessLifecycleOwner held when the class was loaded; processEnds puts it back
     * so the per-test swap does not outlive the test.
     */
    private final Lifecycle shared = ProcessLifecycleOwner.get().getLifecycle();
    /**
     * Per-test registry placed in ProcessLifecycleOwner; tests start and stop the process by
     * sending events to it directly.
     */
    private LifecycleRegistry process;

    @Before
    public void newProcess() throws Exception {
        // Robolectric keeps classes loaded between tests: give them the statics of a new process,
        // and ProcessLifecycleOwner a lifecycle observed only by this process's AppOpenManager.
        process = new LifecycleRegistry(ProcessLifecycleOwner.get());
        // Set by reflection because ProcessLifecycleOwner has no setter; the new registry starts
        // INITIALIZED, so no event has reached anyone yet.
        field(ProcessLifecycleOwner.class, "mRegistry").set(ProcessLifecycleOwner.get(), process);
        // The manager moves from the old lifecycle to the new one, so only this test's events
        // reach it; adding it to an INITIALIZED registry dispatches nothing.
        shared.removeObserver(manager());
        process.addObserver(manager());
        // These static counters and flags otherwise carry over from an earlier test's shown ads
        // and would shift the sixth-view count.
        field(AppOpenManager.class, "adCounter").set(null, new AtomicInteger(0));
        field(AppOpenManager.class, "isAdShowing").set(null, false);
        field(AppOpenManager.class, "isInterstitialShown").set(null, false);
        // Firebase singletons and app instances are cleared so they are built again for this
        // test's application.
        field(FirebaseAuth.class, "instance").set(null, null);
        field(FirebaseAppCheck.class, "instance").set(null, null);
        FirebaseApp.clearInstancesForTest();
        // Starting disconnected means any interstitial load a test sees follows its own
        // setNetwork(true).
        setNetwork(false);
    }

    @After
    public void processEnds() throws Exception {
        // Restoring the original registry leaves ProcessLifecycleOwner as later test classes
        // expect it.
        field(ProcessLifecycleOwner.class, "mRegistry").set(ProcessLifecycleOwner.get(), shared);
    }

    @Test
    public void adsStartWithTheAppAndTheNetwork() {
        SmsCollectionPlusMainActivity a = start(new Intent());
        // On a normal start the banner is the first child of ad_layout and must be visible.
        LinearLayout banner = a.findViewById(R.id.ad_layout);
        assertTrue(banner.getChildAt(0) instanceof AdView && banner.getChildAt(0).isShown());

        // The app-open ad loads on process start even while disconnected. The interstitial waits
        // for the network: setNetwork(true) produces one connected line and one interstitial load.
        processStarts();
        assertTrue("app-open ad loaded on process start", manager().isAppOpenAdAvailable());
        assertEquals("disconnected: no interstitial", 0, count(TAG, INTERSTITIAL_LOADED));
        setNetwork(true);
        assertEquals(1, count(TAG, "Merlin connected"));
        assertEquals(1, count(TAG, INTERSTITIAL_LOADED));

        // Tapping a category row is where the loaded app-open ad is shown.
        tapFirstCategory(a);
        assertEquals("app-open ad shown on a row tap", 1, count("Ads", "App open ad shown"));
    }

    @Test
    public void appLinkStartShowsNoBanner() {
        SmsCollectionPlusMainActivity a = start(new Intent().putExtra("isAppLink", true));
        // With the isAppLink extra, ad_layout gets no child at all.
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.ad_layout)).getChildCount());
    }

    @Test
    public void interstitialAtTheSixthCountedViewThenNotWithin60s() throws Exception {
        SmsCollectionPlusMainActivity a = start(new Intent());
        processStarts();
        setNetwork(true);
        SmsDetailFragment2 screen = openMessages(a);
        viewNext(screen, 4);
        assertEquals("not within five views", 0, count("TAG", SHOWN));
        viewNext(screen, 1);
        assertEquals("shown at the sixth", 1, count("TAG", SHOWN));
        assertEquals("the next one is loaded", 2, count(TAG, INTERSTITIAL_LOADED));
        viewNext(screen, 54); // sixty views in a row
        assertEquals("none within 60 s", 1, count("TAG", SHOWN));

        age(manager(), "interstitialShownTime", 61_000);
        // The next show need not fall on the very next view, so Next is clicked one view at a
        // time, at most 300 times, stopping as soon as a second show is logged.
        for (int i = 0; i < 300 && count("TAG", SHOWN) == 1; i++) {
            viewNext(screen, 1);
        }
        assertEquals("shown again after 60 s", 2, count("TAG", SHOWN));
    }

    @Test
    @Config(application = PaidApp.class)
    public void paidAppLoadsAndShowsNoFullScreenAd() {
        // With the preference set before startup, the row tap and ten message views (the opening
        // one plus nine Next clicks) load and show no full-screen ad.
        SmsCollectionPlusMainActivity a = start(new Intent());
        processStarts();
        setNetwork(true);
        tapFirstCategory(a);
        viewNext(openMessages(a), 9);
        assertFalse(manager().isAppOpenAdAvailable());
        assertEquals(0, count("Ads", "App open ad shown"));
        assertEquals(0, count(TAG, INTERSTITIAL_LOADED));
        assertEquals(0, count("TAG", SHOWN));
    }

    @Test
    public void appOpenAdOlderThanFourHoursIsReplacedNotShown() throws Exception {
        SmsCollectionPlusMainActivity a = start(new Intent());
        // The first ON_RESUME loads the ad; ON_STOP and a second ON_RESUME bring the process back
        // to the foreground, which shows it.
        processStarts();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        processStarts();
        assertEquals("shown when the process starts again", 1, count("Ads", "App open ad shown"));

        // Moving the load time back four hours makes the held ad count as expired.
        age(manager(), "appOpenLoadTime", 4 * 3600_000L);
        assertFalse(manager().isAppOpenAdAvailable());
        // The tap finds the expired ad, shows nothing and loads a fresh one.
        tapFirstCategory(a);
        assertEquals("stale ad not shown", 1, count("Ads", "App open ad shown"));
        assertTrue("a fresh one loaded", manager().isAppOpenAdAvailable());
        // Popping back to the category list lets the next tap hit a row again; this time the fresh
        // ad is shown, making two in all.
        a.getSupportFragmentManager().popBackStackImmediate();
        tapFirstCategory(a);
        assertEquals(2, count("Ads", "App open ad shown"));
    }

    @Test
    public void signInAnonymouslyThenWithGoogle() {
        // Startup signs in anonymously, and the auth listener logs the resulting uid.
        ActivityController<SmsCollectionPlusMainActivity> c = controller(new Intent());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(1, count(TAG, "signInAnonymously:onComplete:true"));
        assertEquals(1, count(TAG, "onAuthStateChanged:signed_in:" + uid));

        GoogleSignInAccount account = GoogleSignInAccount.zaa("108", "id-token-108", "reader@example.com",
                "Reader", null, null, null, Long.MAX_VALUE / 1000, "obfuscated-108", new HashSet<>());
        // Request code 5802 with the account and a success status in the extras. This shows the
        // "Signing in.." progress dialog, which closes once the Google credential sign-in finishes
        // and the listener logs the new uid.
        c.get().onActivityResult(5802, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Signing in..", shadowOf((ProgressDialog) dialog).getMessage().toString());
        assertTrue(dialog.isShowing());
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, count(TAG, "firebaseAuthWithGoogle:108"));
        String googleUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(1, count(TAG, "onAuthStateChanged:signed_in:" + googleUid));

        // After pause and stop the listener is gone: a new anonymous sign-in adds no third
        // signed_in line, so the count stays at the two already logged.
        c.pause().stop();
        FirebaseAuth.getInstance().signInAnonymously();
        idle();
        assertEquals("listener removed on stop", 2, count(TAG, "onAuthStateChanged:signed_in:"));
    }

    @Test
    public void failedGoogleSignInSignsNobodyIn() {
        SmsCollectionPlusMainActivity a = start(new Intent());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Dialog before = ShadowDialog.getLatestDialog();
        // A cancelled result opens no progress dialog (the latest dialog is unchanged), starts no
        // Google credential sign-in and keeps the anonymous user.
        a.onActivityResult(5802, Activity.RESULT_CANCELED, new Intent()
                .putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        idle();
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(0, count(TAG, "firebaseAuthWithGoogle:"));
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void failedRemoteConfigFetchKeepsThreeDays() throws Exception {
        // Without the firebase.remoteconfig.file property the fetch fails with a
        // FirebaseException, no nbOfDays line is logged and the field keeps 3.
        SmsCollectionPlusMainActivity a = start(new Intent());
        assertEquals(1, count(TAG, "failed = com.google.firebase.FirebaseException"));
        assertEquals(0, count(TAG, "nbOfDays = "));
        assertEquals(3L, field(SmsCollectionPlusMainActivity.class, "nbOfDays").getLong(a));
    }

    @Test
    public void remoteConfigFileGivesNbOfDays() throws Exception {
        // A properties file named by that system property supplies nbOfDays=7, which the activity
        // logs and stores.
        File config = File.createTempFile("remoteconfig", ".properties");
        Files.write(config.toPath(), "nbOfDays=7\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.remoteconfig.file", config.getPath());
        try {
            SmsCollectionPlusMainActivity a = start(new Intent());
            assertEquals(1, count(TAG, "nbOfDays = 7"));
            assertEquals(7L, field(SmsCollectionPlusMainActivity.class, "nbOfDays").getLong(a));
        } finally {
            // Cleared and deleted even when an assertion fails, so later tests fetch without the
            // file.
            System.clearProperty("firebase.remoteconfig.file");
            config.delete();
        }
    }

    @Test
    public void appCheckGetsTokensForTheInitializedApp() {
        start(new Intent());
        // FirebaseApp is initialized with the test's application as its context, and App Check
        // must issue a token for it; if it cannot, the task's exception text becomes the assertion
        // message.
        assertEquals(RuntimeEnvironment.getApplication(), FirebaseApp.getInstance().getApplicationContext());
        Task<AppCheckTokenResult> token = FirebaseAppCheck.getInstance().load(false);
        waitFor(token::isComplete);
        assertNotNull(String.valueOf(token.getException()), token.getResult().getToken());
    }

    private static SmsCollectionPlusMainActivity start(Intent intent) {
        return controller(intent).get();
    }

    private static ActivityController<SmsCollectionPlusMainActivity> controller(Intent intent) {
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<SmsCollectionPlusMainActivity> c = Robolectric.buildActivity(SmsCollectionPlusMainActivity.class, intent).setup();
        // Posted main-looper work is run first; the category list's loader may finish
        // asynchronously, so the wait polls until no loader is running.
        idle();
        waitFor(() -> !LoaderManager.getInstance(c.get()).hasRunningLoaders()); // the category list
        return c;
    }

    /** What ProcessLifecycleOwner does once the first activity has started and resumed. */
    private void processStarts() {
        // On the INITIALIZED registry this one event dispatches ON_CREATE, ON_START and ON_RESUME
        // to the manager in order; after an ON_STOP it dispatches ON_START and ON_RESUME.
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        idle();
    }

    private static AppOpenManager manager() {
        // The instance the running application itself holds; the cast works for PaidApp too, since
        // it extends SMSApplication.
        return ((SMSApplication) RuntimeEnvironment.getApplication()).getAppOpenManager();
    }

    /** The active network connected or not, and the registered callbacks told, as the OS does. */
    private static void setNetwork(boolean connected) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A Wi-Fi NetworkInfo whose detailed state and connected flag both follow the argument.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
        // Only callbacks already registered are told; each gets onAvailable or onLost with the
        // active network.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (connected) {
                callback.onAvailable(cm.getActiveNetwork());
            } else {
                callback.onLost(cm.getActiveNetwork());
            }
        }
        // Runs whatever the callbacks posted to the main looper, such as the interstitial load.
        idle();
    }

    private static void tapFirstCategory(SmsCollectionPlusMainActivity a) {
        // The category list is found by its fragment tag "CatList" and fills from a loader, so the
        // wait lasts until its adapter has rows.
        ListView list = ((ListFragment) a.getSupportFragmentManager().findFragmentByTag("CatList")).getListView();
        waitFor(() -> list.getAdapter() != null && list.getCount() > 0);
        // The first child view, position 0 and its item id run the list's item-click handler as a
        // tap would.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idle();
        waitFor(() -> !LoaderManager.getInstance(a).hasRunningLoaders()); // the child list
    }

    /** The message screen, opened as the message list opens it, for category 29 (four messages). */
    private static SmsDetailFragment2 openMessages(SmsCollectionPlusMainActivity a) {
        Bundle args = new Bundle();
        args.putInt("cat_id", 29);
        args.putString("cat_name", "Funny");
        SmsDetailFragment2 screen = new SmsDetailFragment2();
        screen.setArguments(args);
        // The fragment replaces the main content area on the back stack, with the same argument
        // keys the message list uses; the wait ends once the message text view holds text, meaning
        // the first message is on screen.
        a.getSupportFragmentManager().beginTransaction().addToBackStack(null)
                .replace(R.id.content_main_activity, screen, "showSMSFragment").commit();
        waitFor(() -> screen.getView() != null
                && ((TextView) screen.getView().findViewById(R.id.content_new_sms_item)).length() > 0);
        return screen;
    }

    private static void viewNext(SmsDetailFragment2 screen, int times) {
        for (int i = 0; i < times; i++) {
            // The fragment's click handler is called directly with the Next id, with no button
            // view needed; each call shows one further message.
            screen.handleClick(R.id.next);
        }
    }

    private static int count(String tag, String start) { // log lines under tag starting with start
        // Matching by prefix lets lines with appended details, such as a uid or an exception
        // message, still count; the prefix "onAuthStateChanged:signed_in:" matches every signed-in
        // line.
        return (int) ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(start)).count();
    }

    /** Moves a wall-clock time the code stored back by ms, as if that much time had passed. */
    private static void age(AppOpenManager target, String name, long ms) throws Exception {
        // Example: a stored 1,000,000 aged by 61_000 becomes 939,000. The named field must be a
        // long declared on AppOpenManager.
        Field f = field(AppOpenManager.class, name);
        f.setLong(target, f.getLong(target) - ms);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class; setAccessible lets
        // private ones be read and set.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void idle() {
        // Runs everything already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls at most 250 times, with a 20 ms sleep and a main-looper idle each round (about
        // five seconds), then asserts the condition with the message "timed out". An interrupt is
        // ignored and polling goes on.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
