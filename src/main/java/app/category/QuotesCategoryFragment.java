/*
 * Shows the quotes of one category in a list, loading rows from a content provider through a
 * cursor loader and opening a detail fragment when a row is tapped. The arguments read in
 * onActivityCreated set the query URI and choose whether the loader shows all rows or only
 * bookmarked rows of the category. Each loaded cursor fills the adapter, records the post ids
 * already stored, and restores the scroll position that onStop saved to shared preferences. When a
 * remote category id was passed, a one-time Firebase read inserts posts whose ids were not loaded
 * and then notifies the provider's content URI. The static fields are shared by every instance.
 */
package app.category;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.host.CategoryHost;
import app.share.AppLauncher;
import app.share.Category;
import app.sms.SmsUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.talsarix.smslibrary.R;
import com.talsarix.smslibrary.firebase.SmsDbData;
import com.talsarix.smslibrary.preferences.SmsPreferenceActivity;
import com.talsarix.smslibrary.providers.SMSContentProvider;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public class QuotesCategoryFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Static, so every instance shares it; readArguments overwrites it with the "uri" argument.
     */
    public static Uri currentUri = null;
    /**
     * Starts as the category list URI from the static block; readArguments replaces it with the
     * argument URI plus "/limit/0", and every loader queries it.
     */
    public static Uri categoryUri;
    public static String currentTitle = "";
    /**
     * Second path segment of categoryUri: for ".../smscategory/7/limit/0" the segments are
     * smscategory, 7, limit, 0, giving 7; it is passed to the detail fragment as "catid".
     */
    private static int uriCategoryId = 0;
    /**
     * Target of the bulk inserts for posts fetched from Firebase.
     */
    public static final Uri postUri = Uri.parse("content://com.talsarix.smslibrary.providers.smscontentprovider/smspost");
    QuoteListAdapter adapter;
    private CategoryHost categoryHost;
    /**
     * 0 loads every row of categoryUri and 1 loads only bookmarked rows of categoryId; it is saved
     * and restored under "msg".
     */
    private int navigationType = 0;
    private int categoryId = 0;
    private String categoryName;
    private String firebaseCategoryId;
    /**
     * Last cursor delivered to onLoadFinished; the click listener moves it to the tapped row.
     */
    private Cursor cursor;
    private int listType;
    private int newMessageCount = 0;
    /**
     * Post ids of the latest loaded cursor, used to skip remote posts already stored; it stays
     * null until a load arrives while the fragment is visible.
     */
    private HashSet<Integer> existingPostIds;
    /**
     * Meant for views inside a row; the row's position comes from the holder tagged on the clicked
     * view's parent, and the detail fragment opens at that position.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // the row's holder is attached as tag to the clicked view's parent
            int position = ((QuoteListAdapter.ViewHolder) ((View) view.getParent()).getTag()).position;
            cursor.moveToPosition(position);
            try {
                Bundle args = new Bundle();
                args.putInt("position", position);
                args.putInt("catid", uriCategoryId);
                args.putInt("showsms", 0);
                args.putInt("catPosition", 0);
                args.putString("cat_name", categoryName);
                SmsDetailFragment2 newFragment = new SmsDetailFragment2();
                newFragment.setArguments(args);
                // Adding to the back stack lets Back return to this list.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main_activity, newFragment, SmsUtils.appTag).addToBackStack(null).commit();
            } catch (CursorIndexOutOfBoundsException e) {
            }
        }
    };

    static {
        categoryUri = Uri.parse("content://com.talsarix.smslibrary.providers.smscontentprovider/smscategory");
    }

    public QuotesCategoryFragment() {
    }

    /**
     * The "uri" argument must parse and have a numeric second path segment, or Integer.parseInt
     * throws.
     */
    private void readArguments(Bundle arguments, Bundle savedInstanceState) {
        listType = arguments.getInt("type");
        categoryName = arguments.getString("cat_name");
        currentUri = Uri.parse(arguments.getString("uri"));
        categoryUri = Uri.parse(currentUri.toString() + "/limit/0");
        uriCategoryId = Integer.parseInt(categoryUri.getPathSegments().get(1));
        categoryId = arguments.getInt("cat_id");

        if (arguments.containsKey("firebaseCatId")) {
            firebaseCategoryId = arguments.getString("firebaseCatId");
            Log.e(SmsUtils.appTag, "firebaseCatId:" + firebaseCategoryId);
        }

        // After recreation the saved navigation type wins over the "type" argument.
        if (savedInstanceState != null) {
            navigationType = savedInstanceState.getInt("msg");
        } else {
            navigationType = listType;
        }

        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        bar.setTitle(categoryName);
    }

    /**
     * readArguments has to run before restartLoader, because onCreateLoader reads navigationType,
     * categoryUri and categoryId.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // readArguments below replaces this title with the category name.
        bar.setTitle(getString(R.string.app_name));

        readArguments(getArguments(), savedInstanceState);

        bar.setSubtitle(null);
        bar.setDisplayShowTitleEnabled(true);
        bar.setHomeButtonEnabled(false);
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setIcon(null);

        // Repeats the value readArguments took from the saved state; a missing key gives 0.
        if (savedInstanceState != null) {
            navigationType = savedInstanceState.getInt("msg", 0);
        }

        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        setEmptyText("Loading..!!");

        // Starts with no cursor; rows appear once onLoadFinished swaps one in.
        adapter = new QuoteListAdapter(getActivity(), R.layout.quotes_in_category_row, null, SMSContentProvider.SMS_PROJECTION, new int[]{R.id.icon, R.id.category_name}, 0);

        setListAdapter(adapter);

        // Keeps the progress view up until onLoadFinished shows the list.
        setListShown(false);
        getListView().setOnCreateContextMenuListener(this);
        getListView().setCacheColorHint(Color.TRANSPARENT);
        getListView().setDivider(getResources().getDrawable(R.drawable.divider));
        getListView().setDividerHeight(1);

        // Restarting drops any earlier loader 3 on the activity, so the query uses the current URI
        // and navigation type.
        getActivity().getSupportLoaderManager().restartLoader(3, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement CategoryHost, or this cast throws ClassCastException.
        categoryHost = (CategoryHost) activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.shortcuts, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Each handled item still falls through to the superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                break;

            case R.id.smsCollection:
                AppLauncher.launchAppOrStoreDialog(getActivity(), Category.FACEBOOK, "SMS Collection", "Install SMS Collection for Indian Users!", getResources().getDrawable(R.drawable.cat_icon_sms));

                break;


            case R.id.success:
                AppLauncher.launchAppOrStoreDialog(getActivity(), Category.FACEBOOK, "Facebook and Twitter Messages", "Install Facebook Quotes & Messages", getResources().getDrawable(R.drawable.bookmark_active));

                break;

            case R.id.rate:
                Intent storeRatingIntent;

                storeRatingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_smslibraryplus)));

                startActivity(storeRatingIntent);
                break;

            case R.id.settings:
                Intent intent = new Intent(getActivity(), SmsPreferenceActivity.class);

                startActivity(intent);
                break;

            case R.id.contact:
                try {
                    intent = new Intent(Intent.ACTION_SENDTO);

                    intent.setData(Uri.parse("mailto:" + getResources().getString(R.string.emailid)));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "[SMS Library] Feedback");

                    String version = " - Version: " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;

                    Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()).getAll();

                    // The feedback body puts the app version and a fixed set of preference values,
                    // joined by commas, between marker comments; absent keys appear as "null".
                    intent.putExtra(Intent.EXTRA_TEXT, "/*DO NOT DELETE*/" + version + "," + prefs.get("update_time") + "," + prefs.get("last_update_time") + "," + prefs.get("update_year") + "," + prefs.get("update_month") + "," + prefs.get("update_date") + "," + prefs.get("update_total_pages") + "," + prefs.get("update_page") + "," + prefs.get("fail_reason") + "," + prefs.get("com.talsarix.smslibrary.adfree") + "," + prefs.get("com.talsarix.smslibrary.adfree.num_tokens") + "," + prefs.get("nbofsms2") + "," + prefs.get("nbofsms1") + "/*END*/");

                    // Any exception, such as no app handling mailto, leaves this menu action
                    // without effect.
                    startActivity(intent);
                } catch (Exception e) {
                }
                break;

            case R.id.shareapp:
                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra("sms_body", "Take a look at All In One SMS Library https://play.google.com/store/apps/details?id=com.talsarix.smslibrary");
                // This MIME type sends the share text to an SMS app through the chooser.
                intent.setType("vnd.android-dir/mms-sms");

                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_header)));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Read back by readArguments after recreation.
        bundle.putInt("msg", navigationType);
        bundle.putInt("cat", categoryId);

        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStop() {
        super.onStop();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPref.edit();

        // The key is per category, for example "list_12" for category 12; onLoadFinished reads it
        // to restore the scroll position.
        editor.putInt("list_" + categoryId, getListView().getFirstVisiblePosition());
        editor.apply();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Notifies the host, then opens the detail fragment with a fixed category URI and this list's
     * state.
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        Cursor c = (Cursor) listView.getItemAtPosition(position);

        categoryHost.onListInteraction();
        // This local variable hides the static currentUri; the static field is not changed here.
        Uri currentUri = Uri.parse("content://com.talsarix.smslibrary.providers.smscontentprovider/smscategory/1");

        Bundle args = new Bundle();
        args.putString("uri", currentUri.toString());

        // The bookmark position is passed only when the list shows all rows.
        if (navigationType == 0) {
            args.putInt("cat_bookmark", position);
        }

        args.putInt("navigationType", navigationType);
        args.putString("cat_name", categoryName);
        args.putInt("cat_id", categoryId);
        args.putInt("position", position);
        args.putInt("catid", uriCategoryId);
        args.putInt("showsms", 0);
        args.putInt("catPosition", 0);
        args.putInt("type", navigationType);

        SmsDetailFragment2 newFragment = new SmsDetailFragment2();

        newFragment.setArguments(args);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        // Replace whatever is in the fragment container view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        // Then commit the transaction
        transaction.addToBackStack(null);

        transaction.replace(R.id.content_main_activity, newFragment, "showSMSFragment")
                .commit();

    }

    /**
     * Any navigation type other than 0 or 1 is reset to 0 and loads all rows.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        switch (navigationType) {
            case 0:
                return new CursorLoader(getActivity(), categoryUri, null, null, null, null);

            case 1:
                // For categoryId 5 the selection is "bookmark=1 and cat_id = 5"; categoryId is an
                // int, so only digits are appended.
                return new CursorLoader(getActivity(), categoryUri, null, "bookmark=1 and cat_id = " + categoryId, null, null);
        }
        navigationType = 0;
        return new CursorLoader(getActivity(), categoryUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        // Load results can arrive after the fragment has left its activity, and the code below
        // needs the activity.
        // Taken even while hidden: the loader closes the cursor this one replaces.
        adapter.swapCursor(data);
        // isVisible is false when the fragment is not added, is hidden, or has no attached view.
        if (!isVisible()) // not added to activity
            return;

        // Rebuilt on every load so it matches the current rows.
        existingPostIds = new HashSet<>();

        if (data.moveToFirst()) {
            do {
                // post_id is read as a string and parsed; a non-numeric value throws
                // NumberFormatException.
                existingPostIds.add(Integer.parseInt(data.getString(data.getColumnIndex("post_id"))));

            } while (data.moveToNext());
        }

        cursor = data;
        // Animates the reveal only when the fragment is resumed.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }

        if (data.getCount() == 0) {
            setEmptyText("Empty");
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // With no saved value, the default is the current first visible position.
        int previousFirstVisibleItem = sharedPref.getInt("list_" + categoryId, getListView().getFirstVisiblePosition());

        // A saved position past the end resets to the top: saved 80 with 40 rows gives 0.
        if (previousFirstVisibleItem > data.getCount()) {
            previousFirstVisibleItem = 0;
        }

        // Near positions scroll smoothly; for example, 120 jumps straight there with setSelection.
        if (previousFirstVisibleItem < 50) {
            getListView().smoothScrollToPosition(previousFirstVisibleItem);
        } else {
            getListView().setSelection(previousFirstVisibleItem);
        }

        Log.e(SmsUtils.appTag, "cursor:" + Arrays.toString(data.getColumnNames()) + "::" + firebaseCategoryId);

        // Counts only the posts found by this load's remote read.
        newMessageCount = 0;

        if (!TextUtils.isEmpty(firebaseCategoryId)) loadFirebaseMessages();
    }

    /**
     * Reads the category's children once in key order and maps each one to SmsDbData. Each post
     * whose id is not in existingPostIds is inserted with its own bulkInsert call.
     */
    private void loadFirebaseMessages() {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        db.getReferenceFromUrl("https://YOUR_FIREBASE_PROJECT.firebaseio.example/messages/sms").child(firebaseCategoryId).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot s : snapshot.getChildren()) {
                    SmsDbData data = s.getValue(SmsDbData.class);
                    if (!existingPostIds.contains(data.postId)) {
                        newMessageCount++;
                        Log.e(SmsUtils.appTag, "quote on child added:" + data.postId);

                        ContentValues cv = new ContentValues();

                        cv.put("post_id", data.postId);
                        cv.put("cat_id", data.catId);
                        // New posts are stored with a content count of 1, unbookmarked, under a
                        // fixed user name.
                        cv.put("cat_count_content", 1);
                        cv.put("sms_body", data.message);
                        cv.put("bookmark", 0);
                        // Wall-clock time in seconds, as the stored messages have it.
                        cv.put("sms_update_time", System.currentTimeMillis() / 1000);
                        cv.put("user_name", "SMSLUV");

                        // The callback can arrive after the fragment has left its activity; the
                        // post is then counted but not inserted.
                        if (getActivity() != null) {
                            getActivity().getContentResolver().bulkInsert(postUri, new ContentValues[]{cv});
                        }
                    }
                }

                // Observers of the provider's content URI are told to requery only if at least one
                // new post was found.
                if (newMessageCount > 0) {
                    if (getActivity() != null) {
                        getActivity().getContentResolver().notifyChange(SMSContentProvider.CONTENT_URI, null);
                    }
                }
            }
        });
    }

    /**
     * Drops the cursor so the adapter stops using one the loader is releasing.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        adapter.swapCursor(null);
    }
}
