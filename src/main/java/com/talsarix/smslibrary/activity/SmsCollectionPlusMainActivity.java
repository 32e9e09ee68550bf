/*
 * Runs the main screen: a nested list fragment shows categories from the app's content provider.
 * After each visible load, it reads a Firebase Realtime Database node once to insert categories
 * missing locally and to remember their database keys for the child category screen. onCreate sets
 * up Firebase, App Check, database persistence, the banner ad unless opened as an app link, remote
 * config, the Facebook callback manager and the saved background; it then adds the list fragment
 * on first creation and finally signs in anonymously. The static fields viewMode, fm and prefs are
 * shared with the nested fragment, so the fragment depends on onCreate having assigned them. Share
 * and sheet callbacks are forwarded to a detail fragment found by tag, and back on the category
 * list shows a rating dialog instead of leaving.
 */
package com.talsarix.smslibrary.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talsarix.smslibrary.R;
import com.talsarix.smslibrary.firebase.CategoryDbData;
import com.talsarix.smslibrary.preferences.SmsPreferenceActivity;
import com.talsarix.smslibrary.providers.SMSContentProvider;

import ads.AdHelper;
import app.callback.ShareListener;
import app.host.CategoryListener;
import app.category.CategoryAdapter;
import app.category.ChildCategoryFragment;
import app.category.QuotesCategoryFragment;
import app.category.SmsDetailFragment2;
import app.share.AppLauncher;
import app.share.Category;
import app.host.CategoryHost;
import app.sms.SmsUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;

/*
 * Displays the main categories of SMS and Quotes
 */
