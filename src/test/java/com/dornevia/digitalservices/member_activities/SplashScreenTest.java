/*
 * Builds SplashScreen three times, each with more saved state, and checks where it sends the user
 * each time. With nothing stored it goes to the sign-in screen. Once a member is signed in it goes
 * to passcode setup. Once a passcode is saved it goes to the passcode check. Every build must also
 * finish the splash.
 */
package com.dornevia.digitalservices.member_activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.dornevia.digitalservices.BackendStandIn;
import com.dornevia.digitalservices.biometric.PassCodeActivity;
import com.dornevia.digitalservices.biometric.RegisterPassCodeActivity;
import com.dornevia.digitalservices.kyc.UserMobileRegisterActivity;
import com.dornevia.digitalservices.utils.SavedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void routesToSignInThenPasscodeSetUpThenPasscodeCheck() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(UserMobileRegisterActivity.class.getName(), next());
        // Storing a signed-in member, with no passcode yet, moves the route to passcode setup.
        BackendStandIn.signInMember(context);
        assertEquals(RegisterPassCodeActivity.class.getName(), next());
        SavedPrefs.setPassCode(context, "1234");
        assertEquals(PassCodeActivity.class.getName(), next());
    }

    /**
     * Builds a new splash on each call, because the routing happens during setup, and returns the
     * class name of the activity it started.
     */
    private static String next() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }
}
