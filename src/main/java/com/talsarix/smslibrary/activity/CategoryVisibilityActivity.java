/*
 * Screen listing all SMS categories over a background chosen from preferences. onCreate sets the
 * background from the stored "backgroundColorValue" and, on first creation only, adds
 * CategoryListFragment. The fragment loads every row of the provider's all_categories URI through
 * a CursorLoader and binds it to a CategoryVisibilityAdapter, showing a progress state until the
 * first cursor arrives.
 */
package com.talsarix.smslibrary.activity;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.talsarix.smslibrary.R;
import com.talsarix.smslibrary.providers.SMSContentProvider;

import app.category.CategoryVisibilityAdapter;

public class CategoryVisibilityActivity extends BaseAdActivity {

    private SharedPreferences preferences;

    /**
     * Maps the stored value to a drawable: 0 gives light brown, 1 brown texture and 2 dark; any
     * other value, for example 7, falls back to light brown just as 0 does.
     */
    private Drawable getBackgroundDrawable(int colorValue) {
        Drawable drawable;
        switch (colorValue) {
            case 0:
                drawable = getResources().getDrawable(R.drawable.background_light_brown);
                break;
            case 1:
                drawable = getResources().getDrawable(R.drawable.background_brown_texture);
                break;
            case 2:
                drawable = getResources().getDrawable(R.drawable.background_dark);
                break;
            default:
                drawable = getResources().getDrawable(R.drawable.background_light_brown);
        }
        return drawable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_main);

        Toolbar mtoolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mtoolbar);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Defaults to 0 when the key is absent, which selects the light brown background.
        int[] colorValues = new int[]{preferences.getInt("backgroundColorValue", 0)};

        LinearLayout mainParentLayout = findViewById(R.id.mainParentLayout);
        mainParentLayout.setBackground(getBackgroundDrawable(colorValues[0]));

        // On recreation the FragmentManager restores the earlier fragment itself; this check keeps
        // it from being replaced by a fresh copy.
        if (savedInstanceState == null) {
            Fragment fragment = new CategoryListFragment();
            Bundle args = new Bundle();

            FragmentManager manager = this.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            fragment.setArguments(args);
            transaction.replace(R.id.content_main_activity, fragment, "").commit();
        }

        getSupportActionBar().setSubtitle("Category Visibility");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A list fragment showing all categories, loaded through a cursor loader.
     */
    public static class CategoryListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
        private CategoryVisibilityAdapter categoryAdapter;

        public static final Uri ALL_CATEGORIES_URI = Uri.parse(
                "content://com.talsarix.smslibrary.providers.smscontentprovider/all_categories");

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);


            // Starts with a null cursor, so rows appear only once onLoadFinished swaps in the
            // loaded one; the projection names the columns that are mapped onto the single
            // category_name view.
            categoryAdapter = new CategoryVisibilityAdapter(getActivity(), R.layout.category_visibility
                    , null
                    , SMSContentProvider.CATEGORY_PARENT_PROJECTION
                    , new int[]{R.id.category_name}
                    , 0);
            setListAdapter(categoryAdapter);

            setHasOptionsMenu(true);
            // Shows the progress indicator until onLoadFinished calls setListShown(true).
            setListShown(false);
            getListView().setOnCreateContextMenuListener(this);
            getListView().setCacheColorHint(Color.TRANSPARENT);
            getListView().setDivider(getResources().getDrawable(R.drawable.divider));
            getListView().setDividerHeight(1);

            // initLoader reuses an existing loader with this id, so after recreation the last
            // cursor is delivered again instead of a new query being started.
            getActivity().getSupportLoaderManager().initLoader(11, null, this);
        }

        /**
         * Null projection, selection and sort order, so every column of every row the provider
         * returns for all_categories is loaded, off the main thread.
         */
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            // Now create and return a CursorLoader that will take care of
            // creating a Cursor for the data being displayed.
            return new CursorLoader(getActivity(),
                    ALL_CATEGORIES_URI, null,
                    null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            // swapCursor does not close the previous cursor; the loader owns and closes the
            // cursors it delivers.
            categoryAdapter.swapCursor(cursor);

            // The list should now be shown.
            if (isResumed()) {
                setListShown(true);
            } else {
                setListShownNoAnimation(true);
            }

            // A zero-row result still shows the list, with the "Empty" text in place of rows.
            if (cursor.getCount() == 0) {
                setEmptyText("Empty");
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
            // Drops the adapter's reference before the loader closes the cursor, so the list never
            // reads a closed cursor.
            categoryAdapter.swapCursor(null);
        }
    }
}
