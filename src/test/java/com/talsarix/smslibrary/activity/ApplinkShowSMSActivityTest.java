/*
 * Robolectric tests of the app-link message screen, started for position 1 so it shows the second
 * of 20 rows, with a title and " n/20" subtitle that follow the shown message. Tests move through
 * messages with Next clicks and swipes, then share, copy and bookmark the shown message, checking
 * the bookmark in the content provider. They check Home in widget mode, the AppIndex start and end
 * lines paired with each shown message, and handling of a Play services connection failure that
 * carries a resolution. waitFor polls the main looper because loaders and the client connection
 * finish asynchronously.
 */
package com.talsarix.smslibrary.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;

import com.google.android.gms.common.ConnectionResult;
import com.talsarix.smslibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app-link screen: SmsDetailFragment over the whole message table (shipped data, 20 rows). */
@RunWith(RobolectricTestRunner.class)
public class ApplinkShowSMSActivityTest {
    /**
     * Bodies of the rows at positions 1 and 3, shown with subtitles " 2/20" and " 4/20".
     */
    private static final String ROW_1 = "You are the first thing I think of in the morning and the last thing at night.";
    private static final String ROW_3 = "A good friend knows all your stories. A best friend helped you write them.";

    /**
     * Kept so a test can pause, stop and start the same activity later.
     */
    private ActivityController<ApplinkShowSMSActivity> controller;

    private ApplinkShowSMSActivity start(boolean widget) throws InterruptedException {
        // position is zero-based, so position 1 appears as " 2/20", with a leading space; the
        // title shown comes from the row's own category (Love for this row), not from cat_name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplinkShowSMSActivity.class)
                .putExtra("cat_name", "Miss You").putExtra("cat_id", 61).putExtra("type", 0).putExtra("position", 1);
        if (widget) {
            intent.putExtra("isWidget", true);
        }
        controller = Robolectric.buildActivity(ApplinkShowSMSActivity.class, intent).setup();
        ApplinkShowSMSActivity activity = controller.get();
        waitFor(() -> " 2/20".equals(String.valueOf(activity.getSupportActionBar().getSubtitle())));
        return activity;
    }

