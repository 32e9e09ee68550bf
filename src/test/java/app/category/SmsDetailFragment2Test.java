/*
 * Drives the message screen inside the main activity under Robolectric, on the shipped database.
 * Each test either taps through the category lists to a message or adds the screen itself with
 * open, then acts through the bottom bar, swipes on the text, the toolbar menu, the share sheet
 * and dialogs, and checks what shown() reports, the row the provider returns, toasts and started
 * intents. Loaders run on background threads, so every wait goes through waitFor, and tearDown
 * waits until no loader runs before destroying the activity.
 */
package app.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;

import com.talsarix.smslibrary.R;
import com.talsarix.smslibrary.activity.SmsCollectionPlusMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The message screen in the main activity, on the shipped data: Miss You (61) has three messages. */
@RunWith(RobolectricTestRunner.class)
public class SmsDetailFragment2Test {
    /**
     * The three Miss You messages in display order, positions 0 to 2; the tests show FIRST is
     * stored as post 1020 and SECOND as post 1019.
     */
    private static final String FIRST = "Without you here, even my favourite songs sound quiet.";
    private static final String SECOND = "Counting the days until I can see you again.";
    private static final String THIRD = "The distance is hard, but missing you reminds me how much I care.";
    /**
     * Kept so a test can recreate the activity and tearDown can take it through pause, stop and
     * destroy.
     */
    private ActivityController<SmsCollectionPlusMainActivity> controller;
    private SmsCollectionPlusMainActivity activity;
    /**
     * Set as a side effect of waitForScreen; after a recreate it must be fetched again, since the
     * fragment is then a new instance.
     */
    private SmsDetailFragment2 screen;

    /**
     * Up to 250 rounds of 20 ms, about five seconds: the sleep lets loader threads finish and
     * idle() runs what they posted to the main thread. A condition already met skips the loop; the
     * final assert fails the test when time runs out.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void start() {
        controller = Robolectric.buildActivity(SmsCollectionPlusMainActivity.class).setup();
        activity = controller.get();
    }

    @After  // no load still running, no fragment of an old activity (the share sheet is static) stays attached
    public void tearDown() throws Exception {
        waitFor(() -> !LoaderManager.getInstance(activity).hasRunningLoaders());
        controller.pause().stop().destroy();
    }

    /** Taps the row whose column has the value, in the list fragment with the tag. */
    private void tapRow(String tag, String column, String value) throws InterruptedException {
        // One-element arrays let the lambda store the found row and list, since captured locals
        // must be effectively final; a missing or hidden fragment leaves the list null, so polling
        // goes on until the rows exist.
        int[] row = {-1};
        ListView[] list = {null};
        waitFor(() -> {
            ListFragment f = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            list[0] = f == null || !f.isVisible() ? null : f.getListView();
            for (int i = 0; list[0] != null && i < list[0].getCount(); i++) {
                Cursor c = (Cursor) list[0].getItemAtPosition(i);
                // When several rows match the last one wins; a cursor without the column is passed
                // over.
                if (c.getColumnIndex(column) >= 0 && value.equals(c.getString(c.getColumnIndex(column)))) row[0] = i;
            }
            return row[0] >= 0;
        });
        list[0].layout(0, 0, 480, 800);
        shadowOf(list[0]).performItemClick(row[0]);
    }

    /** Opens the message screen as QuotesCategoryFragment opens it, and waits for the text. */
    private void open(String catName, int catId, int position, int navigationType) throws InterruptedException {
        // navigationType is also passed as type: 0 lists every message of the category and 1, as
        // the bookmark test uses it, only bookmarked ones; position is the index of the first
        // message shown.
        start();
        Bundle args = new Bundle();
        args.putInt("navigationType", navigationType);
        args.putString("cat_name", catName);
        args.putInt("cat_id", catId);
        args.putInt("position", position);
        args.putInt("type", navigationType);
        SmsDetailFragment2 fragment = new SmsDetailFragment2();
        fragment.setArguments(args);
        // The tag showSMSFragment is what waitForScreen finds the screen by, and the back stack
        // entry lets back leave it.
        activity.getSupportFragmentManager().beginTransaction().addToBackStack(null)
                .replace(R.id.content_main_activity, fragment, "showSMSFragment").commit();
        waitForScreen();
    }

    private void waitForScreen() throws InterruptedException {
        // Waits for non-empty text, not just the fragment, because the message arrives from a
        // loader after the view exists.
        waitFor(() -> (screen = (SmsDetailFragment2) activity.getSupportFragmentManager()
                .findFragmentByTag("showSMSFragment")) != null && screen.contentView.getText().length() > 0);
    }

    /**
     * The next, back and share buttons sit in the separate bottom bar fragment, not in the message
     * screen's view.
     */
    private void press(int id) {
        activity.getSupportFragmentManager().findFragmentByTag("bottomBarFragmentLayout").getView()
                .findViewById(id).performClick();
    }

