/*
 * Walks the main activity's browse levels under Robolectric: main categories, child categories, a
 * category's messages and the message screen, on the shipped data and, in one test, merged with a
 * remote tree read from a JSON file. The screen shown is whatever fragment fills
 * content_main_activity; waitForList polls until it has the expected type, is visible and holds
 * the expected row count, and rows renders each adapter row to read its texts. Provider queries
 * check what was stored.
 */
package com.talsarix.smslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.database.FirebaseDatabase;
import com.talsarix.smslibrary.activity.SMSApplication;
import com.talsarix.smslibrary.activity.SmsCollectionPlusMainActivity;
import com.talsarix.smslibrary.activity.SmsCollectionPlusMainActivity.CategoryListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.category.ChildCategoryFragment;
import app.category.QuotesCategoryFragment;
import app.category.SmsDetailFragment2;

/** Browse: main categories, child categories, a category's messages, bookmark mode, remote data. */
@RunWith(RobolectricTestRunner.class)
public class CategoryBrowseTest {
    private SmsCollectionPlusMainActivity activity;

    @Before
    public void setUp() {
        // viewMode is static, so a value left by another test would carry over; 0 is the mode
        // whose main list shows all four categories.
        SmsCollectionPlusMainActivity.viewMode = 0;
    }

    @After
    public void tearDown() {
        // Without this, later tests would read the JSON file set by the merge test.
        System.clearProperty(FirebaseDatabase.DATABASE_FILE_PROPERTY);
    }

