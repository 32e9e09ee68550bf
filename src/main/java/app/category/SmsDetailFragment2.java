/*
 * Shows one message at a time from a content-provider cursor for a category, with next and back
 * navigation that wraps around, driven by buttons or horizontal swipes, plus favorite toggling,
 * editing, copying, deleting and sharing. The arguments supply the category, start position and
 * mode, and loadArguments restarts loader 7. onCreateLoader builds the query over the category
 * URI, limited to bookmarked rows of the category when navigationType is 1. onLoadFinished stores
 * the cursor and calls refreshContent, or posts to finishHandler to return to the main activity
 * when nothing was loaded. The cursor and the position field are shared state: most actions read
 * the cursor's current row, and navigation moves the cursor and copies its index back into
 * position. After edits, bookmark toggles and context-menu deletions the loader is restarted so
 * the view reloads.
 */
package app.category;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.callback.ShareListener;
import app.host.CategoryHost;
import app.host.CategoryListener;
import app.share.AppLauncher;
import app.share.Category;
import app.sms.SmsUtils;

import com.talsarix.smslibrary.R;
import com.talsarix.smslibrary.activity.SmsCollectionPlusMainActivity;
import com.talsarix.smslibrary.providers.SMSContentProvider;

/**
 * Acts as the touch listener of the message text for swipe detection and as the loader callback
 * that receives the message cursor.
 */
public class SmsDetailFragment2 extends Fragment implements View.OnTouchListener, LoaderManager.LoaderCallbacks<Cursor> {

    public TextView contentView;
    public Button favButton;
    /**
     * Static and public; when non-null it becomes the share sheet's content view, and
     * hideShareSheet resets it to null.
     */
    public static View shareAnchorView;
    Animation nextAnimation, backAnimation;
    MenuItem shareMenuItem;
    MenuItem favMenuItem;
    /**
     * Static because the nested BottomBarFragment assigns them in its onViewCreated and onTouch
     * clicks them; they stay null until that bottom bar has created its view.
     */
    static Button backButton, nextButton;
    String catName;
    static SharedPreferences prefs;
    private CategoryListener listener;
    private int textColor;
    private LinearLayout itemParentLayout;
    private int catPosition = 0;
    /**
     * position is the cursor row index of the shown message, saved under "pos"; catId selects the
     * category and is appended to catUri.
     */
    int position = 0, catId = 0;
    /**
     * Row count of the last loaded cursor; it is 0 before a load finishes and after a reset, which
     * makes the subtitle show only the category name.
     */
    private int count = 0;
    /**
     * Owned by the loader; it is replaced on each load and set to null in onLoaderReset, so every
     * reader has to tolerate null or a cursor that is not on a row.
     */
    private Cursor cursor;
    TextView charCountView;
    private TextView chapterView;
    /**
     * 1 limits the query to bookmarked rows of this category; any other value loads the whole
     * category. Saved under "msg".
     */
    private int navigationType = 0;
    private int type = 0;
    Uri catUri, favUri;
    private ShareListener shareListener;
    /**
     * Where the current gesture started, recorded on ACTION_DOWN and compared on ACTION_UP.
     */
    private float touchDownX;
    private float touchDownY;
    private ProgressDialog progressDialog;
    /**
     * Static and set only in onCreateOptionsMenu, so it is null until the options menu exists;
     * refreshContent swallows the resulting NullPointerException.
     */
    static ShareActionProvider shareProvider;
    /**
     * Set in onAttach and cast to AppCompatActivity by showShareSheet, so the host has to be an
     * AppCompatActivity.
     */
    private static Context hostContext;
    private CategoryHost updateListener;
    /**
     * Created lazily by showShareSheet and then reused for later shows.
     */
    private static ShareBottomSheet shareSheet;
    /**
     * Assigned at the end of showEditDialog; the Save and Cancel listeners dismiss it, and no
     * click can arrive before the dialog is shown.
     */
    private AlertDialog editDialog;

