/*
 * A fragment that shows one record at a time from a cursor, which a loader (id 7, on the
 * activity's loader manager) fetches from the content provider's smspost path. onAttach takes the
 * context and the host's callbacks. onCreateView builds the views and preferences.
 * onActivityCreated adds a bottom bar (ActionBarFragment), reads the arguments and starts the
 * loader. onLoadFinished stores the cursor and calls refreshViews, which fills the text, bookmark
 * icons, action bar title and subtitle, and reports the shown post to the host. Next and back
 * buttons, horizontal swipes and the bookmark button all go through one click listener. A bookmark
 * toggle writes through the content resolver and restarts the loader.
 */
package app.category;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.share.AppLauncher;
import app.share.Category;
import app.sms.ActivityCallback;
import app.sms.DataListener;
import app.sms.FragmentCallback;
import app.sms.SmsSender;
import app.sms.SmsUtils;

import com.talsarix.smslibrary.R;
import com.talsarix.smslibrary.activity.SmsCollectionPlusMainActivity;

public class SmsDetailFragment extends Fragment implements OnTouchListener,
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Static, so a preference change seen by any instance sets it for all of them. Only the
     * preference listener writes it.
     */
    static boolean preferencesChanged;
    /**
     * These are static so that the static nested ActionBarFragment can assign them and onTouch can
     * click them. prevButton is assigned both in onCreateView and in ActionBarFragment, and the
     * later assignment wins.
     */
    public static Button nextButton;
    public static Button prevButton;
    public static Button shareButton;
    Uri contentUri;
    String categoryName;
    SmsSender analyticsTracker;
    ActivityCallback activityCallback;
    FragmentCallback fragmentCallback;
    public Button favButton;
    public TextView contentView;
    MenuItem favMenuItem;
    Animation backAnimation;
    Animation nextAnimation;
    protected WindowManager windowManager;
    TextView charCountView;
    SharedPreferences preferences;
    /**
     * The index of the record shown. It is kept equal to the cursor position after navigation and
     * read back by getCurrentBodyText.
     */
    int cursorPosition = 0;
    int categoryId = 0;
    private TextView chapterNameView;
    private OnSharedPreferenceChangeListener preferenceListener;
    private int lastPosition = 0;
    private ActionBar actionBar;
    private boolean isWidget;
    private Context context;
    private Cursor cursor;
    private String urlFormat;
    private boolean gaAccessEnabled;
    private DataListener dataListener;
    private float touchDownY;
    private float touchDownX;
    /**
     * Stays 0 until a load finishes. updateBookmarkState uses it to choose between a
     * "position/count" subtitle and the category name.
     */
    private int cursorCount = 0;
    private int messageId = 0;
    private int type = 0;
    // action bar buttons action listener
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // receives events from action bar buttons
            switch (v.getId()) {
                case R.id.share:
                    shareText(getCurrentBodyText());
                    break;
                case R.id.copy:
                    break;
                // Toggles the bookmark of the shown row, for example 0 becomes 1. The toast and
                // icons change only if the provider reports at least one updated row. The loader
                // restarts in either case, so the cursor reloads the stored value.
                case R.id.favList:
                    if (cursor == null) {
                        break;
                    }
                    // A freshly loaded cursor sits at -1. It is moved to the shown row first,
                    // because updateBookmark reads _id from the current position.
                    if (cursor.getPosition() == -1) {
                        cursor.moveToPosition(cursorPosition);
                    }
                    int isBookmarked = cursor.getInt(cursor.getColumnIndex("bookmark"));
                    if (isBookmarked == 0) {
                        isBookmarked = 1;
                    } else {
                        isBookmarked = 0;
                    }
                    if (updateBookmark(isBookmarked) > 0) {
                        if (isBookmarked == 1) {
                            Toast.makeText(context, "Favorite Set!!", Toast.LENGTH_SHORT)
                                    .show();
                            favButton.setBackground(getResources().getDrawable(R.drawable.bookmark_active));
                            if (favMenuItem != null) {
                                favMenuItem.setIcon(getResources().getDrawable(R.drawable.bookmark_active));
                            }
                        } else {
                            Toast.makeText(context, "Removed from Favorites!",
                                    Toast.LENGTH_SHORT).show();
                            favButton.setBackground(getResources().getDrawable(R.drawable.bookmark_inactive));
                            if (favMenuItem != null) {
                                favMenuItem.setIcon(getResources()
                                        .getDrawable(R.drawable.bookmark_inactive));
                            }
                        }
                    }
                    getActivity().getSupportLoaderManager()
                            .restartLoader(7, null, SmsDetailFragment.this);
                    break;
                // Wraps around: on the last row moveToNext fails and the cursor goes to the first
                // row. For example, with 5 rows, position 4 becomes 0. Before a load, the null
                // cursor's NullPointerException is caught.
                case R.id.next: {
                    try {
                        if (!cursor.moveToNext()) {
                            cursor.moveToFirst();
                        }
                        cursorPosition = cursor.getPosition();
                        contentView.scrollTo(0, 0);
                        refreshViews();
                        nextAnimation.reset();
                        contentView.clearAnimation();
                        contentView.startAnimation(nextAnimation);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                break;
                // Wraps to the last row when moving back from the first. The animation starts
                // before refreshViews changes the text.
                case R.id.back: {
                    try {
                        if (!cursor.moveToPrevious()) {
                            cursor.moveToLast();
                        }
                        cursorPosition = cursor.getPosition();
                        contentView.scrollTo(0, 0);
                        backAnimation.reset();
                        contentView.clearAnimation();
                        contentView.startAnimation(backAnimation);
                        refreshViews();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case R.id.content_new_sms_item:
                    break;
                // Any other view id copies the current text to the clipboard.
                default:
                    ClipboardManager clipboard = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    final CharSequence body = getCurrentBodyText();
                    clipboard.setText(body);
                    Toast.makeText(context, "Copied!", Toast.LENGTH_SHORT)
                            .show();
            }
        }
    };

    /**
     * No arguments are set here. loadArguments reads getArguments(), so the caller must attach a
     * Bundle with cat_name, position, type and cat_id first.
     */
    public static SmsDetailFragment newInstance(int categoryId) {
        SmsDetailFragment pageFragment = new SmsDetailFragment();

        return pageFragment;
    }

    /**
     * Moves the cursor to cursorPosition. If that row no longer exists, for example after a reload
     * with fewer rows, it falls back to the first row and resets cursorPosition to 0. An empty or
     * null cursor yields "". In widget mode it also refreshes categoryName from the row. HTML in
     * the body is converted to plain text.
     */
    private String getCurrentBodyText() {
        String currentBodyText = "";
        if (cursor != null) {
            if (cursor.moveToPosition(cursorPosition) == false) {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        cursorPosition = cursor.getPosition();
                        if (isWidget) {
                            categoryName = getCategoryName();
                        }
                        currentBodyText = Html.fromHtml(
                                cursor.getString(cursor.getColumnIndex("sms_body")))
                                .toString();
                    }
                }
            } else {
                if (isWidget) {
                    categoryName = getCategoryName();
                }
                currentBodyText = Html.fromHtml(
                        cursor.getString(cursor.getColumnIndex("sms_body")))
                        .toString();
            }
        }
        return currentBodyText;
    }

    /**
     * isWidget turns on whenever the key is present, whatever its value. Only messageId comes from
     * savedInstanceState, while the starting position comes from the arguments.
     */
    private void loadArguments(Bundle arguments, Bundle savedInstanceState) {
        categoryName = arguments.getString("cat_name");
        cursorPosition = arguments.getInt("position");
        type = (arguments.getInt("type"));
        if (arguments.containsKey("isWidget")) {
            Log.w(SmsUtils.appTag, getClass().getSimpleName() + ":in isWidget");
            isWidget = true;
        }
        categoryId = (arguments.getInt("cat_id"));
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        contentUri = Uri
                .parse("content://com.talsarix.smslibrary.providers.smscontentprovider" +
                        "/quote");
        // For example, cat_id 3 and type 1 append "/3/1". onCreateLoader later replaces
        // contentUri.
        contentUri = Uri.parse(contentUri.toString() + "/" + categoryId + "/" + type);
        Log.w(SmsUtils.appTag,
                getClass().getSimpleName() + ":cat name = " + contentUri);
        if (savedInstanceState != null) {
            messageId = savedInstanceState.getInt("msg");
        }
        // The loader is held by the activity's loader manager under id 7, the same id that the
        // bookmark toggle restarts.
        getActivity().getSupportLoaderManager().initLoader(7, null, this);
    }

    private void shareText(String content) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        // Sends the text as text/plain through a system chooser.
        startActivity(Intent.createChooser(sendIntent,
                getResources().getString(R.string.share_header)));
    }


    /**
     * getCurrentBodyText runs first because it positions the cursor. The calls after it read
     * columns from that row, so an empty cursor must not reach here.
     */
    private void refreshViews() {
        contentView.setText(getCurrentBodyText());
        buildPostUrl();
        notifyAnalytics();
        updateBookmarkState(charCountView);
        actionBar.setTitle(getCategoryName());
    }

    private void updateBookmarkState(TextView charCountView) {
        if (favButton != null) {
            if (cursor.getInt(cursor.getColumnIndex("bookmark")) == 1) {
                favButton.setBackground(getResources().getDrawable(
                        R.drawable.bookmark_active));
                if (favMenuItem != null) {
                    favMenuItem.setIcon(getResources().getDrawable(R.drawable.bookmark_active));
                }
            } else {
                favButton.setBackground(getResources().getDrawable(
                        R.drawable.bookmark_inactive));
                if (favMenuItem != null) {
                    favMenuItem.setIcon(getResources().getDrawable(R.drawable.bookmark_inactive));
                }
            }
        }
        // For example, position 2 with 10 rows gives the subtitle " 3/10". Before any load, the
        // category name is shown instead.
        if (cursorCount != 0) {
            actionBar.setSubtitle(" " + (cursorPosition + 1) + "/"
                    + cursorCount);
        } else {
            actionBar.setSubtitle(categoryName);
        }
    }

    private void notifyAnalytics() {
        String postId = getPostIdText();
        // Reports the shown post's id, category and text to the host activity's SmsSender
        // callback.
        analyticsTracker.onPostShown(postId, getCategoryName(),
                    getCurrentBodyText());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBarFragment actionBarFragment = new ActionBarFragment();
        actionBarFragment.setClickListener(clickListener);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.bottomBarFragmentLayout, actionBarFragment, "bottomBarFragmentLayout").commit();

        setRetainInstance(true);
        loadArguments(getArguments(), savedInstanceState);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(categoryName);
        setHasOptionsMenu(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The text size defaults to 18 sp, and a negative stored value is also replaced by 18.
        int textsize = preferences.getInt("textSize", 18);
        if (textsize < 0) {
            textsize = 18;
        }
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.w(SmsUtils.appTag, "inline:" + intent);
        // Re-reads the isGAccess flag whenever any started activity returns.
        gaAccessEnabled = preferences.getBoolean("isGAccess", false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // These casts throw ClassCastException unless the host activity implements
        // ActivityCallback, FragmentCallback, SmsSender and DataListener.
        activityCallback = (ActivityCallback) context;
        fragmentCallback = (FragmentCallback) context;
        analyticsTracker = (SmsSender) context;
        dataListener = (DataListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // inflate option menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ascii_edit_menu, menu);
        // The menu item is kept so bookmark changes can update its icon together with favButton.
        favMenuItem = menu.findItem(R.id.setFav);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sms_new_item, container, false);
        nextAnimation = AnimationUtils.loadAnimation(context,
                R.anim.grow_from_right_to_left);
        backAnimation = AnimationUtils.loadAnimation(context,
                R.anim.grow_from_left_to_right);
        nextAnimation.reset();
        charCountView = v.findViewById(R.id.nbOfChars);
        chapterNameView = v.findViewById(R.id.chapterName);
        urlFormat = "http://www.posts.example/?p=%s";
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        gaAccessEnabled = preferences.getBoolean("isGAccess", false);
        int textcolor = getResources().getColor(R.color.content_show_text_color);
        contentView = v.findViewById(R.id.content_new_sms_item);
        nextAnimation.reset();
        contentView.clearAnimation();
        // Touches on the content view go to onTouch for swipe detection.
        contentView.startAnimation(nextAnimation);
        contentView.setOnTouchListener(this);

        charCountView.setTextColor(textcolor);
        chapterNameView.setTextColor(textcolor);
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences preferences,
                                                  String key) {
                preferencesChanged = true;
            }
        };
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        prevButton = v.findViewById(R.id.back);
        favButton = v.findViewById(R.id.favList);
        favButton.setOnClickListener(clickListener);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // menu item click listener
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // setFav clicks favButton so the menu uses the same toggle path as the button. In every
        // case, the method returns the superclass result.
        switch (item.getItemId()) {
            case R.id.success:
                AppLauncher.launchAppOrOpenMarket(context, Category.FIFTYKSMS);
                break;
            case android.R.id.home:
                // Opened from a widget, there is no back stack to pop, so the activity finishes
                // and the main activity starts with CLEAR_TOP and NEW_TASK.
                if (isWidget) {
                    getActivity().supportFinishAfterTransition();
                    Intent parentIntent = new Intent(context, SmsCollectionPlusMainActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(parentIntent);
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            case R.id.setFav:
                favButton.performClick();
                break;
            case R.id.copy:
                ClipboardManager clipboard = (ClipboardManager) getActivity()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                final CharSequence body = getCurrentBodyText();
                clipboard.setText(body);
                Toast.makeText(getActivity(), "Copied!", Toast.LENGTH_SHORT).show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These values are saved under pos, cat and msg, but loadArguments restores only msg.
        outState.putInt("pos", cursorPosition);
        outState.putInt("cat", categoryId);
        outState.putInt("msg", messageId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Repaints from a cursor the retained instance already holds, for example when the
        // fragment starts again after a load.
        if (cursor != null && cursor.getCount() > 0) {
            refreshViews();
        }
    }

    /**
     * Looks up the current row's _id and updates the provider's smscategory/0 path with the
     * selection "_id=<id>", for example "_id=42". It returns the number of updated rows, or 0 if
     * anything throws.
     */
    public long updateBookmark(Integer integer) {
        int id = 0;
        try {
            Uri uri = Uri
                    .parse("content://com.talsarix.smslibrary.providers.smscontentprovider/smscategory/0");
            ContentValues updateValues = new ContentValues();
            final int indexOfIdColumn = cursor.getColumnIndex("_id");
            id = cursor.getInt(indexOfIdColumn);
            updateValues.put("bookmark", integer);
            id = getActivity().getContentResolver().update(uri,
                    updateValues, "_id=" + id, null);

        } catch (Exception e) {
            Log.d(SmsUtils.appTag, "sendSmsHandler handler " + e.getMessage());
            id = 0;
        }
        return id;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y = event.getY();
                if (Math.abs(touchDownX - x) > Math.abs(touchDownY - y)) {
                    // means horizontal movement
                } else {
                    return false;
                }
                if (touchDownX < x - 10) {
                    prevButton.performClick();
                }
                if (touchDownX > x + 10) {
                    nextButton.performClick();
                }
        }
        return false;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader,
                               Cursor cursor) {
        // An empty result stores the cursor and count but leaves every view unchanged.
        this.cursor = cursor;
        cursorCount = cursor.getCount();
        if (cursorCount > 0) {
            refreshViews();
            if (this.cursor.getInt(this.cursor.getColumnIndex("bookmark")) == 1) {
                favButton.setBackground(getResources().getDrawable(
                        R.drawable.bookmark_active));
            } else {
                favButton.setBackground(getResources().getDrawable(
                        R.drawable.bookmark_inactive));
            }
            String postId = getPostIdText();
            analyticsTracker.onPostShown(postId, getCategoryName(),
                        getCurrentBodyText());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The cursor reference is dropped so that nothing reads the cursor the loader is
        // releasing.
        cursor = null;
        cursorCount = 0;
    }

    @Override
    public Loader<Cursor> onCreateLoader(
            int id, Bundle args) {
        cursorCount = 0;
        contentUri = Uri.parse("content://com.talsarix.smslibrary.providers.smscontentprovider/smspost");
        return new CursorLoader(context, contentUri, null, null, null,
                null);
    }

    /**
     * Reads from the current row, so the cursor must already be on a valid position.
     */
    private String getCategoryName() {
        return cursor.getString(cursor.getColumnIndex("sms_cat_name"));
    }

    private String getPostIdText() {
        return String.valueOf(cursor
                .getInt(cursor.getColumnIndex("post_id")));
    }

    // construct the post url

    private String buildPostUrl() {
        String postId = getPostIdText();
        return String.format(urlFormat, postId);
    }

    /**
     * The bottom bar of next, back and share buttons. setClickListener must be called before
     * onActivityCreated, or the buttons get no listener. It assigns the outer class's static
     * button fields that onTouch clicks.
     */
    public static class ActionBarFragment extends Fragment {

        private OnClickListener clickListener;

        public void setClickListener(OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.showsms_top_actionbar,
                    container, false);
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            View view = getView();
            nextButton = view.findViewById(R.id.next);
            nextButton.setOnClickListener(clickListener);
            prevButton = view.findViewById(R.id.back);
            prevButton.setOnClickListener(clickListener);
            shareButton = view.findViewById(R.id.share);
            shareButton.setOnClickListener(clickListener);


        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

    }

}
