/*
 * Checks the passcode lock screen against a stored code: its link leads to mobile registration, a
 * wrong code is refused and the right one unlocks. Digits are entered by clicking keypad views
 * found by their labels. The register test in this package reuses that helper.
 */
package com.dornevia.digitalservices.biometric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.dornevia.digitalservices.R;
import com.dornevia.digitalservices.kyc.UserMobileRegisterActivity;
import com.dornevia.digitalservices.member_activities.MainActivity;
import com.dornevia.digitalservices.utils.SavedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PassCodeActivityTest {

    @Test
    public void linkSignsInAgainWrongPasscodeFailsRightOneUnlocks() {
        // The stored code is 2580 and the wrong entry 2581 differs only in its last digit, so the
        // check must cover that digit.
        SavedPrefs.setPassCode(RuntimeEnvironment.getApplication(), "2580");
        Activity activity = Robolectric.buildActivity(PassCodeActivity.class).setup().get();
        activity.findViewById(R.id.passCode_loginWith).performClick();
        assertEquals(UserMobileRegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        press(activity, "2581");
        assertEquals("Not Valid", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A refused code leaves the screen open for another try.
        assertFalse(activity.isFinishing());

        press(activity, "2580");
        assertEquals("Welcome !", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Unlocking finishes the screen, and no log message may contain the passcode.
        assertTrue(activity.isFinishing());        for (ShadowLog.LogItem line : ShadowLog.getLogs()) assertFalse(line.msg.contains("2580"));
    }

    /**
     * For each digit, clicks the first view in the tree whose text contains it. keys.get(0) throws
     * IndexOutOfBoundsException when no view has that text.
     */
    static void press(Activity activity, String digits) {
        for (char d : digits.toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            activity.getWindow().getDecorView().findViewsWithText(keys, String.valueOf(d), View.FIND_VIEWS_WITH_TEXT);
            keys.get(0).performClick();
        }
    }
}
