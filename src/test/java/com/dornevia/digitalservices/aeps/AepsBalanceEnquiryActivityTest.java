/*
 * Drives the AEPS balance enquiry form, which is opened with type "be" and a device extra after
 * member 1 is signed in. RdServiceHost.transact returns the intent the form starts for a completed
 * enquiry. Its proceed and answer methods let a test supply the capture result itself. The tests
 * check the report shown for an enquiry, check that the proceed button is enabled again after an
 * unusable capture, and check that an Aadhaar number failing Verhoeff stops the form.
 */
package com.dornevia.digitalservices.aeps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dornevia.digitalservices.BackendStandIn;
import com.dornevia.digitalservices.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AepsBalanceEnquiryActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        BackendStandIn.start();
    }

    private static Activity form() {
        BackendStandIn.signInMember(RuntimeEnvironment.getApplication());
        Intent intent = new Intent().putExtra("type", "be").putExtra("device", "mantra");
        return Robolectric.buildActivity(AepsBalanceEnquiryActivity.class, intent).setup().get();
    }

    @Test
    public void theCapturedEnquiryShowsTheBalanceTheBankHolds() {
        // No test withdraws from this account (HDFC Bank, IIN 607152), so its balance stays as the data file holds it.
        Intent report = RdServiceHost.transact(form(), "234567890124", "HDFC");
        // A completed enquiry opens AepsSubmitReportActivity with the bank name and IIN as extras;
        // that screen is then built from the same intent.
        assertEquals(AepsSubmitReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("HDFC Bank", report.getStringExtra("bankname"));
        assertEquals("607152", report.getStringExtra("iino"));
        Activity screen = Robolectric.buildActivity(AepsSubmitReportActivity.class, report).setup().get();
        assertEquals("Rs. 1200.00", ((TextView) screen.findViewById(R.id.ab)).getText().toString());
    }

    @Test
    public void aCancelledOrIncompleteCaptureCanBeTriedAgain() {
        Activity form = form();
        TextView proceed = form.findViewById(R.id.proceed_btn);
        RdServiceHost.proceed(form, "234567890124", "HDFC");
        RdServiceHost.answer(form, null);
        // After a capture that returned no data, the button is enabled again and shows its
        // original label.
        assertTrue(proceed.isEnabled());
        assertEquals("PROCEED NOW", proceed.getText().toString());
        // A capture without the device's details is not sent: the button is given back too.
        proceed.performClick();
        // The result is delivered to the intent the click launched for a result. Its PID data has
        // errCode 0 but no device details.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("PID_DATA", "<PidData><Resp errCode=\"0\"/></PidData>"));
        assertTrue(proceed.isEnabled());
    }

    @Test
    public void anAadhaarNumberFailingVerhoeffIsRefused() {
        Activity form = form();
        ((EditText) form.findViewById(R.id.mobile)).setText("9123456780");
        ((EditText) form.findViewById(R.id.aadhar)).setText("234567890123");
        // This number differs from the accepted 234567890124 only in its last digit, which makes
        // it fail the Verhoeff check before anything is started.
        form.findViewById(R.id.proceed_btn).performClick();
        // Idling lets the snackbar appear before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView snack = form.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Please Enter Valid Aadhar Number", snack.getText().toString());
        // Nothing was started, so no capture was requested.
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