    /** Runs posted work until the condition holds; loaders work on background threads. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Idles first and checks before sleeping, so a condition met after the posted work costs
        // no sleep; 250 rounds of 20 ms give about five seconds before fail.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main_activity);
    }

    /** The text of view textId in each row the adapter draws. */
    private static List<String> rows(ListFragment f, int textId) {
        ListView lv = f.getListView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // getView with no recycled view builds each row fresh, so rows can be read without the
            // list being laid out or scrolled.
            View row = lv.getAdapter().getView(i, null, lv);
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private ListFragment waitForList(Class<?> type, int count) throws InterruptedException {
        // A count of 0 is accepted too, as the empty Funny list needs; requiring the adapter and
        // the count makes the wait outlast the loader.
        waitFor(type.getSimpleName() + " with " + count + " rows", () -> type.isInstance(shown())
                && shown().isVisible() && ((ListFragment) shown()).getListAdapter() != null
                && ((ListFragment) shown()).getListAdapter().getCount() == count);
        return (ListFragment) shown();
    }

    private static void tap(ListFragment f, int position) {
        ListView lv = f.getListView();
        // Passes a built row view and the item id, the arguments a real click hands to the list's
        // listener.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getItemIdAtPosition(position));
    }

    private static void tap(ListFragment f, String name) {
        // The name must be among the drawn rows; otherwise the index is -1.
        tap(f, rows(f, R.id.category_name).indexOf(name));
    }

    private void back() {
        // The idle runs the fragment pop that the back press posts.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start() {
        activity = Robolectric.buildActivity(SmsCollectionPlusMainActivity.class).setup().get();
    }

    /** No remote file: main -> child -> messages -> detail on the shipped rows, and back again. */
    @Test
    public void browsesFromMainListToMessageAndBack() throws Exception {
        start();
        ListFragment main = waitForList(CategoryListFragment.class, 4);
        // The four shipped main categories in the order the adapter draws them; index 3 is Love,
        // with its description and the count (3).
        assertEquals(Arrays.asList("Friendship", "Funny", "Good Morning", "Love"), rows(main, R.id.category_name));
        assertEquals("Sweet words for the one you love", rows(main, R.id.categoryDescription).get(3));
        assertEquals("(3)", rows(main, R.id.category_count).get(3));

        tap(main, "Love");
        ListFragment child = waitForList(ChildCategoryFragment.class, 2);
        assertEquals("Love", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Love Quotes", "Miss You"), rows(child, R.id.category_name));

        tap(child, "Love Quotes");
        ListFragment messages = waitForList(QuotesCategoryFragment.class, 4);
        assertEquals("Love Quotes", activity.getSupportActionBar().getTitle());
        String second = rows(messages, R.id.textDescription).get(1);
        assertEquals("To love and be loved is to feel the sun from both sides.", second);

        // Position 1 is the second message read above, and the screen receives it as the position
        // argument.
        tap(messages, 1);
        waitFor("the message screen", () -> shown() instanceof SmsDetailFragment2 && shown().getView() != null);
        Fragment detail = shown();
        assertEquals("showSMSFragment", detail.getTag());
        assertEquals(1, detail.getArguments().getInt("position"));
        TextView content = detail.getView().findViewById(R.id.content_new_sms_item);
        waitFor("the tapped message shown", () -> second.equals(content.getText().toString()));
        // Bookmarking it reloads the hidden lists (their old cursors get closed); back still works.
        Cursor shownRows = ((CursorAdapter) messages.getListAdapter()).getCursor();
        detail.getView().findViewById(R.id.favList).performClick();
        waitFor("the hidden messages list reloaded", shownRows::isClosed);

        back();
        waitForList(QuotesCategoryFragment.class, 4);
        back();
        // Home in the messages list goes back as well.
        tap(waitForList(ChildCategoryFragment.class, 2), "Love Quotes");
        waitForList(QuotesCategoryFragment.class, 4);
        // The up arrow is sent as the home menu item; back then takes the child list on to the
        // main list.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        waitForList(ChildCategoryFragment.class, 2);
        back();
        waitForList(CategoryListFragment.class, 4);
    }

    /**
     * "Bookmarks" lists only categories with bookmarked messages, and below them only bookmarked
     * messages; "Categories" switches back.
     */
    @Test
    public void bookmarksMenuItemSwitchesTheMainList() throws Exception {
        start();
        waitForList(CategoryListFragment.class, 4);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals("Bookmarks", menu.findItem(R.id.bookmarks).getTitle().toString());

        // In bookmark mode the main list holds Love and Love Quotes, two rows, and the item's
        // title turns to Categories; below Love one child and one message remain.
        menu.performIdentifierAction(R.id.bookmarks, 0);
        ListFragment main = waitForList(CategoryListFragment.class, 2);
        assertEquals(Arrays.asList("Love", "Love Quotes"), rows(main, R.id.category_name));
        waitFor("Categories", () -> "Categories".equals(menu.findItem(R.id.bookmarks).getTitle().toString()));
        tap(main, "Love");
        tap(waitForList(ChildCategoryFragment.class, 1), "Love Quotes");
        ListFragment messages = waitForList(QuotesCategoryFragment.class, 1);
        assertEquals("Where there is love, there is life.", rows(messages, R.id.textDescription).get(0));
        // Two backs return to the main list, still in bookmark mode; the toggle then brings back
        // four rows and the title Bookmarks.
        back();
        back();
        waitForList(CategoryListFragment.class, 2);
        menu.performIdentifierAction(R.id.bookmarks, 0);
        waitForList(CategoryListFragment.class, 4);
        waitFor("Bookmarks", () -> "Bookmarks".equals(menu.findItem(R.id.bookmarks).getTitle().toString()));
    }

    /**
     * Remote tree: a category not stored locally, a child under Love, two messages under the
     * child's key (one already stored). Missing rows are inserted once, present ones are not.
     */
    @Test
    public void mergesRemoteCategoriesAndMessages() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tree.json");
        // The tree: parent -P1 is Love (519, stored), -P2 is Birthday (800, new); under -P1, child
        // -C1 is Love Quotes (97, stored) and -C2 Romantic (801, new); under -C1, post 1014 is
        // stored and 2001 new.
        Files.write(file.toPath(), ("{\"messages\": {\"categories\": {"
                + "\"parent\": {\"-P1\": {\"catid\": 519, \"name\": \"Love\", \"description\": \"remote text\"},"
                + "  \"-P2\": {\"catid\": 800, \"name\": \"Birthday\", \"description\": \"Wishes for the day\"}},"
                + "\"child\": {\"-P1\": {\"-C1\": {\"catid\": 97, \"name\": \"Love Quotes\", \"description\": \"x\"},"
                + "  \"-C2\": {\"catid\": 801, \"name\": \"Romantic\", \"description\": \"Remote child\"}}}},"
                + "\"sms\": {\"-C1\": {\"-M1\": {\"postId\": 1014, \"catId\": 97, \"message\": \"remote copy\"},"
                + "  \"-M2\": {\"postId\": 2001, \"catId\": 97, \"message\": \"<b>Remote</b> love line\"}}}}}")
                .getBytes(StandardCharsets.UTF_8));
        // Points Firebase Database at the file; tearDown clears the property again.
        System.setProperty(FirebaseDatabase.DATABASE_FILE_PROPERTY, file.getPath());
        start();
        ListFragment main = waitForList(CategoryListFragment.class, 4);
        // Birthday is stored with parent 0 and its remote description; 7 rows means only it was
        // added at this level and Love was not stored twice.
        waitFor("Birthday stored", () -> categories().contains("800 0: Wishes for the day"));
        assertEquals(7, categories().size());

        // The remote key of Love reaches the child screen, and from there the messages screen.
        tap(main, "Love");
        ListFragment child = waitForList(ChildCategoryFragment.class, 2);
        // The child screen gets Love's remote key -P1 and stores Romantic under parent 519, one
        // more row for 8.
        assertEquals("-P1", child.getArguments().getString("firebaseCatId"));
        waitFor("Romantic stored under Love", () -> categories().contains("801 519: Remote child"));
        assertEquals(8, categories().size());
        tap(child, "Love Quotes");
        ListFragment messages = waitForList(QuotesCategoryFragment.class, 4);
        assertEquals("-C1", messages.getArguments().getString("firebaseCatId"));
        // Post 2001 is stored under 97, while post 1014 keeps its local body instead of the remote
        // copy.
        waitFor("message 2001 stored", () -> messageCount("post_id = 2001 and cat_id = 97") == 1);
        assertEquals(1, messageCount("post_id = 1014 and sms_body <> 'remote copy'"));

        // Android also notifies the lists below the notified smscategory; Robolectric does not.
        activity.getContentResolver().notifyChange(QuotesCategoryFragment.categoryUri, null);
        activity.getContentResolver().notifyChange(Uri.parse(ChildCategoryFragment.categoryParentUri + "/519"), null);
        // After the notifications the list shows five messages; the stored body has <b> tags but
        // the row shows Remote love line, and the reload inserts no second 2001.
        messages = waitForList(QuotesCategoryFragment.class, 5);
        assertTrue(rows(messages, R.id.textDescription).contains("Remote love line"));
        assertEquals(1, messageCount("post_id = 2001"));

        // Back shows each list again with the rows inserted while it was hidden.
        back();
        // Each hidden list was refreshed: the child list now has Romantic third and the main list
        // Birthday first, with eight stored categories still.
        assertEquals("Romantic", rows(waitForList(ChildCategoryFragment.class, 3), R.id.category_name).get(2));
        back();
        main = waitForList(CategoryListFragment.class, 5);
        assertEquals("Birthday", rows(main, R.id.category_name).get(0));
        assertEquals(8, categories().size());
    }

    /** Every stored category as "cat_id parent_id: description". */
    private List<String> categories() {
        // all_categories returns both levels, so the counts above include child categories.
        List<String> list = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(
                Uri.parse("content://com.talsarix.smslibrary.providers.smscontentprovider/all_categories"),
                null, null, null, null)) {
            while (c.moveToNext()) {
                list.add(c.getInt(c.getColumnIndex("cat_id")) + " " + c.getInt(c.getColumnIndex("parent_id"))
                        + ": " + c.getString(c.getColumnIndex("description")));
            }
        }
        return list;
    }

    private int messageCount(String selection) {
        // The selection is raw SQL on the messages URI, as the calls above pass it.
        try (Cursor c = activity.getContentResolver().query(QuotesCategoryFragment.postUri, null, selection, null, null)) {
            return c.getCount();
        }
    }

    /** A row tap first gives the host its call: the activity's app-open ad call loads an ad. */
    @Test
    public void rowTapCallsTheHostFirst() throws Exception {
        // A new process: no activity has started yet (the process lifecycle is static here).
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).setCurrentState(Lifecycle.State.CREATED);
        // No app-open ad is available before the tap and one is right after it, so the host call
        // happens on the tap itself, before the child list loads; Funny has no children and shows
        // the empty text.
        start();
        ListFragment main = waitForList(CategoryListFragment.class, 4);
        assertFalse(((SMSApplication) activity.getApplication()).getAppOpenManager().isAppOpenAdAvailable());
        tap(main, "Funny");
        assertTrue(((SMSApplication) activity.getApplication()).getAppOpenManager().isAppOpenAdAvailable());
        ListFragment child = waitForList(ChildCategoryFragment.class, 0);
        waitFor("the text Empty", () -> "Empty".equals(((TextView) child.getListView().getEmptyView()).getText().toString()));
    }
}
