/*
 * Fills category list rows from a cursor with name, description, message count, an icon and a
 * new-post marker. The constructor sets the shared SMSApplication.themeTextColor, which getView
 * later applies to all three text views. getView reads the row for each position from the public
 * cursor field. swapCursor keeps that field in step with the cursor the superclass holds.
 * setCountHidden changes how zero-count rows are drawn, starting with the next getView call.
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

public class CategoryAdapter extends SimpleCursorAdapter {

    /**
     * Static, so each new adapter overwrites it for every instance; getView uses it only to reach
     * resources.
     */
    private static Context appContext;
    /**
     * getView reads rows only through this field, so it must always match the superclass cursor;
     * swapCursor keeps them equal.
     */
    public Cursor cursor;
    LayoutInflater inflater;
    long lastUpdateTime;
    private boolean countHidden;


    public CategoryAdapter(Context context, int layout, Cursor c,
                           String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        appContext = context;
        cursor = c;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        lastUpdateTime = preferences.getLong("last_update_time", 5001);

        inflater = LayoutInflater.from(context);

        // This writes a shared static value, so rows drawn afterwards by any adapter use the most
        // recently read style.
        SMSApplication.themeTextColor = SmsCollectionPlusMainActivity.getBackgroundStyle();
    }


    public class CategoryViewHolder {
        TextView nameView;
        TextView descriptionView;
        TextView countView;

        ImageView iconView;
        ImageView newPostView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            CategoryViewHolder viewHolder = null;
            // A row is inflated only when there is no recycled view. The holder is stored as the
            // tag so that reused rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.category_row, parent, false);
                viewHolder = new CategoryViewHolder();
                viewHolder.nameView = convertView.findViewById(R.id.category_name);
                viewHolder.descriptionView = convertView.findViewById(R.id.categoryDescription);
                viewHolder.countView = convertView.findViewById(R.id.category_count);

                viewHolder.iconView = convertView.findViewById(R.id.icon);

                viewHolder.newPostView = convertView.findViewById(R.id.newCatPostImage);

                convertView.setTag(viewHolder);
            } else
                viewHolder = (CategoryViewHolder) convertView.getTag();
            // Any exception from here on is caught below, and the row is returned with only the
            // fields set so far.
            cursor.moveToPosition(position);
            int catId = cursor.getInt(cursor.getColumnIndex("cat_id"));
            int parentCatId = cursor.getInt(cursor.getColumnIndex("parent_id"));
            String catName = cursor.getString(cursor.getColumnIndex("sms_cat_name"));
            viewHolder.descriptionView.setText(cursor.getString(cursor.getColumnIndex("description")));
            viewHolder.nameView.setText(catName);
            int count = cursor.getInt(cursor.getColumnIndex("sms_count"));
            // For example, a count of 12 shows "(12)". A count of 0 shows "++", or a single space
            // when countHidden is set.
            if (count != 0)
                viewHolder.countView.setText("(" + count + ")");
            else if (!countHidden) {
                viewHolder.countView.setText("++");
            } else {
                viewHolder.countView.setText(" ");
            }


            // Categories without their own icon use the parent's icon
            if (SmsUtils.CategoryIconMapper.getCategoryIcon(catId) != R.drawable.cat_icon_default) {
                viewHolder.iconView.setBackground(appContext.getResources().getDrawable(SmsUtils.CategoryIconMapper.getCategoryIcon(catId)));
            } else {
                viewHolder.iconView.setBackground(appContext.getResources().getDrawable(SmsUtils.CategoryIconMapper.getCategoryIcon(parentCatId)));
            }

            viewHolder.nameView.setTextColor(SMSApplication.themeTextColor);
            viewHolder.descriptionView.setTextColor(SMSApplication.themeTextColor);
            viewHolder.countView.setTextColor(SMSApplication.themeTextColor);
            // The new-post marker shows only for ids in SMSApplication.otherCategoryIdSet. Because
            // views are recycled, it must be set to GONE explicitly in every other case.
            if (SMSApplication.otherCategoryIdSet.contains(catId)) {

                viewHolder.newPostView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newPostView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // The warning is logged only when SmsUtils.adsEnabled is set, but the stack trace is
            // printed in every case.
            if (SmsUtils.adsEnabled) Log.w(SmsUtils.appTag, "categorylistviewadapter = ");

            e.printStackTrace();
        }
        // The view is returned even after an exception, so the list never gets a null row.
        return convertView;
    }


    @Override
    public Cursor swapCursor(Cursor cursor) {
        // The field is updated before the superclass swap, so getView never reads a cursor the
        // adapter has already replaced.
        this.cursor = cursor;
        return super.swapCursor(cursor);
    }

    /**
     * Calling this does not redraw the list; only rows bound afterwards show the new setting.
     */
    public void setCountHidden(boolean countHidden) {
        this.countHidden = countHidden;
    }
}