public class SmsCollectionPlusMainActivity extends BaseAdActivity implements
        CategoryListener, CategoryHost, app.share.ShareListener, ShareListener {
    /**
     * Toggled between 0 and 1 by the bookmarks menu item. It is static so the nested fragment can
     * read it, and both the activity and the fragment save it under "msg".
     */
    public static int viewMode = 0; //0 = categories, 1 = bookmarked categories
    /**
     * Set in onCreate and used by the fragment's click handler; as a static it refers to the
     * manager of the most recently created activity.
     */
    private static FragmentManager fm;
    /**
     * Assigned in onCreate; getBackgroundStyle and showFeaturePrompt read it, so they must run
     * after that assignment.
     */
    private static SharedPreferences prefs;
    /**
     * Read from the launch intent; when true, onCreate skips the banner ad.
     */
    boolean isAppLink;
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, so a
     * listener referenced nowhere else could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    private int pendingCount = 0;
    private int retryLimit = 10;
    Random random = new Random();
    /**
     * An instance field, so it starts false in every new activity. The catch in onCreate absorbs
     * the DatabaseException thrown when persistence is set after the database is already in use.
     */
    private boolean firebaseDbInitialized = false;
    /**
     * Matched against requestCode in onActivityResult to pick out the Google sign-in result.
     */
    private int signInRequestCode = 5802;
    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener authListener;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Defaults to 3 and is overwritten only when the remote config fetch succeeds.
     */
    private long nbOfDays = 3;
    /**
     * Shows the top-level categories from the content provider through a CursorLoader, choosing
     * the all-categories or bookmarked URI from viewMode. After each load while visible, it reads
     * the Firebase parent category node once, records each entry's key by category id and inserts
     * categories not yet stored locally. A click opens a child category screen with the id, name,
     * view mode and any recorded key.
     */
    public static class CategoryListFragment extends ListFragment implements
            LoaderManager.LoaderCallbacks<Cursor> {
        public static final Uri CATEGORY_URI = Uri
                .parse("content://com.talsarix.smslibrary.providers.smscontentprovider/smscategory");
        public static final Uri FAV_CATEGORY_URI = Uri
                .parse("content://com.talsarix.smslibrary.providers.smscontentprovider/smscategory/fav");
        CategoryAdapter mAdapter;
        private CategoryHost host;
        private boolean initialized;
        private Context ctx;
        /**
         * Rebuilt from the cursor on each visible load and read by the Firebase callback to skip
         * ids already stored.
         */
        private HashSet<Integer> existingCatIds;
        /**
         * Maps a local cat_id to its Firebase child key. It is filled asynchronously, so a
         * category clicked before the callback arrives is opened without a key.
         */
        private HashMap<Integer, String> firebaseIds = new HashMap<>();

        public CategoryListFragment() {
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // A recreated fragment is a new instance with initialized false, so setup runs again
            // even with saved state; it is skipped only when this same instance was already set
            // up.
            if (savedInstanceState == null || !initialized) {
                initialized = true;
                setHasOptionsMenu(true);
                {
                    // The activity installs its toolbar as the action bar in onCreate before
                    // committing this fragment, so the bar is in place by now.
                    ActionBar bar = ((AppCompatActivity) getActivity())
                            .getSupportActionBar();
                    bar.setTitle("SMS Library");
                    bar.setSubtitle(null);
                    bar.setDisplayShowTitleEnabled(true);
                    bar.setHomeButtonEnabled(false);
                    bar.setDisplayHomeAsUpEnabled(false);
                }
                setEmptyText("Loading..!!");
                // Starts with no cursor; rows appear when onLoadFinished swaps the loaded cursor
                // in, with columns bound to the icon and name views.
                mAdapter = new CategoryAdapter(getActivity(),
                        R.layout.category_row, null,
                        SMSContentProvider.CATEGORY_PROJECTION, new int[]{R.id.icon,
                        R.id.category_name}, 0);
                mAdapter.setCountHidden(true);
                setListAdapter(mAdapter);
                setHasOptionsMenu(true);
                // Shows the progress indicator until onLoadFinished calls setListShown(true).
                setListShown(false);
                getListView().setOnCreateContextMenuListener(this);
                getListView().setCacheColorHint(Color.TRANSPARENT);
                getListView().setDivider(getResources()
                        .getDrawable(R.drawable.divider));
                getListView().setDividerHeight(1);
                // initLoader with id 0 reuses a running loader after recreation; reloadCategories
                // uses restartLoader with the same id to query again with the current viewMode.
                getActivity().getSupportLoaderManager().initLoader(0, null, this);
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            ctx = context;
            // The host activity must implement CategoryHost, otherwise this cast throws
            // ClassCastException.
            host = (CategoryHost) context;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.shortcuts, menu);
            // The item is titled after the view it switches to: in the categories view it reads
            // Bookmarks, and in the bookmarks view it reads Categories.
            if (viewMode == 0) {
                menu.findItem(R.id.bookmarks).setTitle("Bookmarks");
            } else {
                menu.findItem(R.id.bookmarks).setTitle("Categories");
            }
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            Intent i;
            switch (item.getItemId()) {
                case R.id.shareapp:
                    i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    i.putExtra(
                            Intent.EXTRA_TEXT,
                            "Take a look at All In One SMS Library "
                                    + "https://play.google.com/store/apps/details?id=com.talsarix.smslibrary");
                    i.setType("text/plain");
                    // Wrapping the intent in a chooser shows the app picker each time rather than
                    // a saved default.
                    i = Intent.createChooser(i, getResources()
                            .getString(R.string.share_header));
                    startActivity(i);
                    break;
                case R.id.settings:
                    i = new Intent(getActivity(), SmsPreferenceActivity.class);
                    startActivity(i);
                    break;
                case R.id.contact:
                    try {
                        i = new Intent(Intent.ACTION_SENDTO);
                        i.setData(Uri.parse("mailto:" + getResources().getString(R.string.emailid)));
                        i.putExtra(Intent.EXTRA_SUBJECT, "[SMS Library] Feedback");
                        // getPackageInfo can throw NameNotFoundException, and startActivity fails
                        // when no app handles mailto; the surrounding catch swallows both, so the
                        // item then does nothing.
                        String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                        SharedPreferences mprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        Map<String, ?> m = mprefs.getAll();
                        // Appends the version and a fixed list of preference values, comma
                        // separated; a missing key is concatenated as the text null.
                        i.putExtra(Intent.EXTRA_TEXT, "/*DO NOT DELETE*/" + " - Version: " + version +
                                "," + m.get("update_time") +
                                "," + m.get("last_update_time") +
                                "," + m.get("update_year") +
                                "," + m.get("update_month") +
                                "," + m.get("update_date") +
                                "," + m.get("update_total_pages") +
                                "," + m.get("update_page") +
                                "," + m.get("fail_reason") +
                                "," + m.get("com.talsarix.smslibrary.adfree") +
                                "," + m.get("com.talsarix.smslibrary.adfree.num_tokens") +
                                "," + m.get("nbofsms2") +
                                "," + m.get("nbofsms1") +
                                "/*END*/");
                        startActivity(i);
                    } catch (Exception e) {

                    }
                    break;
                case R.id.rate:
                    String packname = getString(R.string.market_smslibraryplus);
                    i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(packname));
                    startActivity(i);
                    break;
                case R.id.success:
                    AppLauncher.launchAppOrOpenMarket(getActivity(), Category.MOTIVATIONAL);
                    break;
                case R.id.smsCollection:
                    AppLauncher.launchAppOrOpenMarket(getActivity(), Category.LOVEROMANCE);
                    break;
                case R.id.bookmarks:
                    // 1 - viewMode flips 0 to 1 and 1 to 0. Restarting the loader reruns
                    // onCreateLoader with the other URI, and invalidating the menu reruns
                    // onCreateOptionsMenu so the title flips too.
                    viewMode = 1 - viewMode;
                    reloadCategories();
                    getActivity().invalidateOptionsMenu();
            }
            return super.onOptionsItemSelected(item);
        }


        @Override
        public void onSaveInstanceState(Bundle b) {
            // Uses the same "msg" key the activity writes; the activity's onRestoreInstanceState
            // reads it back into viewMode.
            b.putInt("msg", viewMode);
            super.onSaveInstanceState(b);
        }

        @Override
        @SuppressLint("Range")
        public void onListItemClick(ListView l, final View v, final int position, final long id) {
            super.onListItemClick(l, v, position, id);
            // Lets the host react first; the activity responds by asking the application to show
            // its app-open ad.
            host.onListInteraction();
            Cursor cursor = (Cursor) l.getItemAtPosition(position);
            int columnIndex = cursor.getColumnIndex("cat_id");
            int cat_id = 0;
            // cat_id stays 0 if the cursor cannot move to the clicked position.
            if (cursor.moveToPosition(position)) {
                cat_id = cursor.getInt(columnIndex);
            }
            // This one id shows an ad through AdHelper and returns without opening a child screen.
            if (cat_id == 371) {//AIO App
                AdHelper.getInstance(ctx)
                        .showAd("AIOSms", () -> onAdComplete());
                return;
            }
            Uri uri = Uri
                    .parse("content://com.talsarix.smslibrary.providers.smscontentprovider/smscategory/"
                            + cat_id);
            Bundle b = new Bundle();
            b.putString("uri", uri.toString());
            // The Firebase key is passed only when the database callback has already recorded this
            // id.
            if (firebaseIds.containsKey(cat_id)) {
                String firebaseCatKey = firebaseIds.get(cat_id);
                b.putString("firebaseCatId", firebaseCatKey);
            }
            b.putInt("cat_id",
                    Integer.parseInt(cursor.getString(cursor.getColumnIndex("cat_id"))));
            b.putString("cat_bookmark",
                    cursor.getString(cursor.getColumnIndex("sms_cat_name")));
            b.putString("cat_name", cursor.getString(cursor.getColumnIndex("sms_cat_name")));
            b.putInt("type", viewMode);
            Fragment fqf = new ChildCategoryFragment();
            fqf.setArguments(b);
            // Adding to the back stack lets back return to this list; the "QuotesList" tag is what
            // the activity's preference listener looks up.
            FragmentTransaction tr = fm.beginTransaction();
            tr.addToBackStack(null);
            tr.replace(R.id.content_main_activity, fqf, "QuotesList").commit();


        }

        private static void onAdComplete() {
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }

        @SuppressLint("Range")
        @Override
        public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
            // Taken even while hidden: the loader closes the cursor this one replaces.
            mAdapter.swapCursor(data);
            // A hidden fragment, such as one covered by a child screen, still takes the cursor but
            // skips the list display and Firebase sync below.
            if (!isVisible()) {
                return;
            }

            existingCatIds = new HashSet<>();
            Cursor cursor = data;
            if (cursor.moveToFirst()) {
                do {//collect the category ids already stored locally
                    int cat_id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("cat_id")));
                    existingCatIds.add(cat_id);
                } while (cursor.moveToNext());
            }
            // The show animation plays only when the fragment is resumed.
            if (isResumed()) {
                setListShown(true);
            } else {
                setListShownNoAnimation(true);
            }
            // The loading text set in onActivityCreated is replaced when the cursor has no rows.
            if (data.getCount() == 0) {
                setEmptyText("Empty");
            }
            // Reads the node once, ordered by key, and maps each child to CategoryDbData.
            FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
            mDatabase.getReferenceFromUrl("https://sms-library-db.example/messages/categories/parent")
                    .orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot snap : dataSnapshot.getChildren()) {
                        CategoryDbData cdata = snap.getValue(CategoryDbData.class);
                        Log.i(SmsUtils.appTag, "cat_id:" + cdata.catid + ":catKey:" + snap.getKey());
                        firebaseIds.put(cdata.catid, snap.getKey());//Record the firebase keys, passed on to the child category screen
                        // The key is recorded before this check, so categories already stored
                        // still get their Firebase key.
                        if (existingCatIds.contains(cdata.catid)) {
                            continue;
                        }
                        //store categories that are missing locally
                        ContentValues ids = new ContentValues();
                        // Missing categories are inserted as top-level rows with parent_id 0, not
                        // bookmarked, using one bulkInsert call per row.
                        ids.put("cat_id", cdata.catid);
                        ids.put("description", cdata.description);
                        ids.put("sms_cat_name",
                                cdata.name);
                        ids.put("parent_id",
                                0);
                        ids.put("spare_1",
                                0);
                        ids.put("bookmark",
                                0);
                        getActivity().getContentResolver().bulkInsert(
                                SMSContentProvider.CONTENT_URI,
                                new ContentValues[]{ids});
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Only viewMode 0 and 1 select a URI.
            Uri uri = null;
            switch (viewMode) {
                case 0:
                    uri = CATEGORY_URI;
                    break;
                case 1:
                    uri = FAV_CATEGORY_URI;
                    break;
            }
            // Uses the context saved in onAttach.
            return new CursorLoader(ctx,
                    uri, null, null, null, null);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the adapter's reference to a cursor the loader is about to close.
            mAdapter.swapCursor(null);
        }

        public void reloadCategories() {
            //cat list fragment
            getActivity().getSupportLoaderManager().restartLoader(0, null, this);

        }
    }

    @Override
    public void onShareOptionSelected(int position) {
        // Forwards the choice only when the detail fragment tagged "showSMSFragment" is present
        // and is an SmsDetailFragment2; otherwise it is ignored.
        Fragment fq = getSupportFragmentManager().findFragmentByTag("showSMSFragment");
        if (fq != null && fq instanceof SmsDetailFragment2) {
            ((SmsDetailFragment2) fq).handleClick(position);
        }
    }

    /**
     * Only logs the user id or the signed-out state.
     */
    private static void onAuthStateChanged(FirebaseAuth auth) {
        FirebaseUser user = auth.getCurrentUser();
        if (user != null) {
            Log.d(SmsUtils.appTag, "onAuthStateChanged:signed_in:" + user.getUid());
        } else {
            Log.d(SmsUtils.appTag, "onAuthStateChanged:signed_out");
        }
    }

    private static void onAnonymousSignIn(Task<AuthResult> task) {
        Log.d(SmsUtils.appTag, "signInAnonymously:onComplete:" + task.isSuccessful());
        if (!task.isSuccessful()) {
            Log.w(SmsUtils.appTag, "signInAnonymously", task.getException());
        }
    }

    @Override
    public void shareOnFacebook(int catID) {
        // Builds a link carrying the category id as its query and opens it with the static
        // ShareDialog.show, separate from the dialog cached by getShareDialog.
        String url = "https://www.messages-site.example?p=" + catID;
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url)).build();
        ShareDialog.show(this, content);
    }

    @Override
    public void onSheetHidden() {
        Fragment fq = getSupportFragmentManager().findFragmentByTag("showSMSFragment");
        if (fq != null && fq instanceof SmsDetailFragment2) {
            ((SmsDetailFragment2) fq).hideShareSheet();
        }

    }

    private void showFeaturePrompt() {
        // feature_id starts at 1: the first launch only raises it to 2, the next shows the
        // promotion dialog and raises it to 3, and from 3 on nothing is shown.
        int feature_id = prefs.getInt("feature_id", 1);
        if (this.getIntent().hasExtra("startupdate")) {
            checkStartUpdate(true);
        }
        if (feature_id == 1) {
            prefs.edit().putInt("feature_id", feature_id + 1).apply();
        } else if (feature_id == 2) {
            Drawable drawable = getResources().getDrawable(R.drawable.cat_icon_love_messages);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Love Messages (Ad)");
            builder.setMessage("Do you want to try 5000+ Love Messages Collection!")
                    .setCancelable(false)
                    .setIcon(drawable)
                    .setPositiveButton("Yes", this::onLoveMessagesYes)
                    .setNegativeButton("No", SmsCollectionPlusMainActivity::onNoCancel);
            builder.create().show();

            prefs.edit().putInt("feature_id", feature_id + 1).apply();

        }
    }

    private void setupAuth() {
        auth = FirebaseAuth.getInstance();
        // The listener is added in onStart, which runs after onCreate has called this method, and
        // removed in onStop.
        authListener = firebaseAuth -> onAuthStateChanged(firebaseAuth);
        signInAnonymously();
    }

    private void signInAnonymously() {
        auth.signInAnonymously()
                .addOnCompleteListener(SmsCollectionPlusMainActivity.this, task -> onAnonymousSignIn(task));
    }

    private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
        Log.d(SmsUtils.appTag, "firebaseAuthWithGoogle:" + acct.getId());
        // The progress dialog is dismissed in the completion callback whether sign-in succeeded or
        // failed.
        final ProgressDialog progressDialog = new ProgressDialog(SmsCollectionPlusMainActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Signing in..");
        progressDialog.show();
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);

        auth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        Log.d(SmsUtils.appTag, "signInWithCredential:onComplete:" + task.isSuccessful());
                        if (!task.isSuccessful()) {
                            Log.w(SmsUtils.appTag, "signInWithCredential", task.getException());
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    private ShareDialog getShareDialog() {
        // Created once and registered with callbackManager, so callbackManager must exist first;
        // onCreate creates it just before calling this.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
            shareDialog.registerCallback(callbackManager,
                    new FacebookCallback<Sharer.Result>() {

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onSuccess(Sharer.Result result) {


                        }

                        @Override
                        public void onError(FacebookException error) {
                        }

                    });
        }
        return shareDialog;
    }

    /**
     * Indexes 0 to 2 pick a background; any other value falls back to the same drawable as 0.
     */
    private Drawable getBackgroundDrawable(int index) {
        Drawable d = null;
        switch (index) {
            case 0:
                d = getResources().getDrawable(R.drawable.background_light_brown);
                break;
            case 1:
                d = getResources().getDrawable(R.drawable.background_brown_texture);
                break;
            case 2:
                d = getResources().getDrawable(R.drawable.background_dark);
                break;
            default:
                d = getResources().getDrawable(R.drawable.background_light_brown);
                break;
        }
        return d;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook callback manager, whatever the request code, so its
        // share flow can finish.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == signInRequestCode) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            // A failed or cancelled Google sign-in ends here without further action.
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            }
        }
    }

    private void onRateLater(DialogInterface dialog, int which) {
        // Rate Later closes the activity, while Rate App opens the store and leaves the activity
        // running.
        finish();
    }

    private void onRateApp(DialogInterface dialog, int which) {
        AppLauncher.openMarket(this, Category.SMSLIBRARY);
        Toast.makeText(this, "Please give 5 stars!", Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onBackPressed() {
        // A visible bottom bar fragment is removed first, in the same back press.
        Fragment fqfcat = fm.findFragmentByTag("bottomBarFragmentLayout");
        if (fqfcat != null && fqfcat.isVisible()) {
            fm.beginTransaction().remove(fqfcat).commit();
        }
        Fragment fqf = getSupportFragmentManager().findFragmentByTag("CatList");
        // On the category list, back shows a rating dialog instead of leaving; elsewhere the
        // default handling pops the child screen off the back stack.
        if (fqf != null && fqf.isVisible()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);
            builder.setTitle("Rate SMS Library");
            builder.setMessage(
                    "If you like this app please take a moment to rate it.")
                    .setIcon(R.drawable.ic_notif);
            builder.setPositiveButton("Rate Later", this::onRateLater);
            builder.setNeutralButton("Rate App", this::onRateApp);
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_main);
        // Firebase and App Check are set up before any other Firebase call in this method.
        FirebaseApp.initializeApp(this);
        FirebaseAppCheck.getInstance().installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory.getInstance());
        setupViews();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        isAppLink = getIntent().getBooleanExtra(getString(R.string.isAppLink), false);
        prefs = PreferenceManager
                .getDefaultSharedPreferences(SmsCollectionPlusMainActivity.this);
        if (!firebaseDbInitialized) {
            try {
                FirebaseDatabase.getInstance().setPersistenceEnabled(true);
            } catch (DatabaseException e) {
                e.printStackTrace();
            }
            firebaseDbInitialized = true;
        }
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        if (!isAppLink) {
            LinearLayout banner = findViewById(R.id.ad_layout);
            loadBannerAd(banner);
            showInterstitialAd();
        }

        // The argument is the cache expiration in seconds, so 43200 reuses fetched values for up
        // to 12 hours.
        mFirebaseRemoteConfig.fetch(43200L)
                .addOnCompleteListener(this, task -> onRemoteConfigFetched(task));
        callbackManager = CallbackManager.Factory.create();
        shareDialog = getShareDialog();
        // The shared id set is filled from the comma-separated "cat_update" preference only while
        // empty, so later activities in the same process keep the existing set.
        if (SMSApplication.otherCategoryIdSet.isEmpty()) {
            SMSApplication.otherCategoryIdSet.addAll(SMSApplication.splitToIntSet(prefs.getString("cat_update", ""), ","));
        }
        // A one-element array lets the preference listener lambda update the value, since a
        // captured local must be effectively final.
        final int[] stylePosition = new int[]{0};
        stylePosition[0] = prefs.getInt("backgroundColorValue", 0);
        final LinearLayout rootView = findViewById(R.id.mainParentLayout);
        rootView.setBackground(getBackgroundDrawable(stylePosition[0]));

        int isFirstTime = prefs.getInt("isFirstTimeAPi", 0);
        Log.e(SmsUtils.appTag, "isFirstTime:" + isFirstTime);
        // The flag is written once on first launch; here it is only logged.
        if (isFirstTime == 0) {
            prefs.edit().putInt("isFirstTimeAPi", 1).apply();
        }
        fm = getSupportFragmentManager();
        // On recreation the fragment manager restores "CatList" itself, so adding it again would
        // stack a second list.
        if (savedInstanceState == null) {
            //cat list fragment
            Fragment fqfcat = new CategoryListFragment();

            Bundle b = new Bundle();
            b.putInt("type", viewMode);
            FragmentTransaction ft = fm.beginTransaction();
            fqfcat.setArguments(b);
            ft.replace(R.id.content_main_activity, fqfcat, "CatList")
                    .commit();
        }
        prefListener = (sharedPreferences, key) -> {
            // Only background changes are handled. The root background and the shared theme text
            // color are updated, then the visible list redraws its rows, with the category list
            // taking priority.
            if (key.equals("backgroundColorValue")) {
                stylePosition[0] = prefs
                        .getInt("backgroundColorValue", 0);
                rootView.setBackground(getBackgroundDrawable(stylePosition[0]));
                rootView.invalidate();
                SMSApplication.themeTextColor = getBackgroundStyle();
                Fragment catfq = fm.findFragmentByTag("CatList");
                if (catfq != null && catfq.isVisible()) {
                    CategoryListFragment fq = (CategoryListFragment) catfq;
                    (fq.getListView()).invalidateViews();
                    return;
                }
                Fragment childcatfq = fm.findFragmentByTag("QuotesList");
                if (childcatfq != null && childcatfq.isVisible()) {
                    QuotesCategoryFragment fq = (QuotesCategoryFragment) childcatfq;
                    fq.getListView().invalidateViews();
                }
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
        showFeaturePrompt();
        ProgressDialog pdialog = new ProgressDialog(SmsCollectionPlusMainActivity.this);
        pdialog.setCancelable(false);
        pdialog.setMessage("Loading Categories....");
        pdialog.show();
        // The dialog closes after 2000 ms whether or not the categories have loaded.
        new Handler().postDelayed(pdialog::dismiss, 2000);
        setupAuth();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the mode saved under "msg", defaulting to the categories view, 0.
        viewMode = savedInstanceState.getInt("msg", 0);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("msg", viewMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // auth and authListener are set by setupAuth during onCreate, which precedes onStart.
        auth.addAuthStateListener(authListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }

    private void showInterstitialAd() {
        Log.w(SmsUtils.appTag, "showing interstitial ad");
    }

    private void onRemoteConfigFetched(Task<Void> task) {
        if (task.isSuccessful()) {
            // On success nbOfDays takes the long stored under that key in remote config; on
            // failure it keeps its value, which is 3 unless set before.
            nbOfDays = mFirebaseRemoteConfig.getLong("nbOfDays");
            Log.e(SmsUtils.appTag, "nbOfDays = " + nbOfDays);
        } else {
            Log.e(SmsUtils.appTag, "failed = " + task.getException().toString());
        }
    }

    private static void checkStartUpdate(boolean isLaunch) {
    }

    private void onLoveMessagesYes(DialogInterface dialog, int id) {
        AppLauncher.openMarket(this, Category.LOVEMESSAGE);
    }

    private static void onNoCancel(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    public static int getBackgroundStyle() {
        // Returns the saved text color, or Color.DKGRAY when none is stored; prefs must already be
        // assigned by onCreate.
        return prefs.getInt("backgroundStyleValue",
                Color.DKGRAY);
    }

    private void setupViews() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The cast requires the application class to be SMSApplication.
     */
    private void showAppOpenAd() {
        ((SMSApplication) getApplication()).getAppOpenManager().showAppOpenAd();
    }

    @Override
    public void onListInteraction() {
        showAppOpenAd();
    }

    /**
     * Called each time the message screen shows a message.
     */
    @Override
    public void onContentChanged() {
        // The platform also calls this when setContentView changes the content, including the call
        // in onCreate.
        super.onContentChanged();
        ((SMSApplication) getApplication()).getAppOpenManager().maybeShowInterstitial();
    }
}
