/*
 * Checks passcode registration, where eight presses give a four-digit code and its confirmation. A
 * mismatch stores nothing and restarts the screen, while a match stores the code and opens the
 * splash screen.
 */
package com.dornevia.digitalservices.biometric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dornevia.digitalservices.member_activities.SplashScreen;
import com.dornevia.digitalservices.utils.SavedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class RegisterPassCodeActivityTest {

    @Test
    public void mismatchAsksAgainThenMatchStoresPasscode() {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(RegisterPassCodeActivity.class).setup().get();
        // 12344321 is 1234 followed by 4321, so the confirmation differs from the code.
        PassCodeActivityTest.press(activity, "12344321");
        assertEquals("Not Same", ShadowToast.getTextOfLatestToast());
        // After the mismatch the stored code is still empty.
        assertTrue(SavedPrefs.getPassCode(context).isEmpty());
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterPassCodeActivity.class.getName(), again.getComponent().getClassName());

        // The restart intent builds the next screen, as the app would open it.
        activity = Robolectric.buildActivity(RegisterPassCodeActivity.class, again).setup().get();
        PassCodeActivityTest.press(activity, "12341234");
        assertEquals("1234", SavedPrefs.getPassCode(context));
        // Only the four digits are stored, and no log message may contain them.
        assertEquals(SplashScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());        for (ShadowLog.LogItem line : ShadowLog.getLogs()) assertFalse(line.msg.contains("1234"));
    }
}
