/*
 * Signs in through the mobile number screen and checks where each kind of number leads and what
 * SavedPrefs holds afterwards. signIn builds the screen, types the number and clicks submit
 * without waiting. The tests then use BackendStandIn.waitFor until the asynchronous reply has
 * started an activity or shown a toast. A member number reaches MainActivity with login-as 1. An
 * employee number also reaches MainActivity, which finishes and forwards to Main2Activity with
 * login-as 2. A five-digit number is refused on the field itself, and an unknown ten-digit number
 * shows the backend's message.
 */
package com.dornevia.digitalservices.kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.dornevia.digitalservices.BackendStandIn;
import com.dornevia.digitalservices.R;
import com.dornevia.digitalservices.employee_activities.Main2Activity;
import com.dornevia.digitalservices.member_activities.MainActivity;
import com.dornevia.digitalservices.utils.SavedPrefs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserMobileRegisterActivityTest {

    /**
     * The application context, so the assertions read the same SavedPrefs store that the
     * activities write.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        BackendStandIn.start();
    }

    @Test
    public void memberSignsInAndReachesMemberHome() {
        UserMobileRegisterActivity activity = signIn("9876543210");
        // Uses peek rather than get so the intent stays queued for the next line to take.
        BackendStandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The sign-in screen finishes, so back cannot return to it.
        assertTrue(activity.isFinishing());
        assertTrue(SavedPrefs.getLoginStatus(context));
        assertEquals(1, SavedPrefs.getLoginAs(context));
        assertEquals("1", SavedPrefs.getMemberId(context));
        assertEquals("MEM0001", SavedPrefs.getMemberCode(context));
        assertEquals("Ravi Kumar", SavedPrefs.getMemberName(context));
        assertEquals("9876543210", SavedPrefs.getMemberPhone(context));
        // Only checks that some balance was stored; the exact amount is not pinned here.
        assertFalse(SavedPrefs.getCurrentBal(context).isEmpty());
    }

    @Test
    public void employeeSignsInAndReachesEmployeeHome() {
        UserMobileRegisterActivity activity = signIn("9876500001");
        BackendStandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // MainActivity is built from the intent that sign-in started, so it runs just as it would
        // right after a real sign-in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        assertEquals(2, SavedPrefs.getLoginAs(context));
        assertEquals("1", SavedPrefs.getEmployeeId(context));
        assertEquals("EMP001", SavedPrefs.getEmployeeCode(context));
        assertEquals("Anil Verma", SavedPrefs.getEmployeeName(context));
        assertEquals("Field Officer", SavedPrefs.getDesignation(context));
        // With login-as 2 stored, MainActivity finishes at once and starts Main2Activity instead
        // of staying as the member home.
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        // Built only to show that Main2Activity sets up from the forwarded intent without
        // throwing.
        Robolectric.buildActivity(Main2Activity.class, next).setup();
    }

    @Test
    public void wrongLengthIsRejectedAndUnknownNumberShowsBackendMessage() {
        // Five digits fail the local length check. An error is set on the field and no dialog
        // appears at all, so the check runs before anything else happens on submit.
        UserMobileRegisterActivity activity = signIn("98765");
        assertNotNull(((EditText) activity.findViewById(R.id.register_mobile)).getError());
        assertNull(ShadowDialog.getLatestDialog());
        // A new screen with ten digits passes the length check but is unknown to the backend.
        activity = signIn("9000000000");
        BackendStandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Mobile Number Not Registered", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After a refusal nothing is started and the login status stays false.
        assertFalse(SavedPrefs.getLoginStatus(context));
    }

    private static UserMobileRegisterActivity signIn(String mobile) {
        UserMobileRegisterActivity activity = Robolectric.buildActivity(UserMobileRegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.register_mobile)).setText(mobile);
        activity.findViewById(R.id.register_submit).performClick();
        return activity;
    }
}
