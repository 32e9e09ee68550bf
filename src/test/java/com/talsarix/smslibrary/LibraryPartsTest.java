/*
 * Exercises library classes under Robolectric, most of them through the main screen that uses
 * them: App Check token loading and caching, PrefixLogger level filtering and formatting,
 * ColorBlender results, AuthToken equality, the Auth API client, and HelperFragment result
 * forwarding. The static helpers waitFor, await and loaded poll while idling the main looper, so
 * callbacks posted there run during the wait. Tests that start the main screen pass it through
 * loaded so its category loader has finished before the test ends.
 */
package com.talsarix.smslibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.ContextThemeWrapper;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.loader.app.LoaderManager;

import app.auth.AuthToken;
import app.auth2.Auth;
import app.auth2.ProxyOptions;
import app.color.ColorBlender;
import app.fragment.HelperFragment;
import app.logging.PrefixLogger;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.auth.AuthProxyClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.appcheck.AppCheckTokenResult;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.talsarix.smslibrary.activity.SmsCollectionPlusMainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Library parts, each run through its caller. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
     * round so posted callbacks and task listeners can run; the final assertion turns a timeout
     * into a test failure instead of a silent return.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the same task once complete, so a caller can read getResult or getException
     * directly; an unfinished task fails the test through waitFor.
     */
    static <T> Task<T> await(Task<T> task) throws InterruptedException {
        waitFor(task::isComplete);
        return task;
    }

    /** The main screen once its category list is loaded: no load ends after the test. */
    static SmsCollectionPlusMainActivity loaded(SmsCollectionPlusMainActivity activity) throws InterruptedException {
        waitFor(() -> !LoaderManager.getInstance(activity).hasRunningLoaders());
        return activity;
    }

    /** The main screen installs the Play Integrity factory; App Check then hands out tokens from it. */
    @Test
    public void appCheckTokenAfterAppStart() throws Exception {
        loaded(Robolectric.buildActivity(SmsCollectionPlusMainActivity.class).setup().get());
        FirebaseAppCheck appCheck = FirebaseAppCheck.getInstance();
        List<String> heard = new ArrayList<>();
        // Collects every token the listener is told about, so the last assertion can check which
        // loads notify listeners.
        appCheck.addResultListener(result -> heard.add(result.getToken()));
        Task<AppCheckTokenResult> first = await(appCheck.load(false));
        // The exception text is the failure message, so a failed token request shows its cause.
        assertTrue(String.valueOf(first.getException()), first.isSuccessful());
        String token = first.getResult().getToken();
        // A second load(false) must return the cached token unchanged.
        assertEquals(token, await(appCheck.load(false)).getResult().getToken());
        // load(true) forces a new token even though a cached one is held.
        String fresh = await(appCheck.load(true)).getResult().getToken();
        assertNotEquals(token, fresh);
        // The listener heard only the first and the forced token, so serving the cached token does
        // not notify it.
        assertEquals(List.of(token, fresh), heard);
    }

    /** Debug and verbose follow the tag's level; warn, error and wtf are always logged. */
    @Test
    public void prefixLoggerFormatsAndFiltersByLevel() {
        // Only ASSERT is loggable for this tag, so the debug line below is dropped while warn and
        // error still appear, showing that those levels skip the check.
        ShadowLog.setLoggable("lib9", Log.ASSERT);
        PrefixLogger logger = new PrefixLogger("lib9", "net", "io");
        logger.debug("hidden %d", 1);
        // The doubled percent formats to a single one, giving took 5%.
        logger.warn("took %d%%", 5);
        // With no arguments the message is kept as written, so its lone percent sign is not read
        // as a format.
        logger.error("100% done");
        // Logged at ASSERT level and still formatted with its argument, giving bad x.
        logger.wtfWithThrowable("bad %s", new RuntimeException(), "x");
        ShadowLog.setLoggable("lib9q", Log.DEBUG);
        // No prefixes are given, so this logger's messages carry no bracketed prefix.
        PrefixLogger noPrefix = new PrefixLogger("lib9q");
        noPrefix.verbose("hidden");
        noPrefix.debug("shown %s", "x");
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The startsWith filter keeps both lib9 and lib9q and drops lines logged under any
            // other tag.
            if (item.tag.startsWith("lib9")) logs.add(item.type + " " + item.msg);
        }
        // Prefixes are joined with commas inside brackets ahead of the message; the hidden debug
        // and verbose lines are absent.
        assertEquals(List.of(Log.WARN + " [net,io] took 5%", Log.ERROR + " [net,io] 100% done",
                Log.ASSERT + " [net,io] bad x", Log.DEBUG + " shown x"), logs);
    }

    @Test
    public void colorBlenderKeepsAlphaAndBlendsOnlyTheTarget() throws Exception {
        // The assertions below require that input alpha survives blending, that blendIfMatched
        // leaves an unmatched colour alone, and that a zero amount or a disabled blender returns
        // the input unchanged.
        ColorBlender blender = new ColorBlender(true, 0xff000000, 0xffff0000, 0xffffffff, 2f);
        assertEquals(0xfff2eded, blender.blend(0xffffffff, 2f));
        // Same RGB result as the line above, with the input's 0x80 alpha carried over.
        assertEquals(0x80f2eded, blender.blend(0x80ffffff, 2f));
        assertEquals(0x80f2eded, blender.blendIfMatched(0x80ffffff, 2f));
        // This input is not matched, so blendIfMatched returns it as given.
        assertEquals(0xff00ff00, blender.blendIfMatched(0xff00ff00, 2f));
        assertEquals(0xffffffff, blender.blend(0xffffffff, 0f));
        assertEquals(0xffffffff, new ColorBlender(false, 0xff000000, 0, 0xffffffff, 2f).blendIfMatched(0xffffffff, 2f));
        Activity activity = loaded(Robolectric.buildActivity(SmsCollectionPlusMainActivity.class).setup().get());
        // Under a MaterialComponents theme the blender comes out enabled and alters the colour,
        // while the activity's own theme below leaves it disabled.
        ColorBlender themed = new ColorBlender(new ContextThemeWrapper(activity,
                com.google.android.material.R.style.Theme_MaterialComponents));
        assertTrue(themed.isEnabled());
        assertNotEquals(0xff121212, themed.blendIfMatched(0xff121212, 8f));
        assertFalse(new ColorBlender(activity).isEnabled());
    }

    @Test
    public void authTokensWithTheSameStringAreEqual() {
        // Equality and hashCode follow the token string alone, and toString exposes it as
        // token=abc.
        AuthToken a = new AuthToken("abc");
        assertEquals(a, new AuthToken("abc"));
        assertEquals(a.hashCode(), new AuthToken("abc").hashCode());
        assertNotEquals(a, new AuthToken("abd"));
        assertTrue(a.toString().contains("token=abc"));
    }

    /** Auth.API builds its client through ProxyClientFactory; with no Play services app it fails to connect. */
    @Test
    public void authApiBuildsAndConnectsTheProxyClient() throws Exception {
        Activity activity = loaded(Robolectric.buildActivity(SmsCollectionPlusMainActivity.class).setup().get());
        // A one-element array lets the lambda write the result; -1 means no failure reported yet.
        int[] failure = {-1};
        GoogleApiClient client = new GoogleApiClient.Builder(activity)
                .addApi(Auth.API)
                .addOnConnectionFailedListener(result -> failure[0] = result.getErrorCode())
                .build();
        // The client stored under Auth.CLIENT_KEY must be the proxy client the API built.
        assertTrue(client.getClient(Auth.CLIENT_KEY) instanceof AuthProxyClient);
        client.connect();
        // Waits up to 200 rounds of 10 ms, idling the main looper so the failure callback can
        // arrive.
        for (int i = 0; i < 200 && failure[0] == -1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotEquals(-1, failure[0]);
        assertFalse(client.isConnected());

        assertEquals(ProxyOptions.NO_OPTIONS, ProxyOptions.NO_OPTIONS);
        assertEquals(ProxyOptions.NO_OPTIONS.hashCode(), ProxyOptions.NO_OPTIONS.hashCode());
        // The test requires that writing into one returned bundle does not show up in the next
        // toBundle result, which must stay empty.
        ProxyOptions.NO_OPTIONS.toBundle().putString("k", "v");
        assertTrue(ProxyOptions.NO_OPTIONS.toBundle().isEmpty());
    }

    /** Results reach the host's result registry from onCreate until onResume, then are dropped. */
    @Test
    public void helperFragmentHandsResultsOnUntilResumed() throws Exception {
        // Only create() runs, so the host is created but not yet started or resumed.
        ActivityController<SmsCollectionPlusMainActivity> controller =
                Robolectric.buildActivity(SmsCollectionPlusMainActivity.class).create();
        SmsCollectionPlusMainActivity activity = controller.get();
        HelperFragment fragment = new HelperFragment();
        // commitNow attaches the fragment synchronously, before any result is handed to it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "helper").commitNow();
        List<ActivityResult> results = new ArrayList<>();
        ActivityResultLauncher<Intent> launcher = activity.getActivityResultRegistry()
                .register("pick", new ActivityResultContracts.StartActivityForResult(), results::add);
        launcher.launch(new Intent("pick"));
        // The request code the registry assigned, read from the recorded start, is the one the
        // fragment must pass on.
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        // Delivered before resume, the result reaches the registered callback with its extras
        // intact.
        fragment.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra("n", 1));
        assertEquals(1, results.size());
        assertEquals(1, results.get(0).getData().getIntExtra("n", 0));

        // Once the host is resumed, a result with the same code is dropped, so the list keeps its
        // single entry.
        controller.start().resume();
        launcher.launch(new Intent("pick"));
        fragment.onActivityResult(requestCode, Activity.RESULT_OK, new Intent());
        assertEquals(1, results.size());
        // Waits for the screen's loaders only now, since the screen was just fully started.
        loaded(activity);
    }
}
