/*
 * Waits through BackendStandIn.waitFor for the dialog that holds R.id.recycler_data, lays out its
 * RecyclerView by hand and clicks the first row whose text matches exactly.
 */
package com.dornevia.digitalservices;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

/** Taps a form's picker and, once the backend's list shows, the row with the given name. */
public final class Pick {
    public static void row(View picker, String name) {
        picker.performClick();
        BackendStandIn.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d.isShowing() && d.findViewById(R.id.recycler_data) != null;
        });
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_data);
        // RecyclerView creates its child rows only during layout, so the list is measured and laid
        // out at 480 × 4000 px. Rows that would fall below 4000 px are not created and cannot be
        // found.
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's root view must be a TextView, or this cast throws.
            TextView row = (TextView) list.getChildAt(i);
            if (row.getText().toString().equals(name)) {
                row.performClick();
                return;
            }
        }
        fail(name + " is not in the list");
    }
}
