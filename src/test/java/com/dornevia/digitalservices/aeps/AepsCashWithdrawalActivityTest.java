/*
 * Drives the cash-withdrawal form through the RD service capture path against the backend, which
 * is started once for the class. The tests check the withdrawal's effect on the balance, a retry
 * after a cancelled capture, the minimum amount and the backend's refusal. A balance enquiry run
 * first supplies the balance that the withdrawal report is compared with, so both transactions
 * must use the same Aadhaar number and bank search.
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

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AepsCashWithdrawalActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        BackendStandIn.start();
    }

    /**
     * Signs a member in, then opens the given screen with the cash-withdrawal type and device
     * extras. A null amount skips the amount field, which is how the balance-enquiry call uses it.
     */
    private static Activity open(Class<? extends Activity> screen, String amount) {
        BackendStandIn.signInMember(RuntimeEnvironment.getApplication());
        Intent intent = new Intent().putExtra("type", "cw").putExtra("device", "mantra");
        Activity form = Robolectric.buildActivity(screen, intent).setup().get();
        if (amount != null) ((EditText) form.findViewById(R.id.amount)).setText(amount);
        return form;
    }

    @Test
    public void aWithdrawalTakesItsAmountFromTheBalance() throws Exception {
        // The enquiry's data JSON carries balanceAmount as text, and it is the baseline for the
        // withdrawal below.
        Intent enquiry = RdServiceHost.transact(open(AepsBalanceEnquiryActivity.class, null), "234567890124", "State");
        String before = new JSONObject(enquiry.getStringExtra("data")).optString("balanceAmount");
        Intent report = RdServiceHost.transact(open(AepsCashWithdrawalActivity.class, "150"), "234567890124", "State");
        assertEquals("Cash Withdrawal", report.getStringExtra("type"));
        Activity screen = Robolectric.buildActivity(AepsSubmitReportActivity.class, report).setup().get();
        assertEquals("Cash Withdrawal", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // With a balance of 300.00 the expected text is Rs. 150.00, because %.2f keeps two
        // decimals of 300 − 150.
        assertEquals(String.format("Rs. %.2f", Double.parseDouble(before) - 150),
                ((TextView) screen.findViewById(R.id.ab)).getText().toString());
    }

    @Test
    public void aCancelledCaptureCanBeTriedAgain() {
        Activity form = open(AepsCashWithdrawalActivity.class, "150");
        // proceed stops at the capture request, and answering with null returns RESULT_CANCELED;
        // the proceed button must then be enabled again for a retry.
        RdServiceHost.proceed(form, "234567890124", "State");
        RdServiceHost.answer(form, null);
        assertTrue(form.findViewById(R.id.proceed_btn).isEnabled());
    }

    @Test
    public void anAmountUnder50IsRefused() {
        Activity form = open(AepsCashWithdrawalActivity.class, "49");
        ((EditText) form.findViewById(R.id.mobile)).setText("9123456780");
        form.findViewById(R.id.proceed_btn).performClick();
        // Idling the main looper lets the snackbar post its text before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView snack = form.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Amount should be Rs.50 or more", snack.getText().toString());
        // A refused amount must start no screen at all.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void anAmountOverTheBalanceShowsTheBackendsMessage() {
        // transact returns null when the latest started intent has no component, meaning the
        // capture intent and not a report screen. The latest dialog then holds the backend's
        // refusal text.
        assertNull(RdServiceHost.transact(open(AepsCashWithdrawalActivity.class, "999999"), "234567890124", "State"));
        assertEquals("Insufficient Balance", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