    /**
     * Builds a plain-text ACTION_SEND intent from the text currently in contentView, leaving out
     * the text extra if that is null; the share provider and the direct-app share both use it.
     */
    private Intent createShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (this.contentView.getText() != null) {
            intent.putExtra(Intent.EXTRA_TEXT, this.contentView.getText().toString());
        }
        intent.setType("text/plain");
        return intent;
    }

    /**
     * Side effect: this moves the cursor to position before reading post_id. Returns -1 when there
     * is no cursor or the position is out of range, for example position 7 in a 5-row cursor.
     */
    private int getPostId() {
        if (cursor != null && cursor.moveToPosition(position)) {
            return cursor.getInt(cursor.getColumnIndex("post_id"));
        }
        return -1;
    }

    /**
     * Missing integer keys read as 0. With catId 5, catUri ends in /smscategory/5 and favUri ends
     * in /smsfav/5. The arguments bundle must be non-null.
     */
    private void loadArguments(Bundle arguments, Bundle savedInstanceState) {
        catName = arguments.getString("cat_name");
        position = arguments.getInt("position");
        type = arguments.getInt("type");
        navigationType = arguments.getInt("navigationType");
        catId = arguments.getInt("cat_id");
        catPosition = arguments.getInt("catPosition");
        catUri = Uri.parse("content://com.talsarix.smslibrary.providers.smscontentprovider/smscategory");
        favUri = Uri.parse("content://com.talsarix.smslibrary.providers.smscontentprovider/smsfav/" + catId);
        catUri = Uri.parse(catUri.toString() + "/" + catId);
        // A saved navigationType and position (keys "msg" and "pos", written in onSaveInstanceState) override
        // the ones from the arguments, so the mode and the shown message survive recreation.
        if (savedInstanceState != null) {
            navigationType = savedInstanceState.getInt("msg");
            position = savedInstanceState.getInt("pos");
        }
        // Restarting loader 7 throws away any earlier cursor and rebuilds the query from the
        // fields set above; every reload in this class uses the same id, so all of them pass
        // through onCreateLoader.
        getActivity().getSupportLoaderManager().restartLoader(7, null, this);
    }

    /**
     * Writes the given bookmark value (1 or 0 from the favList action) to the row under the
     * cursor, matched by its _id, and returns the number of updated rows. Any exception, for
     * example a null cursor or one not on a row, is logged and yields 0.
     */
    public int setBookmark(Integer set) {
        int count = 0;
        try {
            Uri category_Uri = Uri.parse("content://com.talsarix.smslibrary.providers.smscontentprovider/smscategory/0");
            ContentValues values = new ContentValues();
            int columnIndex = cursor.getColumnIndex("_id");
            int id = cursor.getInt(columnIndex);
            values.put("bookmark", set);
            count = getActivity().getContentResolver().update(catUri, values, "_id=" + id, null);
        } catch (Exception e) {
            Log.d(SmsUtils.appTag, "sendSmsHandler handler " + e.getMessage());
        }
        return count;
    }

    /**
     * Wraps the share in a chooser titled from share_header, so the user picks the target app on
     * every share.
     */
    private void shareText(String body) {
        Intent txtIntent = new Intent();
        txtIntent.setAction(Intent.ACTION_SEND);
        txtIntent.putExtra(Intent.EXTRA_TEXT, body);
        txtIntent.setType("text/plain");
        startActivity(Intent.createChooser(txtIntent, getResources().getText(R.string.share_header)));
    }

    // Returns to the main screen when there is nothing left to show
    private Handler finishHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Only message 2, posted by onLoadFinished when the query returns no rows, leads
            // anywhere; other what values are ignored.
            if (msg.what == 2) {
                // CLEAR_TOP brings an existing main activity to the front and removes the
                // activities above it; the host activity is then finished.
                Intent intent = new Intent(getActivity(), SmsCollectionPlusMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            }
        }
    };

    /**
     * Reads bookmark from the cursor's current row, so the cursor has to be positioned first,
     * which refreshContent arranges through getCurrentMessageText. The fav button and, when
     * present, the menu icon show the same state.
     */
    private void updateBookmarkState(TextView charCountView) {
        if (favButton != null) {
            int isBookmark = cursor.getInt(cursor.getColumnIndex("bookmark"));
            if (isBookmark == 1) {
                favButton.setBackground(getResources().getDrawable(R.drawable.bookmark_active));
                if (favMenuItem!=null){
                    favMenuItem.setIcon(getResources().getDrawable(R.drawable.bookmark_active));
                }
            } else {
                favButton.setBackground(getResources().getDrawable(R.drawable.bookmark_inactive));
                if (favMenuItem!=null){
                    favMenuItem.setIcon(getResources().getDrawable(R.drawable.bookmark_inactive));
                }
            }
        }

        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // Example: catName "Love", position 2, count 10 gives the subtitle "Love 3/10", with the
        // index shown 1-based.
        if (count != 0)
            supportActionBar.setSubtitle(catName + " " + (position + 1) + "/" + count);
        else
            supportActionBar.setSubtitle(catName);
    }

    /**
     * Moves the cursor to position and returns its sms_body with HTML stripped; both modes read
     * the same column. When position is out of range, for example 10 in a 10-row cursor after a
     * deletion, it falls back to the first row and resets position to 0. Returns "" when the
     * cursor is null or empty.
     */
    private String getCurrentMessageText() {
        String content = "";
        if (cursor != null) {
            if (cursor.moveToPosition(position)) {
                content = SmsUtils.stripHtml(cursor.getString(navigationType == 0
                                ? cursor.getColumnIndex("sms_body")
                                : cursor.getColumnIndex("sms_body")));

            } else if (cursor != null && cursor.moveToFirst()) {
                // Keeps position in step with the fallback row, so the subtitle and later actions
                // use the row that is actually shown.
                position = cursor.getPosition();
                content = SmsUtils.stripHtml(cursor.getString(navigationType == 0
                        ? cursor.getColumnIndex("sms_body")
                        : cursor.getColumnIndex("sms_body")));
            }
        }
        return content;
    }

    /**
     * Opens a dialog with the current row's body formatted for editing and a live character count.
     * Save stores the edited text back as HTML. Any exception while the dialog is built is printed
     * and no dialog appears.
     */
    private void showEditDialog() {
        try {
            LayoutInflater li = LayoutInflater.from(getActivity());
            View promptsView = li.inflate(R.layout.twitter_post, null);
            final EditText editText = promptsView.findViewById(R.id.twitterStatus);
            final TextView charCounter = promptsView.findViewById(R.id.twitterStatusLength);
            int columnIndex = cursor.getColumnIndex("sms_body");
            editText.setText(SmsUtils.formatHtml(cursor.getString(columnIndex), true));
            charCounter.setText("" + editText.getText().toString().length());

            Button positiveButton = promptsView.findViewById(R.id.button1);
            Button negativeButton = promptsView.findViewById(R.id.button2);
            TextView title = promptsView.findViewById(R.id.titleBarTwitter);
            positiveButton.setText("Save");
            negativeButton.setText("Cancel");
            title.setText("Edit and Save!");

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty text is ignored and the dialog stays open; only non-empty text is
                    // saved.
                    if (editText.getText().toString().length() > 0) {
                        ContentValues values = new ContentValues();
                        // The _id is read when Save is clicked, from whatever row the cursor is on
                        // at that moment.
                        int columnIndex = cursor.getColumnIndex("_id");
                        int id = cursor.getInt(columnIndex);
                        values.put("sms_body", Html.toHtml(editText.getText()));
                        Uri url = Uri.parse("content://com.talsarix.smslibrary.providers.smscontentprovider/smsfav/" + id);
                        int count = getActivity().getContentResolver().update(url, values, "_id=" + id, null);
                        // A successful update reloads the cursor so the edited body appears; the
                        // dialog closes whether or not the update changed any row.
                        if (count > 0) {
                            getActivity().getSupportLoaderManager().restartLoader(7, null, SmsDetailFragment2.this);
                            Toast.makeText(getActivity(), "Updated!", Toast.LENGTH_SHORT).show();
                        }
                        editDialog.dismiss();
                    }
                }
            });
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editDialog.dismiss();
                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Shows the full current length of the text rather than the change count
                    // passed in.
                    charCounter.setText("" + editText.getText().toString().length());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            editDialog = new AlertDialog.Builder(getActivity()).create();
            editDialog.setView(promptsView, 0, 0, 0, 0);
            editDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether the package manager knows the package; NameNotFoundException means it is not
     * installed.
     */
    public boolean isPackageInstalled(String packagename) {
        PackageManager pm = getActivity().getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Does nothing when there is no cursor or it sits before the first row (position -1);
     * otherwise deletes the cursor's current row by _id through catUri. Failures are only logged.
     */
    private void deleteMessage() {
        if (cursor == null || cursor.getPosition() == -1)
            return;
        try {
            int columnIndex = cursor.getColumnIndex("_id");
            int id = cursor.getInt(columnIndex);
            int count = getActivity().getContentResolver().delete(catUri, "_id=" + id, null);
            if (count > 0)
                Toast.makeText(getActivity(), "Deleted!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.d(SmsUtils.appTag, "sendSmsHandler handler " + e.getMessage());
        }
    }

    /**
     * Central dispatcher shared by button clicks, swipes (through the bottom-bar buttons) and some
     * menu items. Any id not listed falls through to the default branch, which copies the message.
     */
    private void handleAction(int id) {
        switch (id) {
            case R.id.back:
                try {
                    // Wraps around: with 5 rows, stepping back from row 0 moves to row 4. A
                    // NullPointerException, for example from a cursor that has not loaded yet, is
                    // caught and printed.
                    if (!cursor.moveToPrevious()) {
                        cursor.moveToLast();
                    }
                    position = cursor.getPosition();
                    contentView.scrollTo(0, 0);
                    backAnimation.reset();
                    contentView.clearAnimation();
                    contentView.startAnimation(backAnimation);
                    refreshContent();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;

            // Uses the older text ClipboardManager API, whose setText replaces the clipboard with
            // plain text.
            case R.id.copyMessage:
                ClipboardManager clipboard;
                clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(getCurrentMessageText());
                Toast.makeText(getActivity(), "Copied!", Toast.LENGTH_SHORT).show();
                break;

            case R.id.editSms:
                showEditDialog();

                break;

            case R.id.scheduleSms:
                // The target app's package and activity names, action, category and extra key all
                // come from string resources; when the package is missing, a dialog offers the
                // store page from another resource.
                boolean res = isPackageInstalled(getString(R.string.component_scheduler));
                if (res) {
                    Intent intent1 = new Intent(Intent.ACTION_MAIN, null);
                    intent1.setComponent(new ComponentName(getString(R.string.component_scheduler), getString(R.string.component_class_scheduler)));
                    intent1.setAction(getString(R.string.sms_scheduler_action));
                    intent1.addCategory(getString(R.string.sms_scheduler_category));
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.putExtra(getString(R.string.sms_text), getCurrentMessageText());
                    startActivity(intent1);

                } else {
                    showInstallDialog("SMS Scheduler", "Install SMS Scheduler!", getString(R.string.play_scheduler));
                }

                break;

            case R.id.shareWhatsapp:
                Intent intent = createShareIntent();
                ComponentName comp = null;
                // Picks the first activity that accepts the plain-text share and belongs to the
                // fixed package, then sends a fresh share intent to that component with request
                // code 999.
                for (ResolveInfo resInfo : getActivity().getPackageManager().queryIntentActivities(intent, 0)) {

                    if (resInfo.activityInfo.packageName.equals("com.whatsapp")) {
                        comp = new ComponentName(resInfo.activityInfo.packageName,
                                resInfo.activityInfo.name);
                        break;
                    }
                }

                if (comp == null) {
                    Toast.makeText(getActivity(), "WhatsApp not installed!", Toast.LENGTH_SHORT).show();
                    break;
                }
                intent = new Intent(createShareIntent());
                intent.setComponent(comp);
                startActivityForResult(intent, 999);
                break;

            case R.id.shareFacebook:
                Log.w(SmsUtils.appTag, "content" + getCurrentMessageText());
                Log.w(SmsUtils.appTag, "postid" + getPostId());

                // getPostId also moves the cursor to position; it passes -1 to the host when no
                // row is available.
                shareListener.shareOnFacebook(getPostId());
                break;

            case R.id.shareOther:
                // Copies the cursor's current index into position so the shared text comes from
                // the row the cursor sits on.
                position = cursor.getPosition();
                shareText(getCurrentMessageText());
                break;

            case R.id.next:
                try {
                    // Wraps around: with 5 rows, stepping forward from row 4 moves to row 0.
                    if (!cursor.moveToNext()) {
                        cursor.moveToFirst();
                    }
                    position = cursor.getPosition();
                    contentView.scrollTo(0, 0);
                    refreshContent();
                    nextAnimation.reset();
                    contentView.clearAnimation();
                    contentView.startAnimation(nextAnimation);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.freeSms:
                AppLauncher.launchAppOrOpenMarket(getActivity(), Category.FREESMS);
                break;

            case R.id.favList:
                if (cursor == null)
                    break;
                // A cursor that is before the first row is moved to position first, so the
                // bookmark read and the update below refer to the shown message.
                if (cursor.getPosition() == -1)
                    cursor.moveToPosition(position);
                int isBookmark = cursor.getInt(cursor.getColumnIndex("bookmark"));
                // Toggles the flag: 0 becomes 1, and any other value becomes 0.
                if (isBookmark == 0) {
                    isBookmark = 1;
                } else {
                    isBookmark = 0;
                }
                int count = setBookmark(isBookmark);
                // The button and menu icon change immediately only when a row was updated; the
                // reload below runs either way and refreshes the stored values.
                if (count > 0) {
                    if (isBookmark == 1) {
                        Toast.makeText(getActivity(), "Favorite Set!!", Toast.LENGTH_SHORT).show();
                        favButton.setBackground(getResources().getDrawable(R.drawable.bookmark_active));
                        if (favMenuItem!=null){
                            favMenuItem.setIcon(getResources().getDrawable(R.drawable.bookmark_active));
                        }
                    } else {
                        Toast.makeText(getActivity(), "Removed from Favorites!", Toast.LENGTH_SHORT).show();
                        favButton.setBackground(getResources().getDrawable(R.drawable.bookmark_inactive));
                        if (favMenuItem!=null){
                            favMenuItem.setIcon(getResources().getDrawable(R.drawable.bookmark_inactive));
                        }
                    }
                }

                getActivity().getSupportLoaderManager().restartLoader(7, null, this);

                break;
            default:
                ClipboardManager clipboard2;
                clipboard2 = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard2.setText(getCurrentMessageText());
                Toast.makeText(getActivity(), "Copied!", Toast.LENGTH_SHORT).show();
                break;

        }
    }


    /**
     * The Yes button opens url with ACTION_VIEW and shows a toast when no activity can handle it;
     * No only closes the dialog.
     */
    private void showInstallDialog(final String title, final String message, final String url) {
        new AlertDialog.Builder(getActivity()).setTitle(title)
                .setIcon(getResources().getDrawable(R.drawable.sms_scheduler))
                .setMessage(message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent1 = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                            startActivity(intent1);

                        } catch (android.content.ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "Is Android Play Store Installed?", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();

    }


    /**
     * The share sheet's textView id closes the sheet and clears its anchor, which needs shareSheet
     * to exist; every other id goes to handleAction.
     */
    public void handleClick(int viewId) {
        if (viewId == R.id.textView) {
            shareSheet.dismiss();
            hideShareSheet();
            return;
        }

        handleAction(viewId);
    }

    /**
     * Inflates the top action bar layout, handles its share button itself, and routes next and
     * back to the listener given through setClickListener. It also publishes those two buttons
     * into the outer static fields that onTouch uses.
     */
    public static class BottomBarFragment extends Fragment implements View.OnClickListener {

        private View.OnClickListener clickListener;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            Button share = view.findViewById(R.id.share);
            share.setOnClickListener(this);

            nextButton = view.findViewById(R.id.next);
            backButton = view.findViewById(R.id.back);
            // setClickListener has to be called before this view is created; otherwise next and
            // back get a null listener and do nothing.
            nextButton.setOnClickListener(clickListener);
            backButton.setOnClickListener(clickListener);

        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void onClick(View view) {
            if (view.getId() == R.id.share)
                showShareSheet();
        }


        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.showsms_top_actionbar, container, false);
        }
    }


    /**
     * Static so the nested bottom bar can call it without a reference to the detail fragment. It
     * reuses the single sheet and shows it under a fixed tag on the host's support fragment
     * manager.
     */
    private static void showShareSheet() {
        if (shareSheet == null)
            shareSheet = new ShareBottomSheet();

        if (shareAnchorView != null)
            shareSheet.setContentView(shareAnchorView);
        shareSheet.show(((AppCompatActivity) hostContext).getSupportFragmentManager(), "CustomShareBottomSheetDialogFragment");
    }

    /**
     * Clears the static anchor so a later show does not reuse the old content view; shareSheet
     * must already exist.
     */
    public void hideShareSheet() {
        shareAnchorView = null;
        shareSheet.setContentView(null);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps the fragment and its fields across configuration changes.
        setRetainInstance(true);
        // Runs before the title is set because catName is filled in here; it also starts the first
        // load.
        loadArguments(getArguments(), savedInstanceState);
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        supportActionBar.setTitle(catName);
        supportActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // Makes the framework call onCreateOptionsMenu, which creates the share provider and the
        // fav menu item.
        setHasOptionsMenu(true);
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(false);
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public void onResume() {
        super.onResume();
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1001, copies the current message to the clipboard as plain text; the
        // progress dialog is shown and dismissed within this same call.
        if (requestCode == 1001) {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.post_to_facebook), true, true);
            progressDialog.show();
            String message = getCurrentMessageText();
            android.content.ClipboardManager clipboard;
            clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("facebook", message);
            clipboard.setPrimaryClip(clip);
            progressDialog.dismiss();
        }

    }

    public void onSaveInstanceState(Bundle outState) {
        // loadArguments reads "pos" and "msg" back; catId is always taken from the arguments, so
        // "cat" is not read in this class.
        outState.putInt("pos", position);
        outState.putInt("cat", catId);
        outState.putInt("msg", navigationType);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Redraws only when a non-empty cursor is already held, for example when returning from
        // another app; the first display comes from onLoadFinished.
        if (cursor != null && cursor.getCount() > 0) {
            refreshContent();
        }
    }


    public void onAttach(Context activity) {
        // The host has to implement ShareListener, CategoryListener and CategoryHost, or the casts
        // below throw ClassCastException.
        super.onAttach(activity);
        hostContext = activity;
        shareListener = (ShareListener) activity;
        listener = (CategoryListener) activity;
        updateListener = (CategoryHost) activity;
    }


    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("Message Options");
        // Item ids 0, 1 and 2 are the cases handled in onContextItemSelected.
        menu.add(0, 0, 0, "Share");
        menu.add(0, 1, 1, "Copy message text");
        menu.add(0, 2, 1, "Delete message");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    public boolean onContextItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case 0:
                    shareText(getCurrentMessageText());
                    break;
                case 1:
                    ClipboardManager clipboard;
                    clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(getCurrentMessageText());
                    Toast.makeText(getActivity(), "Copied!", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // Deletes the cursor's current row by _id through the smspost path. A cursor
                    // that is not on a row throws CursorIndexOutOfBoundsException, which is caught
                    // below and shown as a toast.
                    int columnIndex = cursor.getColumnIndex("_id");
                    int id = cursor.getInt(columnIndex);
                    Uri url = Uri.parse("content://com.talsarix.smslibrary.providers.smscontentprovider/smspost/" + id);
                    int count = getActivity().getContentResolver().delete(url, "_id=" + id, null);
                    if (count > 0) {
                        Toast.makeText(getActivity(), "Deleted!", Toast.LENGTH_SHORT).show();
                        // Steps position back by one before reloading, so deleting row 3 shows row
                        // 2 afterwards; at row 0 it stays at 0, and getCurrentMessageText falls
                        // back to the first row if the index is beyond the new end.
                        position = cursor.getPosition();
                        if (position > 0) {
                            position = position - 1;
                        }

                        getActivity().getSupportLoaderManager().restartLoader(7, null, this);

                    }
                    break;
            }
        } catch (CursorIndexOutOfBoundsException cioobe) {
            Toast.makeText(getActivity(), "Something bad happened! Restarting!", Toast.LENGTH_SHORT).show();
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Keeps the share and fav items for later updates. The share item's action provider has to be
     * a ShareActionProvider; it records history in its own file and starts with the current text.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ascii_edit_menu, menu);
        shareMenuItem = menu.findItem(R.id.share);
        favMenuItem = menu.findItem(R.id.setFav);
        shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareMenuItem);
        shareProvider.setShareHistoryFileName("share_history.xml");
        shareProvider.setShareIntent(createShareIntent());
        super.onCreateOptionsMenu(menu, inflater);
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The new bottom bar is wired to clickListener, so its next and back buttons go through
        // handleClick, and it replaces whatever fragment occupied the container.
        BottomBarFragment footer = new BottomBarFragment();
        footer.setClickListener(clickListener);


        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.bottomBarFragmentLayout, footer, "bottomBarFragmentLayout").commit();

        View view = inflater.inflate(R.layout.sms_new_item, container, false);
        charCountView = view.findViewById(R.id.nbOfChars);
        chapterView = view.findViewById(R.id.chapterName);
        contentView = view.findViewById(R.id.content_new_sms_item);
        favButton = view.findViewById(R.id.favList);
        favButton.setOnClickListener(clickListener);
        // The same color from the main activity is applied to the body, the character count and
        // the chapter name.
        textColor = SmsCollectionPlusMainActivity.getBackgroundStyle();
        contentView.setTextColor(textColor);
        charCountView.setTextColor(textColor);
        chapterView.setTextColor(textColor);

        nextAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.grow_from_right_to_left);
        backAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.grow_from_left_to_right);

        // The entry animation plays once as the view is created.
        nextAnimation.reset();
        contentView.clearAnimation();
        contentView.startAnimation(nextAnimation);

        // Text size comes from the "textSize" preference, defaulting to 20.
        int textSize = prefs.getInt("textSize", 20);
        contentView.setTextSize(textSize);
        // Scrolling movement lets long messages scroll inside the TextView; the touch listener
        // detects swipes on the same view, and long press opens the context menu.
        contentView.setMovementMethod(new ScrollingMovementMethod());
        itemParentLayout = view.findViewById(R.id.sms_item_parent_layout);
        contentView.setOnTouchListener(this);
        registerForContextMenu(contentView);

        return view;
    }

    /**
     * Shared by the bottom-bar buttons and favButton; each click is passed to handleClick using
     * the view's id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            handleClick(v.getId());
        }
    };

    /**
     * Order matters: getCurrentMessageText positions the cursor before updateBookmarkState reads
     * the bookmark column from it, and the share intent is built from the text just set.
     */
    private void refreshContent() {
        contentView.setText(getCurrentMessageText());
        updateBookmarkState(charCountView);
        updateListener.onContentChanged();

        try {
            shareProvider.setShareIntent(createShareIntent());
        } catch (NullPointerException npe) {
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.setFav:
                // Clicking favButton sends the fav menu action through clickListener to the
                // favList branch, so the toggle logic lives in one place.
                favButton.performClick();
                break;
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.copy:
                ClipboardManager clipboard;
                clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(getCurrentMessageText());
                Toast.makeText(getActivity(), "Copied!", Toast.LENGTH_SHORT).show();

                break;
            case R.id.delete:
                deleteMessage();
                break;
            case R.id.scheduleSms:
            case R.id.freeSms:
                // Both ids are handled the same way as their button counterparts in handleAction.
                handleAction(item.getItemId());
                break;

            case R.id.success:
                // Launches the app named by resources through an explicit component; a
                // SecurityException on launch offers an upgrade, and a missing package offers an
                // install.
                boolean res = isPackageInstalled(getString(R.string.component_scheduler_motivational));
                if (res) {
                    Intent intent1 = new Intent(Intent.ACTION_MAIN, null);
                    intent1.setComponent(new ComponentName(getString(R.string.component_scheduler_motivational), getString(R.string.component_class_scheduler_motivational)));
                    intent1.setAction(getString(R.string.sms_motivational_action));
                    intent1.addCategory(getString(R.string.sms_motivational_category));
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent1);
                    } catch (SecurityException se) {
                        se.printStackTrace();
                        showInstallDialog("Motivational Quotes", "Upgrade Motivational Quotes!", getString(R.string.market_motivationalquotes));
                    }

                } else
                    showInstallDialog("Motivational Quotes", "Install Motivational Quotes!", getString(R.string.market_motivationalquotes));
                break;
        }
        // Always defers to the superclass result, even for the items handled above.
        return super.onOptionsItemSelected(item);
    }


    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A load that finishes while the fragment is not visible is dropped without storing the
        // cursor, so the previous cursor and count stay in place.
        if (!isVisible()) {
            return;
        }
        this.cursor = cursor;
        count = cursor.getCount();
        if (count > 0) {
            // refreshContent leaves the cursor on the shown row, so the bookmark read below refers
            // to that row.
            refreshContent();
            int isBookmark = cursor.getInt(cursor.getColumnIndex("bookmark"));

            if (isBookmark == 1) {
                favButton.setBackground(getResources().getDrawable(R.drawable.bookmark_active));
            } else {
                favButton.setBackground(getResources().getDrawable(R.drawable.bookmark_inactive));
            }
        } else {
            // An empty result posts message 2, which sends the user back to the main activity.
            finishHandler.sendEmptyMessage(2);
        }
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Resets count so the subtitle shows only the category name until the new cursor arrives.
        count = 0;
        if (SmsUtils.adsEnabled)
            Log.w(SmsUtils.appTag, "show uri->" + catUri);
        // Bookmark mode queries all columns with a filter on bookmark=1 and the current catId; the
        // other mode uses the provider's SMS projection without a filter. Both use the provider's
        // default order, which the stored position relies on.
        if (navigationType == 1) {
            if (SmsUtils.adsEnabled)
                Log.w(SmsUtils.appTag, "category_Uri for bookmark = " + catUri + " for cat name = " + favUri);
            return new CursorLoader(
                    getActivity(),    // Parent activity context
                    catUri,       // Table to query
                    null,        // Projection to return
                    "bookmark=1 and cat_id = " + this.catId,          // Bookmarked messages of this category
                    null,        // No selection arguments
                    null         // Default sort order
            );
        } else {
            return new CursorLoader(
                    getActivity(),    // Parent activity context
                    catUri,       // Table to query
                    SMSContentProvider.SMS_PROJECTION,        // Projection to return
                    null,           // No selection clause
                    null,        // No selection arguments
                    null         // Default sort order
            );
        }
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader owns the cursor, so the reference is dropped here and count is reset.
        cursor = null;
        count = 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // Returning false lets the TextView go on handling the touch, so scrolling and long
            // press still work.
            case MotionEvent.ACTION_DOWN: {
                touchDownX = motionEvent.getX();
                touchDownY = motionEvent.getY();
                return false;
            }
            case MotionEvent.ACTION_UP: {
                float currentX = motionEvent.getX();
                float currentY = motionEvent.getY();

                /* If there is a drag in the vertical direction, do not handle
                   the left-right movement */
                if (Math.abs(touchDownX - currentX) > Math.abs(touchDownY - currentY)) {
                    // Swipes of more than 10 px are delivered as clicks on the static bottom-bar buttons, so they
                    // share the wrap-around, animation and refresh in handleAction. Those buttons
                    // must already have been bound by BottomBarFragment.
                    if (touchDownX < currentX - 10) {
                        // Left to right movement
                        backButton.performClick();
                    }

                    if (touchDownX > currentX + 10) {
                        // Right to left movement
                        nextButton.performClick();
                    }
                }
                break;
            }
        }
        // Never consumes the event, so every gesture also reaches the TextView's own handling.
        return false;
    }

}
