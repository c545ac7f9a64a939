/*
 * Runs a balance enquiry through the RD service path and feeds its report intent to the
 * submit-report screen. That screen shows the transaction, sends it to the backend and offers a
 * printed receipt. The test checks the shown fields against the report's data JSON, the success
 * dialog, and the bankname in the last sent request. It also checks that a second submit of the
 * same transaction is refused and that the print screen's HTML carries the receipt rows.
 */
package com.dornevia.digitalservices.aeps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dornevia.digitalservices.BackendStandIn;
import com.dornevia.digitalservices.R;
import com.dornevia.digitalservices.constant.Print;

import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AepsSubmitReportActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        BackendStandIn.start();
    }

    /**
     * Reads a TextView's text by id; every shown-field check goes through it.
     */
    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theReportIsShownSentAndPrinted() throws Exception {
        BackendStandIn.signInMember(RuntimeEnvironment.getApplication());
        // The test reads the last entry of sent after the submit, as the report request.
        List<String> sent = BackendStandIn.sentUrls(RuntimeEnvironment.getApplication());
        Intent form = new Intent().putExtra("type", "be").putExtra("device", "mantra");
        Intent report = RdServiceHost.transact(Robolectric.buildActivity(AepsBalanceEnquiryActivity.class, form).setup().get(),
                "234567890124", "Jammu");
        JSONObject txn = new JSONObject(report.getStringExtra("data"));
        Activity screen = Robolectric.buildActivity(AepsSubmitReportActivity.class, report).setup().get();
        assertEquals("Balance Enquiry", shown(screen, R.id.title));
        // ti and bti show TransactionId and banktrid from the report's data.
        assertEquals(txn.getString("TransactionId"), shown(screen, R.id.ti));
        assertEquals(txn.getString("banktrid"), shown(screen, R.id.bti));
        assertEquals("Balance Enquiry", shown(screen, R.id.tt));
        assertEquals("Jammu & Kashmir Bank", shown(screen, R.id.bn));
        // A balance enquiry withdraws nothing, so the withdrawal amount reads 0.00.
        assertEquals("0.00", shown(screen, R.id.wa));
        assertEquals("Success", shown(screen, R.id.status));
        // The submit is answered asynchronously, so waiting for a dialog keeps the message check
        // from running early.
        BackendStandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Report Submitted Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.relative).getVisibility());
        assertEquals("Jammu & Kashmir Bank", Uri.parse(sent.get(sent.size() - 1)).getQueryParameter("bankname"));
        // The backend stored it: the same transaction's report is refused when sent again.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(AepsSubmitReportActivity.class, report).setup();
        BackendStandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Report Already Submitted", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Print is started from the first screen, which is still alive.
        screen.findViewById(R.id.print).performClick();
        Intent receipt = shadowOf(screen).getNextStartedActivity();
        assertEquals("Balance Enquiry", receipt.getStringExtra("title"));
        Print print = Robolectric.buildActivity(Print.class, receipt).setup().get();
        String html = shadowOf(print.myWebView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(">Balance Enquiry</h5>"));
        // The receipt's Transaction Id row uses fpTransactionId from details.data, not the
        // TransactionId shown on screen.
        String fp = txn.getJSONObject("details").getJSONObject("data").getString("fpTransactionId");
        assertTrue(html.contains("<tr><td>Transaction Id </td><td>" + fp + "</td></tr>"));
        assertTrue(html.contains("<tr><td>Bank Name </td><td>Jammu & Kashmir Bank</td></tr>"));
        // &#8377; is the HTML entity for the rupee sign; it is followed here by the enquiry's
        // balance of 300.00.
        assertTrue(html.contains("<tr><td>Balance Amount </td><td>&#8377; 300.00</td></tr>"));
    }
}
