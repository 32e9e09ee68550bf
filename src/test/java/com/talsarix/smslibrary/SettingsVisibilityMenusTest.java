/*
 * Drives settings, category visibility, main-screen menus, back-press dialogs and sister-app links
 * from a freshly started main screen, reading started intents, shown dialogs and drawable resource
 * ids through Robolectric shadows. startMain runs before each test; helpers locate rows by cursor
 * column, tap preferences, press dialog buttons and follow started intents into new activities.
 * install registers a fake package so sister-app menu items find it installed.
 */
package com.talsarix.smslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;

import com.talsarix.smslibrary.activity.CategoryVisibilityActivity;
import com.talsarix.smslibrary.activity.SmsCollectionPlusMainActivity;
import com.talsarix.smslibrary.preferences.SmsPreferenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.function.BooleanSupplier;

/** Settings, category visibility, menus and the sister apps, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsVisibilityMenusTest {

    private SmsCollectionPlusMainActivity main;
    private SharedPreferences prefs;

    @Before
    public void startMain() throws Exception {
        // viewMode is static, so it is reset here rather than keeping whatever an earlier test
        // left in it.
        SmsCollectionPlusMainActivity.viewMode = 0;
        main = Robolectric.buildActivity(SmsCollectionPlusMainActivity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // Lists are filled only once the main screen's loaders stop, so tests wait for that first.
        waitFor(() -> !LoaderManager.getInstance(main).hasRunningLoaders());
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Up to 250 rounds of 20 ms, about five seconds, idling the main looper each time.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) { Thread.sleep(20); idleMainLooper(); }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Idles first so pending fragment transactions run before the fragment is found by tag, then
     * waits until its list has a row.
     */
    private ListView list(String tag) throws Exception {
        idleMainLooper();
        ListView lv = ((ListFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getListView();
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return lv;
    }

    /**
     * Matches on each row's cat_id column; -1 means the category is absent, which callers use to
     * tell it is hidden.
     */
    private static int rowOf(ListView lv, int catId) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (column(lv, i, "cat_id") == catId) return i;
        }
        return -1;
    }

    private static int column(ListView lv, int row, String name) {
        // The adapter item is its cursor at that row, so the column is read from there.
        Cursor c = (Cursor) lv.getAdapter().getItem(row);
        return c.getInt(c.getColumnIndex(name));
    }

    private static void tap(PreferenceActivity p, String key) {
        // Finds the preference's position in the root adapter and clicks it there as a user tap
        // would, opening its dialog or firing its intent.
        ListAdapter a = p.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) == p.findPreference(key)) p.getPreferenceScreen().onItemClick(null, null, i, 0);
        }
        idleMainLooper();
    }

    private static void press(Dialog d, int button) {
        ((AlertDialog) d).getButton(button).performClick();
        idleMainLooper();
    }

    /**
     * Checks that the last started intent targets the expected class, then starts that activity
     * from the same intent so its extras reach it.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private SmsPreferenceActivity openSettings() {
        shadowOf(main).clickMenuItem(R.id.settings);
        return follow(main, SmsPreferenceActivity.class);
    }

    /**
     * Each call takes one intent off the shadow's queue of started activities.
     */
    private String next() {
        return shadowOf(main).getNextStartedActivity().getDataString();
    }

    private String launched() {
        return shadowOf(main).getNextStartedActivity().getComponent().getPackageName();
    }

    private String store(int packageRes) {
        return "market://details?id=" + main.getString(packageRes);
    }

    /**
     * Gives the package a Main activity answering MAIN and LAUNCHER, the entry a launch intent for
     * that package resolves to.
     */
    private void install(int packageRes) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = main.getString(packageRes);
        ComponentName launcher = new ComponentName(info.packageName, info.packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        pm.installPackage(info);
        pm.addActivityIfNotPresent(launcher);
        pm.addIntentFilterForActivity(launcher, filter);
    }

    /** Love (519), then its child Love Quotes (97). */
    private ListView openMessageList() throws Exception {
        // Category 519 in the main list, then 97 in the list it opens, each found by cat_id rather
        // than position.
        for (int cat : new int[]{519, 97}) {
            ListView lv = list(cat == 519 ? "CatList" : "QuotesList");
            lv.performItemClick(null, rowOf(lv, cat), 0);
        }
        return list("QuotesList");
    }

    @Test
    public void settingsFromMenuCountTextSizeAboutFeedbackMarket() throws Exception {
        // Values the feedback mail body is expected to carry below.
        prefs.edit().putInt("update_year", 2024).putString("fail_reason", "none").putInt("nbofsms1", 7).commit();
        SmsPreferenceActivity settings = openSettings();
        // The summary reports a total of 20, the figure that also appears in the mail body.
        assertEquals("Total number of messages in the application = 20",
                settings.findPreference("nbOfSms").getSummary().toString());

        tap(settings, "textSize");
        Dialog size = ShadowDialog.getLatestDialog();
        ((SeekBar) size.findViewById(R.id.your_dialog_seekbar)).setProgress(8);
        size.findViewById(R.id.your_dialog_button).performClick();

        tap(settings, "aboutPref");
        Dialog about = ShadowDialog.getLatestDialog();
        // The about dialog's link text must hold exactly one URL, and its button closes the
        // dialog.
        assertEquals(1, ((TextView) about.findViewById(R.id.sms_link)).getUrls().length);
        about.findViewById(R.id.Button01).performClick();
        assertFalse(about.isShowing());

        tap(settings, "feedbackPref");
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + main.getString(R.string.emailid), mail.getDataString());
        assertEquals("[SMS Library] Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Fields sit in a fixed order between the markers: the stored year, none, the total 20 and
        // 7 at their places, and null for each unset key.
        assertEquals("/*DO NOT DELETE*/ - Version: 1.0"
                + ",null,null,2024,null,null,null,null,none,20,null,null,null,7/*END*/", mail.getStringExtra(Intent.EXTRA_TEXT));

        tap(settings, "mobilelocator");
        assertEquals(main.getString(R.string.market_smslibraryplus), shadowOf(settings).getNextStartedActivity().getDataString());

        // Opens the first Love Quotes message, whose view must use the size saved above, 28.
        openMessageList().performItemClick(null, 0, 0);
        idleMainLooper();
        waitFor(() -> !LoaderManager.getInstance(main).hasRunningLoaders());
        assertEquals(28f, ((TextView) main.findViewById(R.id.content_new_sms_item)).getTextSize(), 0.01f);
    }

    @Test
    public void textSizeIsTwentyPlusProgressSavedOnClose() {
        // A stored value below the base of 20 shows as progress 0 and a preview of 20.
        prefs.edit().putInt("textSize", -3).commit();
        SmsPreferenceActivity settings = openSettings();
        tap(settings, "textSize");
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar bar = dialog.findViewById(R.id.your_dialog_seekbar);
        TextView preview = dialog.findViewById(R.id.textSizeView);
        assertEquals(0, bar.getProgress());
        assertEquals("Text Size is: 20", preview.getText().toString());

        bar.setProgress(13);
        // The preview follows the bar at once: 20 plus 13 gives 33.
        assertEquals(33f, preview.getTextSize(), 0.01f);
        // Moving the bar saves nothing; the stored value changes only when the button is pressed.
        assertEquals(-3, prefs.getInt("textSize", 0));
        dialog.findViewById(R.id.your_dialog_button).performClick();
        assertEquals(33, prefs.getInt("textSize", 0));
        assertFalse(dialog.isShowing());

        tap(settings, "textSize");
        // Reopening derives progress from the stored value, 33 minus 20 giving 13.
        assertEquals(13, ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.your_dialog_seekbar)).getProgress());
    }

    @Test
    public void backgroundChoiceStoresColourAndStyleAndRestylesOpenMainScreen() throws Exception {
        // Taken before settings open, so its rows show whether the already open main screen is
        // restyled.
        ListView cats = list("CatList");
        SmsPreferenceActivity settings = openSettings();
        int[] backgrounds = {R.drawable.background_light_brown, R.drawable.background_brown_texture, R.drawable.background_dark};
        int[] textColours = {Color.DKGRAY, Color.DKGRAY, Color.LTGRAY};
        // Choices run 2, 1, 0 so each step picks a different entry from the one before.
        for (int choice : new int[]{2, 1, 0}) {
            tap(settings, "backgroundStyle");
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(choice);
            idleMainLooper();
            // backgroundColorValue holds the chosen index and backgroundStyleValue the matching
            // text colour from the arrays above.
            assertEquals(choice, prefs.getInt("backgroundColorValue", -1));
            assertEquals(textColours[choice], prefs.getInt("backgroundStyleValue", -1));
            // The main screen's background and category text colour change without restarting it.
            assertEquals(backgrounds[choice], shadowOf(main.findViewById(R.id.mainParentLayout).getBackground()).getCreatedFromResId());
            assertEquals(textColours[choice], ((TextView) cats.getChildAt(0).findViewById(R.id.category_name)).getCurrentTextColor());
        }
    }

    @Test
    public void hiddenCategoryLeavesMainListAndComesBack() throws Exception {
        ListView cats = list("CatList");
        int shown = cats.getAdapter().getCount();
        SmsPreferenceActivity settings = openSettings();
        tap(settings, "categoryVisibility");
        CategoryVisibilityActivity visibility = follow(settings, CategoryVisibilityActivity.class);
        ListView rows = ((ListFragment) visibility.getSupportFragmentManager().getFragments().get(0)).getListView();
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 6);
        for (int i = 0; i < 6; i++) assertEquals(R.drawable.visible_48, icon(rows, i));

        // The first tap hides category 29 and the second shows it again; hidden is both the
        // expected spare_1 value and the number of rows the main list loses.
        for (int hidden : new int[]{1, 0}) {
            rows.getChildAt(rowOf(rows, 29)).performClick();
            // The stored flag, main list count and row icon may update after the click returns, so
            // all three are awaited together.
            waitFor(() -> column(rows, rowOf(rows, 29), "spare_1") == hidden && cats.getAdapter().getCount() == shown - hidden
                    && icon(rows, rowOf(rows, 29)) == (hidden == 1 ? R.drawable.hide_48 : R.drawable.visible_48));
            // rowOf gives -1 exactly while the category is hidden from the main list.
            assertEquals(hidden == 1, rowOf(cats, 29) < 0);
        }
    }

    private static int icon(ListView rows, int position) {
        return shadowOf(rows.getChildAt(position).findViewById(R.id.catVisibility).getBackground()).getCreatedFromResId();
    }

    @Test
    public void menuSharesBackAsksToRateAndSecondStartPromptsOnce() throws Exception {
        // Sharing goes through a chooser that wraps a send intent carrying the app's share text.
        shadowOf(main).clickMenuItem(R.id.shareapp);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Take a look at All In One SMS Library"));
        shadowOf(main).clickMenuItem(R.id.contact);
        assertEquals("[SMS Library] Feedback", shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));

        // Back opens the rate dialog instead of closing; its neutral button opens this app's store
        // page and leaves the screen open.
        main.onBackPressed();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rate SMS Library", shadowOf(rate).getTitle().toString());
        press(rate, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(store(R.string.package_sms_library), next());
        assertFalse(main.isFinishing());
        // A second back press answered with the positive button finishes the screen.
        main.onBackPressed();
        press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());

        // The start in startMain counts as the first; the ad prompt must appear on the second
        // start and not on the third.
        for (int start = 2; start <= 3; start++) {
            // Dialogs shown before this start are skipped so only its own prompts are counted.
            int before = ShadowDialog.getShownDialogs().size();
            main = Robolectric.buildActivity(SmsCollectionPlusMainActivity.class).setup().get();
            waitFor(() -> !LoaderManager.getInstance(main).hasRunningLoaders());
            Dialog[] prompts = ShadowDialog.getShownDialogs().stream().skip(before)
                    .filter(d -> "Love Messages (Ad)".equals(String.valueOf(shadowOf(d).getTitle()))).toArray(Dialog[]::new);
            assertEquals(start == 2 ? 1 : 0, prompts.length);
            if (start == 2) {
                press(prompts[0], AlertDialog.BUTTON_POSITIVE);
                assertEquals(store(R.string.package_love_message), next());
            }
        }
    }

    @Test
    public void sisterAppLaunchesWhenInstalledElseStorePageOrStoreDialog() throws Exception {
        // Not installed, the item opens the store page for package_motivational; once installed,
        // it launches that package instead.
        shadowOf(main).clickMenuItem(R.id.success);
        assertEquals(store(R.string.package_motivational), next());
        install(R.string.package_motivational);
        shadowOf(main).clickMenuItem(R.id.success);
        assertEquals(main.getString(R.string.package_motivational), launched());

        // On the message list the same item targets package_facebook and asks through a dialog
        // before starting anything.
        openMessageList();
        shadowOf(main).clickMenuItem(R.id.success);
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Facebook and Twitter Messages", shadowOf(ask).getTitle().toString());
        assertEquals(main.getString(R.string.store_dialog_negative), ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button opens the store page; after install the item launches the app.
        press(ask, AlertDialog.BUTTON_POSITIVE);
        assertEquals(store(R.string.package_facebook), next());
        install(R.string.package_facebook);
        shadowOf(main).clickMenuItem(R.id.success);
        assertEquals(main.getString(R.string.package_facebook), launched());
    }
}
