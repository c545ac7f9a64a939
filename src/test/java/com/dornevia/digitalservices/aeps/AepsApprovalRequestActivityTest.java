/*
 * Runs the AEPS approval request screen against the backend started by BackendStandIn. One test
 * signs in member 1, checks the prefilled details, confirms a request, waits for the success
 * answer and follows it back to MainActivity. It then reopens the screen to check the status it
 * stores. The other test switches to member 2, whose details are incomplete, and expects a toast
 * and no dialog.
 */
package com.dornevia.digitalservices.aeps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.dornevia.digitalservices.BackendStandIn;
import com.dornevia.digitalservices.R;
import com.dornevia.digitalservices.member_activities.MainActivity;
import com.dornevia.digitalservices.utils.SavedPrefs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AepsApprovalRequestActivityTest {
    final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        BackendStandIn.start();
    }

    // The one AEPS approval request of the suite (the backend takes one per member).
    @Test
    public void confirmedRequestIsStoredAndAnswered() {
        BackendStandIn.signInMember(context);
        // open returns only after the member details from the backend have reached the name field.
        AepsApprovalRequestActivity a = open("Ravi Kumar");
        // The three fields are joined with single spaces and compared as one string.
        assertEquals("Kumar Digital Services 456789012341 ABCPK1234F", text(a, R.id.aeps_approval_et_c_name) + " "
                + text(a, R.id.aeps_approval_et_aadhar) + " " + text(a, R.id.aeps_approval_et_pancard));
        a.findViewById(R.id.aeps_approval_btn_submit).performClick();
        // The first alert asks for confirmation, and its positive button sends the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackendStandIn.answered("AEPS Request Submitted Successfully");
        // Tapping OK on the answer is expected to open MainActivity; the looper is idled so that
        // start is recorded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        open("Ravi Kumar");
        // Reopening fetches the status again, and the stored approval value is then expected to be
        // "2".
        assertEquals("2", SavedPrefs.getAepsApproved(context));
    }

    @Test
    public void memberWithDetailsMissingIsRefused() {
        BackendStandIn.signInMember(context);
        // Only the member id is overridden, so the backend is asked for member 2's details.
        SavedPrefs.setMemberId(context, "2");
        AepsApprovalRequestActivity a = open("Anita Sharma");
        a.findViewById(R.id.aeps_approval_btn_submit).performClick();
        assertEquals("All Details Required", ShadowToast.getTextOfLatestToast());
        // No confirmation dialog was built, so the form stopped before any request.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static AepsApprovalRequestActivity open(String name) {
        AepsApprovalRequestActivity a = Robolectric.buildActivity(AepsApprovalRequestActivity.class).setup().get();
        BackendStandIn.waitFor(() -> text(a, R.id.aeps_approval_et_name).equals(name));
        return a;
    }

    private static String text(AepsApprovalRequestActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
