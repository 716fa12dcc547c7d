/*
 * Checks AlphabeticalAdapter's section index, built from first letters with case folded. Also
 * checks that only the row passed as selected to the constructor comes out checked, even in a
 * recycled view.
 */
package com.jallerel.dlmf.ui.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlphabeticalAdapterTest {

    @Test
    public void sectionsFoldCaseAndOnlyTheSelectedRowIsChecked() {
        Context context = RuntimeEnvironment.getApplication();
        // Sorted as the play screen sorts playlist names: capitals first
        AlphabeticalAdapter adapter = new AlphabeticalAdapter(context, android.R.layout.simple_list_item_single_choice,
                Arrays.asList("Gig", "My Rock Playlist", "blues", "gym"), 1);
        // The sorted letters are B, G and M: Gig and gym share G, and blues, though listed after
        // the capitals, still heads the index.
        assertArrayEquals(new Object[] {"B", "G", "M"}, adapter.getSections());
        // Section B maps to blues at row 2, and section G to its first name, Gig, at row 0.
        assertEquals(2, adapter.getPositionForSection(0));
        assertEquals(0, adapter.getPositionForSection(1));

        CheckedTextView row = (CheckedTextView) adapter.getView(1, null, new FrameLayout(context));
        assertTrue(row.isChecked());
        // The checked row is passed back as the recycled view for row 3, which must come out
        // unchecked.
        assertFalse(((CheckedTextView) adapter.getView(3, row, new FrameLayout(context))).isChecked());
    }
}
