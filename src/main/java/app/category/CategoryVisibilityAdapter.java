/*
 * Lists categories, each with an icon showing whether it is visible, and flips that state when a
 * row is tapped. getView binds a holder with the row's cat_id and its spare_1 flag, and makes the
 * adapter the click listener for the whole row. onClick reads those values back from the tag and
 * calls updateVisibility. updateVisibility writes the inverted flag to the content provider's
 * all_categories URI. The icon only changes once a fresh cursor reaches the adapter through
 * swapCursor and the row is bound again.
 */
package app.category;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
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

public class CategoryVisibilityAdapter extends SimpleCursorAdapter
        implements View.OnClickListener {

    private final Context context;
    public Cursor cursor;
    LayoutInflater inflater;
    long lastUpdateTime;

    public CategoryVisibilityAdapter(Context context, int layout, Cursor c,
                                     String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        cursor = c;
        this.context = context;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        lastUpdateTime = preferences.getLong("last_update_time", 5001);
        inflater = LayoutInflater.from(context);
        SMSApplication.themeTextColor = SmsCollectionPlusMainActivity.getBackgroundStyle();

    }

    // Toggles the stored visibility flag of the category
    private void updateVisibility(int visible, int catId) {
        ContentValues cValues = new ContentValues();
        // The flag is inverted: 1 becomes 0, and any other stored value, such as 0 or 2, becomes
        // 1.
        if (visible == 1) visible = 0;
        else visible = 1;
        // spare_1 holds the visibility flag. A value of 0 is drawn with the visible icon in
        // getView.
        cValues.put("spare_1", visible);
        Uri uri = Uri.parse("content://com.talsarix.smslibrary.providers.smscontentprovider/all_categories");
        // The selection is built by joining the int id into the string, with no selection args.
        // Every row whose cat_id matches is updated.
        context.getContentResolver().update(
                uri,
                cValues, "cat_id" + "=" + catId, null);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            VisibilityViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.category_visibility, parent, false);
                viewHolder = new VisibilityViewHolder();
                viewHolder.nameView = convertView.findViewById(R.id.category_name);

                viewHolder.visibilityView = convertView.findViewById(R.id.catVisibility);

                convertView.setTag(viewHolder);
            } else
                viewHolder = (VisibilityViewHolder) convertView.getTag();
            cursor.moveToPosition(position);
            // catId and visible are stored in the holder because onClick only receives the view.
            // They are rebound on every call, since holders are reused across positions.
            viewHolder.catId = cursor.getInt(cursor.getColumnIndex("cat_id"));
            viewHolder.visible = cursor.getInt(cursor.getColumnIndex("spare_1"));
            String catName = cursor.getString(cursor.getColumnIndex("sms_cat_name"));
            viewHolder.nameView.setText(catName);

            viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(SmsUtils.CategoryIconMapper.getCategoryIcon(viewHolder.catId)), null, null, null);

            // setCompoundDrawablePadding takes pixels, so this gap is 5 px whatever the screen
            // density.
            viewHolder.nameView.setCompoundDrawablePadding(5);

            viewHolder.nameView.setTextColor(SMSApplication.themeTextColor);
            if (viewHolder.visible == 0) {
                viewHolder.visibilityView.setBackground(context.getResources().getDrawable(R.drawable.visible_48));
            } else {
                viewHolder.visibilityView.setBackground(context.getResources().getDrawable(R.drawable.hide_48));
            }

            // The listener is set on the whole row, whose tag is the holder that onClick needs.
            convertView.setOnClickListener(this);
        } catch (Exception e) {
            if (SmsUtils.adsEnabled) Log.w(SmsUtils.appTag, "categorylistviewadapter = ");

            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag is the holder that getView set, carrying the values from the row's last bind.
        VisibilityViewHolder holder = (VisibilityViewHolder) v.getTag();
        updateVisibility(holder.visible, holder.catId);
        // This only redraws the current row. The icon stays the same until the cursor is reloaded
        // and getView runs again.
        v.postInvalidate();
    }

    public class VisibilityViewHolder {
        TextView nameView;

        ImageView visibilityView;
        int catId;
        int visible;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        this.cursor = cursor;
        return super.swapCursor(cursor);
    }

}
