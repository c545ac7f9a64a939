/*
 * Fills and saves a daily-deposit policy as a signed-in employee, with the backend started once
 * for the class. filled() brings the form to a calculated state for one member. One test saves the
 * policy and checks that a fresh form gets a different code for the same plan. The other walks
 * through the refusals for a missing contact, a missing bank, a low saving balance and an unknown
 * member. Many steps wait on the backend, so each check first waits for the field it depends on.
 */
package com.dornevia.digitalservices.employee_activities;

import static com.dornevia.digitalservices.BackendStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dornevia.digitalservices.BackendStandIn;
import com.dornevia.digitalservices.Pick;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class AddNewDDActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendStandIn.start();
    }

    @Test
    public void savesPolicyAndTheNextCodeMovesOn() {
        AddNewDDActivity a = filled();
        assertEquals("EMP001", a.empCode.getText().toString());
        assertEquals("Ravi Kumar", a.memName.getText().toString());
        assertEquals("9876543210", a.memContact.getText().toString());
        assertEquals("24", a.ddDuration.getText().toString());
        assertEquals("7", a.riInt.getText().toString());
        // The maturity date is today plus the plan's 24 months, in dd/MM/yyyy.
        assertEquals(LocalDate.now().plusMonths(24).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), a.maturityDate.getText().toString());
        // 730 days at 100 a day is 73000, and the maturity amount must exceed that deposit.
        assertTrue(Long.parseLong(a.maturityAmount.getText().toString()) > 100 * 730);
        // Payable is the installment of 100 plus the application fee of 50.
        assertEquals("150.0", a.payableAmount.getText().toString());
        Pick.row(a.paymode, "Cash");
        a.instAmount.setText("200");
        // An installment changed from 100 to 200 after the calculation is refused until calculate
        // runs again. Setting 100 back lets the save go on.
        a.saveBtn.performClick();
        assertEquals("Click on calculate Button ", ShadowToast.getTextOfLatestToast());
        a.instAmount.setText("100");
        String code = a.policyCode.getText().toString();
        a.saveBtn.performClick();
        // Save first asks for confirmation, and the positive button sends the policy.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm dialog stays the latest dialog until the result appears, so the wait needs a
        // different AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != confirm);
        assertEquals("Policy Saved Successfully. Policy Code : " + code,
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        AddNewDDActivity next = Robolectric.buildActivity(AddNewDDActivity.class).setup().get();
        waitFor(() -> next.policyCode.length() > 0);
        Pick.row(next.fillPlan, "Daily Deposit 24 Months");
        waitFor(() -> next.policyCode.getText().toString().startsWith("DVS/DD24/"));
        // After a save, the next form's code for the same plan differs from the one just stored.
        assertNotEquals(code, next.policyCode.getText().toString());
    }

    @Test
    public void refusesUnknownMemberMissingContactBankAndLowSavingBalance() {
        AddNewDDActivity a = filled();
        a.nomineeCont.setText("");
        a.saveBtn.performClick();
        assertEquals("Enter Contact Amount", ShadowToast.getTextOfLatestToast());
        a.nomineeCont.setText("9000000001");
        Pick.row(a.paymode, "Bank");
        a.saveBtn.performClick();
        assertEquals("Select Bank First", ShadowToast.getTextOfLatestToast());
        a.instAmount.setText("100000");
        // With the fee empty, calculate counts no fee, so an installment of 100000 gives a payable
        // of 100000.0.
        a.applicationFee.setText(""); // as when the company's details did not come
        a.installCalc.performClick();
        assertEquals("100000.0", a.payableAmount.getText().toString());
        Pick.row(a.paymode, "Saving Account");
        a.saveBtn.performClick(); // before the balance has come
        assertEquals("You Don't have Sufficeint Amount", ShadowToast.getTextOfLatestToast());
        // Even once the saving balance has loaded, it is too small for 100000.
        waitFor(() -> a.saveBal.length() > 0);
        a.saveBtn.performClick();
        assertEquals("You Don't have Sufficeint Amount", ShadowToast.getTextOfLatestToast());
        a.memberCode.setText("MEM9999");
        a.memberSearch.performClick();
        // A code with no member is answered with a toast, which the test waits for.
        waitFor(() -> "Member Code Not Found".equals(ShadowToast.getTextOfLatestToast()));
    }

    // the form as the employee fills it for MEM0001: nominee, relations, the 24-month plan, 100 a day, calculated
    private AddNewDDActivity filled() {
        // Signing in as an employee lets the form load the employee code.
        BackendStandIn.signInEmployee(RuntimeEnvironment.getApplication());
        AddNewDDActivity a = Robolectric.buildActivity(AddNewDDActivity.class).setup().get();
        // policyCode and empCode are filled from the backend; waiting for both avoids reading
        // empty fields.
        waitFor(() -> a.policyCode.length() > 0 && a.empCode.length() > 0);
        assertEquals("50.0", a.applicationFee.getText().toString());
        a.memberCode.setText("MEM0001");
        a.memberSearch.performClick();
        waitFor(() -> a.memName.length() > 0);
        a.nomineeName.setText("Sita Devi");
        a.nomineeCont.setText("9000000001");
        a.benificiaryName.setText("Sita Devi");
        Pick.row(a.relation, "Spouse");
        Pick.row(a.relNomee, "Spouse");
        Pick.row(a.fillPlan, "Daily Deposit 24 Months");
        // Picking the plan changes the policy code prefix and loads the interest, so both are
        // awaited before calculating.
        waitFor(() -> a.policyCode.getText().toString().startsWith("DVS/DD24/") && a.riInt.length() > 0);
        a.instAmount.setText("100");
        a.installCalc.performClick();
        // The maturity date appearing marks the calculation as done.
        waitFor(() -> a.maturityDate.length() > 0);
        return a;
    }
}
