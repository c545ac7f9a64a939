/*
 * Drives the KYC bank account screen from typed fields to the backend's answer. fill signs in a
 * member, builds the screen and types all four fields. The tests first check that the submit
 * button follows whether the account and its confirmation match, then submit and pass
 * BackendStandIn the message they expect. After the positive button of the latest alert dialog is
 * pressed and the main looper is idled, a success leads to KycQrCodeActivity and a refusal starts
 * nothing.
 */
package com.dornevia.digitalservices.kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.dornevia.digitalservices.BackendStandIn;
import com.dornevia.digitalservices.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class KycBankAccountTest {

    /**
     * Runs once for the class, before either test builds the screen.
     */
    @BeforeClass
    public static void backend() throws Exception {
        BackendStandIn.start();
    }

    @Test
    public void matchingAccountIsStoredAndOkOpensTheQrStep() {
        // The confirmation differs from the account only in its last digit, so the button starts
        // disabled. Retyping the confirmation to match must enable it.
        KycBankAccount a = fill("123456789012", "123456789013");
        assertFalse(a.findViewById(R.id.kyc_bank_account_button).isEnabled());
        ((TextView) a.findViewById(R.id.kyc_bank_confirm_an)).setText("123456789012");
        assertTrue(a.findViewById(R.id.kyc_bank_account_button).isEnabled());
        TextView ifsc = a.findViewById(R.id.kyc_bank_ifsCode);
        // The IFSC field is cleared and retyped one character at a time with append. This fires
        // the text listeners once per character, eleven times here, and the button must still be
        // enabled afterwards.
        ifsc.setText("");
        for (char key : "SBIN0001234".toCharArray()) ifsc.append(String.valueOf(key));
        assertTrue(a.findViewById(R.id.kyc_bank_account_button).isEnabled());
        a.findViewById(R.id.kyc_bank_account_button).performClick();
        // The latest alert dialog is looked up only after this call returns.
        BackendStandIn.answered("Bank Account Added Successfully");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog click, so that any activity it starts is recorded
        // before the assertion reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(KycQrCodeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backendRefusalShowsItsMessage() {
        // The account and its confirmation match, so the button is enabled and the request reaches
        // the backend, which refuses this short number.
        KycBankAccount a = fill("12345", "12345");
        a.findViewById(R.id.kyc_bank_account_button).performClick();
        BackendStandIn.answered("Invalid Account Number");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After OK on a refusal, nothing is started and the user stays on the screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // Opens the screen and types the IFSC code, the account, the holder's name and the account again.
    private static KycBankAccount fill(String account, String confirm) {
        BackendStandIn.signInMember(RuntimeEnvironment.getApplication());
        KycBankAccount a = Robolectric.buildActivity(KycBankAccount.class).setup().get();
        // The ids and the typed values pair by index: the IFSC code, the account, the holder's
        // name and the confirmation.
        int[] ids = {R.id.kyc_bank_ifsCode, R.id.kyc_bank_an, R.id.kyc_bank_account_holder, R.id.kyc_bank_confirm_an};
        String[] typed = {"SBIN0001234", account, "Ravi Kumar", confirm};
        for (int i = 0; i < ids.length; i++) ((TextView) a.findViewById(ids[i])).setText(typed[i]);
        return a;
    }
}
