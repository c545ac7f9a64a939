/*
 * Adds a money-transfer beneficiary against the backend. An IFSC one character short is refused on
 * the form, a valid one is sent and stored, and adding the same beneficiary again is answered as
 * already added. The submit helper opens the screen when needed, waits for its virtual account
 * number, fills the five fields and taps submit. The test reads the request URL from the log tag
 * the screen writes.
 */
package com.dornevia.digitalservices.dmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dornevia.digitalservices.BackendStandIn;
import com.dornevia.digitalservices.R;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AddBeneficiaryActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        BackendStandIn.start();
    }

    @Test
    public void validBeneficiaryIsStoredAndShortIfscRefused() {
        BackendStandIn.signInMember(RuntimeEnvironment.getApplication());
        // The ten-character IFSC gets a field error and sends no request, so no dialog appears.
        AddBeneficiaryActivity a = submit(null, "SBIN000123");
        assertEquals("Enter Valid Ifsc", ((EditText) a.findViewById(R.id.addBeneficiary_et_ifs_code)).getError().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Reusing the same screen with an eleven-character IFSC sends the request.
        submit(a, "SBIN0001234");
        BackendStandIn.answered("Beneficiary Added Successfully");
        // The last log entry under this tag is the URL of the latest request, and its query holds
        // the typed holder and bank names.
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("Add Beneficiary Url");
        Uri asked = Uri.parse(sent.get(sent.size() - 1).msg);
        assertEquals("Mohan Lal", asked.getQueryParameter("AcHolderName"));
        assertEquals("State Bank", asked.getQueryParameter("BankName"));
        Button ok = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE);
        // The dialog is white: its button text must not be.
        assertNotEquals(Color.WHITE, ok.getCurrentTextColor());
        // OK starts this screen again, and idling the looper lets that start happen before it is
        // read.
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals(AddBeneficiaryActivity.class.getName(), again.getComponent().getClassName());
        // The backend must refuse the same details sent again, which shows the first add was
        // stored.
        submit(Robolectric.buildActivity(AddBeneficiaryActivity.class, again).setup().get(), "SBIN0001234");
        BackendStandIn.answered("Beneficiary Already Added");
    }

    // Fills the form (opening the screen first when a is null, waiting for its virtual account) and taps submit.
    private static AddBeneficiaryActivity submit(AddBeneficiaryActivity a, String ifsc) {
        if (a == null) a = Robolectric.buildActivity(AddBeneficiaryActivity.class).setup().get();
        TextView account = a.findViewById(R.id.addBeneficiary_tv_vAN);
        // The virtual account comes from the backend, so the fields are filled only after it
        // shows.
        BackendStandIn.waitFor(() -> account.length() > 0);
        assertEquals("DSVA0000110001", account.getText().toString());
        // ids and typed are parallel arrays, with typed[i] going into ids[i], so their order must
        // match.
        int[] ids = {R.id.addBeneficiary_et_bName, R.id.addBeneficiary_et_ac_number, R.id.addBeneficiary_et_ifs_code,
                R.id.addBeneficiary_et_bank_name, R.id.addBeneficiary_et_mobile_number};
        String[] typed = {"Mohan Lal", "501002003004", ifsc, "State Bank", "9812345670"};
        for (int i = 0; i < ids.length; i++) ((EditText) a.findViewById(ids[i])).setText(typed[i]);
        a.findViewById(R.id.addBeneficiary_btn_submit).performClick();
        return a;
    }
}
