/*
 * Robolectric tests of the message content provider, reading and changing the starting categories
 * and posts. The helpers read one column over a query, find a category's sms_count, and build
 * category and post rows; Flag records whether a registered observer was notified. The tests cover
 * the paths the screens query (category lists, parent and limit paths, fav, search and
 * suggestions), counts, hiding, bookmarking, refusal of stored ids and deletes. They also check
 * that an unknown path makes each resolver call throw IllegalArgumentException.
 */
package com.talsarix.smslibrary.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The message provider as the app reaches it: through the app's ContentResolver, with the provider
 * the manifest declares, over the database and starting data that SMSDatabaseHelper creates.
 */
@RunWith(RobolectricTestRunner.class)
public class SMSContentProviderTest {
    private static final String BASE = "content://com.talsarix.smslibrary.providers.smscontentprovider/";
    /**
     * Taken fresh in setUp for each test.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static Uri uri(String path) {
        return Uri.parse(BASE + path);
    }

    /** The values of one column, row by row, as strings. */
    private List<String> column(String path, String selection, String[] args, String name) {
        List<String> values = new ArrayList<>();
        // All columns are requested; getColumnIndexOrThrow fails the test if the named column is
        // absent, and an empty result gives an empty list.
        try (Cursor c = resolver.query(uri(path), null, selection, args, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(c.getColumnIndexOrThrow(name)));
            }
        }
        return values;
    }

    /** The sms_count shown for a category name in a category list, or null if it is not listed. */
    private String count(String path, String name) {
        // Only the first row with that name is used; sms_count is read as a string, so "0" for an
        // empty category differs from null for one that is not listed.
        try (Cursor c = resolver.query(uri(path), null, null, null, null)) {
            while (c.moveToNext()) {
                if (name.equals(c.getString(c.getColumnIndexOrThrow("sms_cat_name")))) {
                    return c.getString(c.getColumnIndexOrThrow("sms_count"));
                }
            }
        }
        return null;
    }

    /**
     * spare_1 0 leaves the category visible (the hide test sets 1); parent 0 puts it in the main
     * list, as the Birthday test shows.
     */
    private static ContentValues category(int catId, String name, int parent) {
        ContentValues v = new ContentValues();
        v.put("cat_id", catId);
        v.put("description", "d");
        v.put("sms_cat_name", name);
        v.put("parent_id", parent);
        v.put("spare_1", 0);
        v.put("bookmark", 0);
        return v;
    }

    private static ContentValues post(int postId, int catId, String body) {
        ContentValues v = new ContentValues();
        v.put("post_id", postId);
        v.put("cat_id", catId);
        v.put("cat_count_content", 1);
        v.put("sms_body", body);
        v.put("bookmark", 0);
        // A fixed update time that the smsupdatetime check expects to be the newest after two such
        // posts are inserted.
        v.put("sms_update_time", 1800000000);
        v.put("user_name", "SMSLUV");
        return v;
    }

    private static class Flag extends ContentObserver {
        boolean changed;

        /**
         * A null Handler makes onChange run directly on notification, so the flag can be checked
         * right after the call.
         */
        Flag() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            changed = true;
        }
    }

    @Test
    public void screensReadTheStartingDataStepByStep() {
        // Main list -> children of Love -> messages of Love Quotes, newest first.
        assertEquals(Arrays.asList("Friendship", "Funny", "Good Morning", "Love"),
                column("smscategory", null, null, "sms_cat_name"));
        // The children of 519 (Love), in the order returned: 97 (Love Quotes), then 61.
        assertEquals(Arrays.asList("97", "61"), column("smscategory/parent/519", null, null, "cat_id"));
        assertEquals(Arrays.asList("1017", "1016", "1015", "1014"),
                column("smscategory/97/limit/0", null, null, "post_id"));
        // Bookmark mode: bookmarked categories -> Love's children holding bookmarks -> the bookmarked message.
        assertEquals(Arrays.asList("519", "97"), column("smscategory/fav", null, null, "cat_id"));
        assertEquals(Arrays.asList("97"), column("smsfav/519", null, null, "cat_id"));
        assertEquals(Arrays.asList("Where there is love, there is life."),
                column("smscategory/97/limit/0", "bookmark=1 and cat_id = 97", null, "sms_body"));
    }

    @Test
    public void hiddenAndNamelessCategoriesLeaveTheMainListAndHidingNotifiesIt() {
        // A nameless category with one post raises all_categories from 6 to 7 rows, yet the main
        // list leaves it out.
        resolver.bulkInsert(SMSContentProvider.CONTENT_URI, new ContentValues[]{category(700, "", 0)});
        resolver.bulkInsert(uri("smspost"), new ContentValues[]{post(7001, 700, "no name")});
        assertEquals(7, column("all_categories", null, null, "cat_id").size());
        assertFalse(column("smscategory", null, null, "cat_id").contains("700"));

        Flag mainList = new Flag();
        // Registered on the main-list URI without descendants; the update goes through
        // all_categories and must still notify it.
        resolver.registerContentObserver(SMSContentProvider.CONTENT_URI, false, mainList);
        ContentValues hide = new ContentValues();
        hide.put("spare_1", 1);
        // Setting spare_1 to 1 on cat_id 64 (Friendship) hides it from the main list; the update
        // reports one row.
        assertEquals(1, resolver.update(uri("all_categories"), hide, "cat_id=64", null));
        assertTrue(mainList.changed);
        assertEquals(Arrays.asList("Funny", "Good Morning", "Love"),
                column("smscategory", null, null, "sms_cat_name"));
        // the visibility screen still lists it, first (hidden ones sort first), with the flag it draws
        assertEquals("64", column("all_categories", null, null, "cat_id").get(0));
        assertEquals("1", column("all_categories", null, null, "spare_1").get(0));
    }

    @Test
    public void countsFollowTheMessagesOfEachCategory() {
        // Funny and Love show 4 and 3 in the main list, and Love Quotes shows 4 under 519.
        assertEquals("4", count("smscategory", "Funny"));
        assertEquals("3", count("smscategory", "Love"));
        assertEquals("4", count("smscategory/parent/519", "Love Quotes"));
        resolver.bulkInsert(SMSContentProvider.CONTENT_URI, new ContentValues[]{category(701, "Birthday", 0)});
        // A new category lists with "0" rather than null; bulkInsert returns 2 for two new posts,
        // and the count follows.
        assertEquals("0", count("smscategory", "Birthday"));
        assertEquals(2, resolver.bulkInsert(uri("smspost"),
                new ContentValues[]{post(7011, 701, "Happy birthday!"), post(7012, 701, "Many happy returns")}));
        assertEquals("2", count("smscategory", "Birthday"));
        // The column is named after the aggregate expression itself.
        assertEquals(Arrays.asList("1800000000"), column("smsupdatetime", null, null, "MAX(sms_update_time)"));
    }

    @Test
    public void bookmarksMoveMessagesAndCategoriesInAndOut() {
        // Friendship holds no bookmark yet; the detail screen bookmarks its message 1004 by _id.
        assertFalse(column("smscategory/fav", null, null, "cat_id").contains("64"));
        // The detail screen updates by _id, so the _id of post 1004 is looked up first.
        String id = column("smspost/1004", null, null, "_id").get(0);
        Flag list = new Flag();
        // The observer is on the category's limit/0 list, while the update goes through
        // smscategory/64.
        resolver.registerContentObserver(uri("smscategory/64/limit/0"), false, list);
        ContentValues mark = new ContentValues();
        mark.put("bookmark", 1);
        assertEquals(1, resolver.update(uri("smscategory/64"), mark, "_id=" + id, null));
        assertTrue(list.changed);
        assertEquals("1", count("smscategory/fav", "Friendship"));
        assertEquals(Arrays.asList("1004"),
                column("smscategory/64/limit/0", "bookmark=1 and cat_id = 64", null, "post_id"));
        // the edit dialog saves a body through smsfav/N
        ContentValues body = new ContentValues();
        body.put("sms_body", "edited");
        // The edit dialog's path takes the same _id in the path and the selection and changes only
        // that row's body.
        assertEquals(1, resolver.update(uri("smsfav/" + id), body, "_id=" + id, null));
        assertEquals(Arrays.asList("edited"), column("smspost/1004", null, null, "sms_body"));

        mark.put("bookmark", 0);
        // Clearing the only bookmark removes Friendship from the fav list entirely, so count
        // returns null.
        resolver.update(uri("smscategory/64"), mark, "_id=" + id, null);
        assertNull(count("smscategory/fav", "Friendship"));
    }

    @Test
    public void aStoredPostOrCategoryIsRefusedAndDeletesRemoveRows() {
        // A post with an existing post_id is refused: bulkInsert returns 0, the stored body stays,
        // and the Love Quotes count stays 4.
        ContentValues again = post(1015, 97, "copy");
        assertEquals(0, resolver.bulkInsert(uri("smspost"), new ContentValues[]{again}));
        assertEquals(Arrays.asList("Where there is love, there is life."),
                column("smspost/1015", null, null, "sms_body"));
        assertEquals("4", count("smscategory/parent/519", "Love Quotes"));
        // a category already stored is refused quietly, by bulkInsert and by insert
        resolver.bulkInsert(SMSContentProvider.CONTENT_URI, new ContentValues[]{category(64, "Other", 0)});
        resolver.insert(SMSContentProvider.CONTENT_URI, category(64, "Other", 0));
        List<String> names = column("all_categories", null, null, "sms_cat_name");
        // With cat_id 64 refused both times there are still 6 categories, and the name "Other"
        // never appears.
        assertEquals(6, names.size());
        assertTrue(names.contains("Friendship") && !names.contains("Other"));

        String id = column("smspost/1015", null, null, "_id").get(0);
        // A post is deleted through its _id path, and one through smscategory/29 with a post_id
        // selection, which drops Funny from 4 to 3.
        assertEquals(1, resolver.delete(uri("smspost/" + id), "_id=" + id, null));
        assertEquals(0, column("smspost/1015", null, null, "_id").size());
        assertEquals(1, resolver.delete(uri("smscategory/29"), "post_id=?", new String[]{"1007"}));
        assertEquals("3", count("smscategory", "Funny"));
    }

    @Test
    public void searchFindsSubstringsAndShortTermsGiveNoSuggestions() {
        // The search term goes in the selection args and matches inside a body: "energy" finds
        // post 1009.
        assertEquals(Arrays.asList("1009"), column("search", null, new String[]{"energy"}, "post_id"));
        // Suggestions need a longer term: "en" (two characters) gives a null cursor, and "ene"
        // (three) returns the body in SUGGEST_COLUMN_TEXT_2.
        assertNull(resolver.query(uri(SearchManager.SUGGEST_URI_PATH_QUERY), null, null, new String[]{"en"}, null));
        assertEquals(Arrays.asList("I am not lazy, I am just on energy saving mode."),
                column(SearchManager.SUGGEST_URI_PATH_QUERY, null, new String[]{"ene"},
                        SearchManager.SUGGEST_COLUMN_TEXT_2));
        assertEquals(SearchManager.SUGGEST_MIME_TYPE, resolver.getType(uri(SearchManager.SUGGEST_URI_PATH_QUERY)));
    }

    @Test
    public void anUnknownUriIsRefusedByEveryCall() {
        Uri unknown = uri("nosuchpath");
        // All five resolver calls must throw IllegalArgumentException with a message starting
        // "Unknown URI " and the URI; a call that returns fails the test.
        List<Runnable> calls = Arrays.asList(
                () -> resolver.query(unknown, null, null, null, null),
                () -> resolver.update(unknown, new ContentValues(), null, null),
                () -> resolver.delete(unknown, null, null),
                () -> resolver.insert(unknown, new ContentValues()),
                () -> resolver.getType(unknown));
        for (Runnable call : calls) {
            try {
                call.run();
                fail("accepted " + unknown);
            } catch (IllegalArgumentException expected) {
                assertTrue(expected.getMessage().startsWith("Unknown URI " + unknown));
            }
        }
    }
}
