/*
 * Starts the main screen through Robolectric, then checks the toolbar title and that the category
 * list fills with at least one named row.
 */
package com.talsarix.smslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.talsarix.smslibrary.activity.SmsCollectionPlusMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app starts as the manifest starts it and shows its title and the category list. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startShowsTitleAndCategoryList() throws Exception {
        SmsCollectionPlusMainActivity activity =
                Robolectric.buildActivity(SmsCollectionPlusMainActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("SMS Library", toolbar.getTitle().toString());

        ListView list = activity.findViewById(android.R.id.list);
        // Polls up to 200 times with 20 ms sleeps, idling the main looper, until the adapter
        // exists and has rows, because the list fills after setup returns.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(list.getAdapter().getCount() > 0);
        // A ListView creates its row views only when laid out, so getChildAt(0) would have no row
        // without this.
        list.layout(0, 0, 480, 800);
        TextView name = list.getChildAt(0).findViewById(R.id.category_name);
        assertTrue(name.getText().length() > 0);
    }
}
