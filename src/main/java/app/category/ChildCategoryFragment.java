/*
 * Shows the child categories, or the favorites, of one category from the local content provider,
 * and adds missing children from a Firebase database. onAttach stores the host context.
 * onActivityCreated reads the arguments, sets up the action bar and the adapter, and restarts
 * loader 10. onCreateLoader picks the URI by mode. onLoadFinished swaps in the cursor, collects
 * the cat_ids already stored, and, when firebaseCatId is set, calls loadChildCategories. That
 * method inserts remote children that are absent locally and notifies observers of CONTENT_URI.
 * firebaseIds maps each cat id to its Firebase key, so onListItemClick can pass that key on to
 * QuotesCategoryFragment.
 */
package app.category;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import app.sms.SmsUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.talsarix.smslibrary.R;
import com.talsarix.smslibrary.firebase.CategoryDbData;
import com.talsarix.smslibrary.providers.SMSContentProvider;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ChildCategoryFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * onCreateLoader appends "/" and the category id to this URI in mode 0, and favoriteUri
     * likewise in mode 1.
     */
    public static final Uri categoryParentUri = Uri
            .parse("content://com.talsarix.smslibrary.providers.smscontentprovider/smscategory/parent");
    public static final Uri favoriteUri = Uri
            .parse("content://com.talsarix.smslibrary.providers.smscontentprovider/smsfav");
    CategoryAdapter adapter;
    private Context context;
    /**
     * Mode 0 loads child categories and mode 1 loads favorites. Any other value leaves the loader
     * URI null.
     */
    private int mode = 0;
    private String catName;
    private int catId;
    private String firebaseCatId;
    private CategoryHost listener;
    /**
     * Filled in the Firebase callback and read on list clicks, keyed by the local cat id.
     */
    private ConcurrentHashMap<Integer, String> firebaseIds = new ConcurrentHashMap<Integer, String>();
    /**
     * Reset in onLoadFinished before each remote fetch, so it counts the inserts of a single pass.
     */
    private int addedCount = 0;
    /**
     * Null until the first visible onLoadFinished. loadChildCategories is only called after this
     * set has been rebuilt.
     */
    private Set<Integer> existingCatIds;
    /**
     * Together with setRetainInstance, a retained instance keeps this flag true, so recreation
     * skips setup.
     */
    private boolean loaded;

    // Inserts the remote child categories that are not yet stored locally
    private void loadChildCategories() {
        // Reads the children under firebaseCatId once, ordered by key, and does not keep listening
        // for changes.
        FirebaseDatabase.getInstance().getReferenceFromUrl("https://sms-catalog.example/messages/categories/child").child(firebaseCatId).orderByKey()
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            CategoryDbData categoryDbData = child.getValue(CategoryDbData.class);
                            // Every remote child is mapped, even one already stored, so clicks on
                            // existing rows can still find their Firebase key.
                            firebaseIds.put(categoryDbData.catid, child.getKey());
                            Log.e(SmsUtils.appTag, "childcat list:" + child.getKey() + " :: " + categoryDbData.name + "::" + categoryDbData.catid);
                            // The check is against the ids present when the cursor loaded. For
                            // example, if {3, 7} are stored and the remote children are 3, 7 and
                            // 9, only 9 is inserted.
                            if (!existingCatIds.contains(categoryDbData.catid)) {
                                addedCount++;
                                Log.e(SmsUtils.appTag, "childcat on child added:" + categoryDbData.catid + " :: " + categoryDbData.name);
                                ContentValues cValues = new ContentValues();
                                cValues.put("cat_id", categoryDbData.catid);
                                cValues.put("description", categoryDbData.description);
                                cValues.put("sms_cat_name", categoryDbData.name);
                                // New rows are placed under this fragment's category. A spare_1
                                // value of 0 is shown as visible in CategoryVisibilityAdapter.
                                cValues.put("parent_id", catId);
                                cValues.put("spare_1", 0);
                                cValues.put("bookmark", 0);
                                // Each missing child is inserted on its own, one row per
                                // bulkInsert call.
                                context.getContentResolver().bulkInsert(SMSContentProvider.CONTENT_URI, new ContentValues[]{cValues});
                            }
                        }

                        // Observers of CONTENT_URI are told once per pass, and only when at
                        // least one row was inserted.
                        if (addedCount > 0) {
                            context.getContentResolver().notifyChange(SMSContentProvider.CONTENT_URI, null);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored, retained instance is already set up, so setup is skipped.
        if (savedInstanceState != null && loaded) {
            return;
        }
        loaded = true;
        setRetainInstance(true);
        // The arguments must include cat_id, cat_name and type. firebaseCatId is optional.
        catId = getArguments().getInt("cat_id");
        catName = getArguments().getString("cat_name");
        mode = getArguments().getInt("type");
        if (getArguments().containsKey("firebaseCatId")) {
            firebaseCatId = getArguments().getString("firebaseCatId");
        }
        setHasOptionsMenu(true);
        // The host must be an AppCompatActivity with a support action bar, or the calls below
        // fail.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(catName);
        actionBar.setSubtitle(null);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setEmptyText("Loading..!!");
        // The adapter starts with no cursor and gets one in onLoadFinished. It is built with the
        // context from onAttach.
        setListAdapter(this.adapter = new CategoryAdapter(this.context, R.layout.category_row,
                null, SMSContentProvider.CATEGORY_PROJECTION, new int[]{
                R.id.icon, R.id.category_name}, 0));
        // The progress state shows until onLoadFinished shows the list.
        setListShown(false);
        getListView()
                .setOnCreateContextMenuListener(this);
        getListView().setCacheColorHint(Color.TRANSPARENT);
        getListView().setDivider(this.getResources().getDrawable(
                R.drawable.divider));
        getListView()
                .setDividerHeight(1);
        ((AppCompatActivity) this.context).getSupportLoaderManager().restartLoader(10, null, this);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = activity;
        // The host must implement CategoryHost, otherwise the cast throws ClassCastException
        // during attach.
        this.listener = (CategoryHost) activity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow goes back through the activity, which pops this fragment if it is on
            // the back stack.
            case android.R.id.home:
                ((AppCompatActivity) this.context).onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        outstate.putInt("msg", mode);
        super.onSaveInstanceState(outstate);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The adapter returns its cursor for the clicked item.
        Cursor cursor = (Cursor) l.getItemAtPosition(position);
        int idColumnIndex = cursor.getColumnIndex("cat_id");
        int itemId = 0;

        // itemId stays 0 when the move fails, and the URI then ends in /0.
        if (cursor.moveToPosition(position)) {

            itemId = cursor.getInt(idColumnIndex);
        }

        // The host is told before the next fragment replaces this one.
        listener.onListInteraction();

        Uri uri = Uri
                .parse("content://com.talsarix.smslibrary.providers.smscontentprovider/smscategory/" + itemId);
        Bundle bundle = new Bundle();
        bundle.putString("uri", uri.toString());
        Log.e(SmsUtils.appTag, "on click child cat: " + itemId + "::" + firebaseIds.get(itemId));
        // firebaseCatId is passed only for categories seen in the remote data. Without it, the
        // next fragment gets no Firebase key.
        if (firebaseIds.containsKey(itemId)) {
            bundle.putString("firebaseCatId", firebaseIds.get(itemId));
        }
        bundle.putInt("cat_id", Integer.parseInt(cursor.getString(cursor
                .getColumnIndex("cat_id"))));
        // cat_bookmark and cat_name both carry the category name.
        bundle.putString("cat_bookmark", cursor.getString(cursor
                .getColumnIndex("sms_cat_name")));
        bundle.putString("cat_name", cursor.getString(cursor
                .getColumnIndex("sms_cat_name")));
        bundle.putInt("type", mode);
        QuotesCategoryFragment quotesCategoryFragment = new QuotesCategoryFragment();
        quotesCategoryFragment.setArguments(bundle);

        FragmentTransaction transaction = ((AppCompatActivity) this.context).getSupportFragmentManager().beginTransaction();
        // The transaction is added to the back stack, so back returns to this list.
        transaction.addToBackStack(null);
        transaction.replace(R.id.content_main_activity, quotesCategoryFragment, "QuotesList").commit();


    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Taken even while hidden: the loader closes the cursor this one replaces.
        adapter.swapCursor(cursor);
        // When hidden, the rest is skipped, including the id scan and the remote fetch.
        if (!isVisible()) {
            return;
        }

        existingCatIds = new HashSet<Integer>();
        // Collects the stored ids. For example, rows with cat_id 3 and 7 give {3, 7}, which
        // loadChildCategories skips.
        if (cursor.moveToFirst()) {
            do {
                int catId = Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("cat_id")));
                existingCatIds.add(catId);
            } while (cursor.moveToNext());
        }
        Log.w("morgan", "num of cat = " + cursor.getCount());
        // The list is shown with an animation only when the fragment is resumed.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
        // The "Empty" text appears only while the adapter has no rows.
        if (cursor.getCount() == 0) {
            setEmptyText("Empty");
        }
        adapter.notifyDataSetChanged();
        // The count is reset before each fetch, so the notifyChange in the callback reflects only
        // the current pass.
        addedCount = 0;
        // The remote fetch runs only when a Firebase category key was passed in the arguments.
        if (!TextUtils.isEmpty(firebaseCatId)) {
            Log.e(SmsUtils.appTag, "From parent:" + firebaseCatId);
            loadChildCategories();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Log.w("morgan", "cat_id > " + catId);
        Uri uri = null;
        // For example, mode 0 with catId 12 gives .../smscategory/parent/12, and mode 1 gives
        // .../smsfav/12.
        switch (mode) {
            case 0: {
                uri = Uri.parse(categoryParentUri + "/"
                        + catId);
                break;
            }
            case 1: {
                uri = Uri.parse(favoriteUri + "/" + catId);
                break;
            }
        }

        // The loader uses no projection, selection or sort order; the provider decides the columns
        // and order.
        return new CursorLoader(getActivity(),
                uri, null, null, null, null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished() is
        // about to be closed. We need to make sure we are no longer using it.
        adapter.swapCursor(null);
    }
}
