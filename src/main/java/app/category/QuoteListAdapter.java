/*
 * A list adapter that shows one row per cursor record, with the message text without HTML markup,
 * a bookmark icon on its right edge, and a "new" image shown only for recent records. The
 * constructor stores the context in a static field and copies a colour from the main activity into
 * the shared SMSApplication.themeTextColor. getView reads that colour for every row. swapCursor
 * keeps the adapter's own cursor field equal to the cursor the base class uses, because getView
 * reads rows only through that field.
 */
package app.category;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import app.sms.SmsUtils;

import com.talsarix.smslibrary.R;
import com.talsarix.smslibrary.activity.SMSApplication;
import com.talsarix.smslibrary.activity.SmsCollectionPlusMainActivity;

public class QuoteListAdapter extends SimpleCursorAdapter {
    /**
     * The cursor getView reads from. swapCursor replaces it, so it always matches the base
     * adapter's cursor.
     */
    public Cursor cursor;
    LayoutInflater inflater;
    /**
     * This field is static, so every adapter instance uses the context of the most recently
     * constructed one for resources and preferences.
     */
    private static Context appContext;

    public QuoteListAdapter(Context context, int layout, Cursor cursor,
                            String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
        appContext = context;
        this.cursor = cursor;
        inflater = LayoutInflater.from(context);
        // This sets a static application field, so the colour is shared by every screen that reads
        // themeTextColor, not only by this adapter.
        SMSApplication.themeTextColor = SmsCollectionPlusMainActivity.getBackgroundStyle();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        try {
            final ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.quotes_in_category_row, parent, false);
                holder = new ViewHolder();
                holder.textView = view.findViewById(R.id.textDescription);
                holder.imageView = view.findViewById(R.id.isNewSms);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The shared cursor must be moved to the row's position before any column is read,
            // because list rows are requested in any order.
            cursor.moveToPosition(position);
            holder.position = position;
            holder.textView.setText(SmsUtils
                    .stripHtml(cursor.getString(cursor.getColumnIndex("sms_body"))));
            holder.textView.setTextColor(SMSApplication.themeTextColor);
            int isBookmarked = cursor.getInt(cursor.getColumnIndex("bookmark"));
            // A bookmark value of 0 shows the inactive icon, and any other value shows the active
            // one.
            if (isBookmarked == 0) {
                holder.textView
                        .setCompoundDrawablesWithIntrinsicBounds(

                                null,
                                null,
                                appContext.getResources().getDrawable(
                                        R.drawable.bookmark_inactive),
                                null);
            } else {
                holder.textView
                        .setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                null,
                                appContext.getResources().getDrawable(
                                        R.drawable.bookmark_active), null);
            }
            // The column holds seconds. Widening to long before multiplying by 1000 keeps the
            // product from overflowing int.
            long postCreationTime = ((long) cursor.getInt(cursor
                    .getColumnIndex("sms_update_time"))) * 1000L;
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(appContext);
            // If the preference was never written, 5001 ms is used as the reference time.
            long lastUpdateTime = preferences.getLong("last_update_time", 5001L);
            long timeInterval = postCreationTime - lastUpdateTime;
            long newTagWindowMillis = 5000;
            long diff = (timeInterval + newTagWindowMillis);
            // The image shows when the record is newer than last_update_time minus 5000 ms. For
            // example, a record at 1,000,000 ms with a reference of 1,003,000 gives -3000 + 5000 =
            // 2000, so it is visible. A reference of 1,006,000 gives -1000, so it is gone.
            if (diff > 0) {
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // The warning is logged only while SmsUtils.adsEnabled is true, but the stack trace is
            // printed either way. The view is still returned.
            if (SmsUtils.adsEnabled) {
                Log.w(SmsUtils.appTag, "categorylistviewadapter = " + e);
            }
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // The field is assigned before calling super, so the next getView reads the new cursor.
        this.cursor = cursor;
        if (this.cursor != null) {
            if (cursor.moveToFirst()) {
                while (cursor.moveToNext()) {

                }
            }
        }
        return super.swapCursor(cursor);
    }

    /**
     * Cached child views of one row, stored as the row view's tag.
     */
    public class ViewHolder {
        TextView textView;
        ImageView imageView;
        int position;
    }

}