    /**
     * A down and an up 50 ms apart: 50 to 300 in x with 10 px of y drift moves back, 300 to 50
     * moves next, and 100 to 110 in x with 300 px of y moves nothing, as the swipe test expects.
     */
    private void swipe(float fromX, float toX, float toY) {
        screen.contentView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        screen.contentView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private String shown() {
        return screen.contentView.getText() + " | " + activity.getSupportActionBar().getSubtitle();
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** "body/bookmark" of a Miss You message as the provider has it, or null. */
    private String row(String postId) {
        // Filters the category 61 URI by post_id; after a bookmark the result reads FIRST followed
        // by "/1", and it is null once the row is deleted.
        try (Cursor c = activity.getContentResolver().query(Uri.parse(
                "content://com.talsarix.smslibrary.providers.smscontentprovider/smscategory/61"),
                null, "post_id=" + postId, null, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex("sms_body")) + "/" + c.getInt(c.getColumnIndex("bookmark")) : null;
        }
    }

    /**
     * Null both before the sheet opens and after it is dismissed, which is how the share test
     * checks the close option.
     */
    private Dialog sheet() {
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CustomShareBottomSheetDialogFragment");
        return f == null ? null : f.getDialog();
    }

    /**
     * Category 519, then child 61, then post 1019 opens the second message; the text starts at 20
     * sp in dark gray and next moves to 3/3.
     */
    @Test
    public void readAndMoveFromTheLauncher() throws Exception {
        start();
        tapRow("CatList", "cat_id", "519");
        tapRow("QuotesList", "cat_id", "61");
        tapRow("QuotesList", "post_id", "1019");
        waitForScreen();
        assertEquals(SECOND + " | Miss You 2/3", shown());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                activity.getResources().getDisplayMetrics()), screen.contentView.getTextSize(), 0.01);
        assertEquals(Color.DKGRAY, screen.contentView.getCurrentTextColor());
        press(R.id.next);
        assertEquals(THIRD + " | Miss You 3/3", shown());
    }

    /**
     * Back from 1/3 wraps to 3/3 and next from 3/3 to 1/3; the last step checks that after next
     * and a recreate the second message stays shown.
     */
    @Test
    public void nextAndBackWrapAroundAndSwipesMoveAlike() throws Exception {
        open("Miss You", 61, 0, 0);
        assertEquals(FIRST + " | Miss You 1/3", shown());
        press(R.id.back);
        assertEquals(THIRD + " | Miss You 3/3", shown());
        press(R.id.next);
        assertEquals(FIRST + " | Miss You 1/3", shown());
        swipe(50, 300, 110);   // left to right: back
        assertEquals(THIRD + " | Miss You 3/3", shown());
        swipe(300, 50, 110);   // right to left: next
        assertEquals(FIRST + " | Miss You 1/3", shown());
        swipe(100, 110, 400);  // vertical: no move
        assertEquals(FIRST + " | Miss You 1/3", shown());
        press(R.id.next);      // recreated (rotation), the screen keeps the shown message
        activity = controller.recreate().get();
        waitForScreen();
        assertEquals(SECOND + " | Miss You 2/3", shown());
    }

