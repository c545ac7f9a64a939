/*
 * Clicks each dashboard row and checks the screen it starts, then checks that the two-factor row
 * shows a toast and starts nothing.
 */
package com.dornevia.digitalservices.aeps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dornevia.digitalservices.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AepsDashboardActivityTest {

    @Test
    public void rowsOpenTheirScreensAndTwoFactorIsComingSoon() {
        Activity dashboard = Robolectric.buildActivity(AepsDashboardActivity.class).setup().get();
        // rows and screens are parallel arrays, so row i must open screens[i] and both arrays
        // change together.
        int[] rows = {R.id.aepshistory, R.id.aepstransaction, R.id.aepswithdrawal};
        Class<?>[] screens = {ShowAepsHistoryActivity.class, ShowAepsReportActivity.class, AepsDeviceSettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            dashboard.findViewById(rows[i]).performClick();
            Intent next = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Building each started screen with its intent checks that the screen opens without
            // failing.
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup();
        }
        dashboard.findViewById(R.id.aeps_two_factor).performClick();
        assertEquals("Coming Soon", ShadowToast.getTextOfLatestToast());
        // This is null because every earlier started intent was taken inside the loop.
        assertEquals(null, shadowOf(dashboard).getNextStartedActivity());
    }
}