    /**
     * Polls at most 250 times at 20 ms with a main-looper idle each round; unlike the other
     * waitFor, an interrupt ends the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * A DOWN at fromX and an UP 50 ms later at toX. As the tests use it, moving left 50 pixels
     * advances one message and moving right 50 goes back one.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 102, 0));
    }

    /**
     * Reads the bookmark flag of the post with this post_id directly from the provider; only the
     * first matching row is read.
     */
    private static int bookmark(int postId) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.talsarix.smslibrary.providers.smscontentprovider/smspost"),
                new String[]{"bookmark"}, "post_id=?", new String[]{String.valueOf(postId)}, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void showsMessagesAndActsOnTheShownOne() throws Exception {
        ApplinkShowSMSActivity a = start(false);
        TextView content = a.findViewById(R.id.content_new_sms_item);
        assertEquals(ROW_1, content.getText().toString());
        assertEquals("Love", a.getSupportActionBar().getTitle());
        // The message text is 18 sp, converted to pixels with the device's display metrics.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                a.getResources().getDisplayMetrics()), content.getTextSize(), 0.01f);

        View bottomBar = a.findViewById(R.id.bottomBarFragmentLayout);
        // Two Next clicks from position 1 reach position 3: subtitle " 4/20", title Friendship.
        bottomBar.findViewById(R.id.next).performClick();
        bottomBar.findViewById(R.id.next).performClick();
        assertEquals(ROW_3, content.getText().toString());
        assertEquals(" 4/20", a.getSupportActionBar().getSubtitle());
        assertEquals("Friendship", a.getSupportActionBar().getTitle());
        // A leftward swipe moves to " 5/20", and a rightward one back to " 4/20".
        swipe(content, 100, 50);
        assertEquals(" 5/20", a.getSupportActionBar().getSubtitle());
        swipe(content, 100, 150);
        assertEquals(" 4/20", a.getSupportActionBar().getSubtitle());

        // Share wraps an ACTION_SEND carrying the shown body in a chooser intent.
        bottomBar.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(ROW_3, send.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(a).clickMenuItem(R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ROW_3, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The favList view and the setFav menu item toggle the same bookmark on the shown post
        // 1004. The first sets it to 1 with the active icon, the second clears it with the
        // inactive icon. The test waits for the reload loaders after each toggle.
        MenuItem favItem = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.setFav);
        a.findViewById(R.id.favList).performClick();
        assertEquals("Favorite Set!!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, bookmark(1004));
        assertEquals(R.drawable.bookmark_active, shadowOf(favItem.getIcon()).getCreatedFromResId());
        waitFor(() -> !LoaderManager.getInstance(a).hasRunningLoaders());
        shadowOf(a).clickMenuItem(R.id.setFav);
        assertEquals("Removed from Favorites!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, bookmark(1004));
        assertEquals(R.drawable.bookmark_inactive, shadowOf(favItem.getIcon()).getCreatedFromResId());
        waitFor(() -> !LoaderManager.getInstance(a).hasRunningLoaders());
    }

    @Test
    public void homeInWidgetModeLeavesForTheMainScreen() throws Exception {
        // In widget mode, Home finishes the screen and starts the main activity with
        // FLAG_ACTIVITY_CLEAR_TOP.
        ApplinkShowSMSActivity a = start(true);
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(SmsCollectionPlusMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    private static boolean connectedLogged() {
        // True once the SignInActivity tag has logged the client's onConnected line.
        return ShadowLog.getLogsForTag("SignInActivity").stream()
                .anyMatch(l -> l.msg.equals("GoogleApiClient onConnected"));
    }

    @Test
    public void eachShownMessageStartsOneViewAndStopEndsTheLast() throws Exception {
        // Makes Log.isLoggable true for this tag at every level, so lines logged behind such a
        // check are recorded.
        ShadowLog.setLoggable("SignInActivity", Log.VERBOSE);
        ApplinkShowSMSActivity a = start(false);
        // A message shown while the client is still connecting is not indexed (SignInActivity).
        waitFor(ApplinkShowSMSActivityTest::connectedLogged);
        // Clearing here means only lines from the two clicks below are inspected.
        ShadowLog.clear();
        View next = a.findViewById(R.id.bottomBarFragmentLayout).findViewById(R.id.next);
        // Each click ends the previous message's view and starts the new one. The first click
        // shows post 1003 (Love), the second post 1004 (Friendship), so the line before the last
        // is the end of the Love view.
        next.performClick();
        next.performClick();

        List<String> starts = new ArrayList<>();
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("AppIndex");
        for (ShadowLog.LogItem item : log) {
            if (item.msg.startsWith("start ")) {
                starts.add(item.msg);
            }
        }
        assertEquals(2, starts.size());
        assertTrue(starts.get(0).contains("name=Love - 1003"));
        assertTrue(starts.get(1).contains("name=Friendship - 1004"));
        String beforeLast = log.get(log.size() - 2).msg;
        assertTrue(beforeLast, beforeLast.startsWith("end ") && beforeLast.contains("name=Love - 1003"));

        // Stopping the activity ends the Friendship view, which becomes the last AppIndex line.
        controller.pause().stop();
        log = ShadowLog.getLogsForTag("AppIndex");
        String last = log.get(log.size() - 1).msg;
        assertTrue(last, last.startsWith("end ") && last.contains("name=Friendship - 1004"));

        // Disconnected on stop, so starting again connects anew.
        ShadowLog.clear();
        controller.start();
        waitFor(ApplinkShowSMSActivityTest::connectedLogged);
    }

    /** Play services report a failure with a resolution: it is started, until one is cancelled. */
    @Test
    public void connectionFailureWithAResolutionStartsIt() throws Exception {
        ApplinkShowSMSActivity a = start(false);
        PendingIntent resolution = PendingIntent.getActivity(a, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
        a.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
        // The resolution's IntentSender is started for result with request code 1.
        ShadowActivity.IntentSenderRequest started = shadowOf(a).getLastIntentSenderRequest();
        assertEquals(1, started.requestCode);
        assertEquals(resolution.getIntentSender(), started.intentSender);

        // A cancelled result for request 1 stops further resolutions: the second failure starts
        // nothing, so the last recorded request is the same object.
        a.onActivityResult(1, Activity.RESULT_CANCELED, null);
        a.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
        assertSame(started, shadowOf(a).getLastIntentSenderRequest());
    }
}