    /**
     * Button and menu item share one state: each flip shows its toast, writes bookmark 1 or 0 to
     * the provider and switches both icons. The second flip waits for the reload the first one
     * started.
     */
    @Test
    public void bookmarkButtonAndMenuFlipTheBookmark() throws Exception {
        open("Miss You", 61, 0, 0);
        MenuItem fav = menu().findItem(R.id.setFav);
        screen.favButton.performClick();
        assertEquals("Favorite Set!!", ShadowToast.getTextOfLatestToast());
        assertEquals(FIRST + "/1", row("1020"));
        assertEquals(R.drawable.bookmark_active, shadowOf(screen.favButton.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bookmark_active, shadowOf(fav.getIcon()).getCreatedFromResId());

        waitFor(() -> !LoaderManager.getInstance(activity).hasRunningLoaders()); // the reload
        menu().performIdentifierAction(R.id.setFav, 0);
        assertEquals("Removed from Favorites!", ShadowToast.getTextOfLatestToast());
        assertEquals(FIRST + "/0", row("1020"));
        assertEquals(R.drawable.bookmark_inactive, shadowOf(screen.favButton.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bookmark_inactive, shadowOf(fav.getIcon()).getCreatedFromResId());
    }

    /** Love Quotes (97) has four messages, one of them bookmarked. */
    @Test
    public void bookmarkModeListsOnlyBookmarkedAndLeavesWhenEmpty() throws Exception {
        // Mode 1 shows only the one bookmarked message, as 1/1. Loader 7 is captured before the
        // click; clearing the last bookmark empties the list, so the activity finishes and starts
        // the main activity with CLEAR_TOP.
        open("Love Quotes", 97, 0, 1);
        assertEquals("Where there is love, there is life. | Love Quotes 1/1", shown());
        AsyncTaskLoader<?> replaced = (AsyncTaskLoader<?>) LoaderManager.getInstance(activity).getLoader(7);
        screen.favButton.performClick();
        waitFor(() -> activity.isFinishing() && !replaced.isLoadInBackgroundCanceled()); // and the replaced loader's reload
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmsCollectionPlusMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * The counter tracks the text length live; a save with empty text keeps the dialog open and
     * the row unchanged, while a real save closes it, stores the body as HTML starting with <p,
     * and the screen shows the plain text after its reload.
     */
    @Test
    public void editCountsLiveIgnoresAnEmptySaveAndSavesHtml() throws Exception {
        open("Miss You", 61, 0, 0);
        press(R.id.share);
        shadowOf(Looper.getMainLooper()).idle();
        sheet().findViewById(R.id.editSms).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView text = edit.findViewById(R.id.twitterStatus);
        TextView count = edit.findViewById(R.id.twitterStatusLength);
        assertEquals(FIRST, text.getText().toString());
        assertEquals("" + FIRST.length(), count.getText().toString());

        text.setText("");
        assertEquals("0", count.getText().toString());
        edit.findViewById(R.id.button1).performClick();
        assertTrue(edit.isShowing());
        assertEquals(FIRST + "/0", row("1020"));

        text.setText("Miss you");
        edit.findViewById(R.id.button1).performClick();
        assertFalse(edit.isShowing());
        assertTrue(row("1020").startsWith("<p"));
        waitFor(() -> screen.contentView.getText().toString().trim().equals("Miss you"));
        assertEquals("Updated!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Position 1 is post 1019; deleting it through the menu leaves two messages, and deleting
     * through the long-press list, whose third item is Delete message, leaves 1/1.
     */
    @Test
    public void deleteFromMenuAndContextMenuRemovesThroughTheProvider() throws Exception {
        open("Miss You", 61, 1, 0);
        menu().performIdentifierAction(R.id.delete, 0);
        assertEquals("Deleted!", ShadowToast.getTextOfLatestToast());
        assertNull(row("1019"));
        waitFor(() -> shown().endsWith("/2"));

        ShadowToast.reset();
        assertTrue(screen.contentView.performLongClick());
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.layout(0, 0, 480, 800);
        shadowOf(items).performItemClick(2);   // "Delete message"
        assertEquals("Deleted!", ShadowToast.getTextOfLatestToast());
        waitFor(() -> shown().endsWith("1/1"));
    }

    @Test
    public void shareSheetOptionsAndShareItemReachTheirActions() throws Exception {
        // A resolver entry for ACTION_SEND text/plain is registered first, so the sheet's
        // messaging option finds an app; Robolectric's package manager knows none otherwise.
        ResolveInfo whatsApp = new ResolveInfo();
        whatsApp.activityInfo = new ActivityInfo();
        whatsApp.activityInfo.name = "com.whatsapp.ContactPicker";
        whatsApp.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        whatsApp.activityInfo.packageName = whatsApp.activityInfo.applicationInfo.packageName = "com.whatsapp";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), whatsApp);
        open("Miss You", 61, 0, 0);
        press(R.id.share);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog options = sheet();

        // The first option starts an intent for a fixed package whose text ends in ?p=1020, the
        // post id of FIRST, while the next two carry the bare text.
        options.findViewById(R.id.shareFacebook).performClick();
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertTrue(facebook.getStringExtra(Intent.EXTRA_TEXT).endsWith("?p=1020"));

        options.findViewById(R.id.shareWhatsapp).performClick();
        Intent whatsapp = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getComponent().getPackageName());
        assertEquals(FIRST, whatsapp.getStringExtra(Intent.EXTRA_TEXT));

        options.findViewById(R.id.shareOther).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(FIRST, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        options.findViewById(R.id.copyMessage).performClick();
        assertEquals("Copied!", ShadowToast.getTextOfLatestToast());
        assertEquals(FIRST, activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        // This option closes the sheet, so the fragment lookup then returns null.
        options.findViewById(R.id.textView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(sheet());

        // the action bar's share item carries the text shown after a move
        press(R.id.next);
        MenuItem share = menu().findItem(R.id.share);
        menu().performIdentifierAction(R.id.share, 0);
        share.getSubMenu().performIdentifierAction(share.getSubMenu().getItem(0).getItemId(), 0);
        assertEquals(SECOND, shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void scheduleAndFreeSmsMenuItemsOfferTheSisterApps() throws Exception {
        open("Miss You", 61, 0, 0);
        menu().performIdentifierAction(R.id.scheduleSms, 0);
        assertEquals("SMS Scheduler", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        menu().performIdentifierAction(R.id.freeSms, 0);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://"));
    }
}
