package com.dornevia.digitalservices.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.TextView;

import com.anupkumarpanwar.scratchview.ScratchView;
import com.dornevia.digitalservices.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CashBackActivityTest {

    @Test
    public void scratchingPastHalfRevealsTheWonAmount() {
        CashBackActivity a = Robolectric.buildActivity(CashBackActivity.class).setup().get();
        assertEquals("You've won\n\u20B910", ((TextView) a.findViewById(R.id.cashBack_won)).getText().toString());
        ScratchView card = a.findViewById(R.id.scratch_view);
        card.layout(0, 0, 100, 100);
        // Each stroke clears three rows of the stand-in's 10 x 10 cover: the win is told once half is cleared.
        for (int y : new int[]{15, 45}) {
            card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
            card.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 99, y, 0));
            assertEquals(y == 15 ? 0 : 2, ShadowToast.shownToastCount());
        }
        assertTrue(ShadowToast.showedToast("You have won 10"));
        assertEquals("Reveled", ShadowToast.getTextOfLatestToast());
    }
}
