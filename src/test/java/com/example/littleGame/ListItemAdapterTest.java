/*
 * Checks under Robolectric that the adapter's inner click listener receives the item of the row
 * whose button was clicked.
 */
package com.example.littleGame;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.calsanex.txmxyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListItemAdapterTest {

    @Test
    public void aRowsButtonReportsItsRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> taps = new ArrayList<>();
        ListItemAdapter adapter = new ListItemAdapter(Arrays.asList("first", "second"), activity);
        adapter.setOnInnerItemOnClickListener(taps::add);
        // getView is asked for position 1 with no recycled view, so the button in the newly built
        // row must report "second", the list's second item, and not the first.
        adapter.getView(1, null, new ListView(activity)).findViewById(R.id.btn).performClick();
        assertEquals(Arrays.asList("second"), taps);
    }
}
