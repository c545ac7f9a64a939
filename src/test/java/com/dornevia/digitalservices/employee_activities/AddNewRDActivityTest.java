/*
 * Walks a recurring-deposit policy from an empty form to a saved one as a signed-in employee. The
 * steps are member search, plan, quarterly installments with money-back, calculation and save,
 * with each refusal checked on the way. The test saves through the confirm dialog and then uses
 * the result dialog's negative button to reopen the form. The reopened form must show a new code
 * for the same plan.
 */
package com.dornevia.digitalservices.employee_activities;

import static com.dornevia.digitalservices.BackendStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dornevia.digitalservices.BackendStandIn;
import com.dornevia.digitalservices.Pick;
import com.dornevia.digitalservices.R;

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
public class AddNewRDActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendStandIn.start();
    }

    @Test
    public void savesQuarterlyMoneyBackPolicyAndTheNextCodeMovesOn() {
        BackendStandIn.signInEmployee(RuntimeEnvironment.getApplication());
        AddNewRDActivity a = Robolectric.buildActivity(AddNewRDActivity.class).setup().get();
        waitFor(() -> a.policyCode.length() > 0 && a.empCode.length() > 0);
        assertEquals("EMP001", a.empCode.getText().toString());
        // This form's application fee is 100.0, which enters the payable amount below.
        assertEquals("100.0", a.applicationFee.getText().toString());
        Pick.row(a.paymode, "Saving Account");
        // Picking Saving Account before any member search is refused, and the choice is cleared.
        assertEquals("First Search Member", ShadowToast.getTextOfLatestToast());
        assertEquals("", a.paymode.getText().toString());
        a.memberCode.setText("MEM0001");
        a.memberSearch.performClick();
        waitFor(() -> a.memName.length() > 0);
        // A code that finds no one leaves no earlier member behind.
        a.memberCode.setText("MEM9999");
        a.memberSearch.performClick();
        // The failed search empties the member name, so the wait ends when its length reaches
        // zero.
        waitFor(() -> a.memName.length() == 0);
        assertEquals("Member not Found", ShadowToast.getTextOfLatestToast());
        a.memberCode.setText("MEM0001");
        a.memberSearch.performClick();
        waitFor(() -> a.memName.length() > 0);
        assertEquals("Ravi Kumar", a.memName.getText().toString());
        assertEquals("9876543210", a.memContact.getText().toString());
        a.nomineeName.setText("Sita Devi");
        a.benificiaryName.setText("Sita Devi");
        Pick.row(a.relation, "Spouse");
        Pick.row(a.relNomee, "Spouse");
        Pick.row(a.fillPlan, "Recurring Deposit 60 Months");
        waitFor(() -> a.policyCode.getText().toString().startsWith("DVS/RD60/") && a.riInt.length() > 0);
        assertEquals("60", a.rdDuration.getText().toString());
        assertEquals("9", a.riInt.getText().toString());
        // Quarterly installments bring a discount of 2.
        Pick.row(a.instType, "Quarterly");
        assertEquals("2", a.discount.getText().toString());
        a.moneyback.performClick();
        // Answering yes in the money-back dialog shows the layout holding the money-back percent.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(View.VISIBLE, a.linearLayout.getVisibility());
        a.moneyBackPercent.setText("10");
        a.instAmount.setText("");
        a.installCalc.performClick();
        // An empty installment is refused before any calculation and leaves no dialog showing.
        assertEquals("Fill Installment Amount", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        a.instAmount.setText("1000");
        a.installCalc.performClick();
        waitFor(() -> a.maturityDate.length() > 0);
        // Maturity is today plus 60 months, in dd/MM/yyyy.
        assertEquals(LocalDate.now().plusMonths(60).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), a.maturityDate.getText().toString());
        // 60 months paid quarterly is 20 installments of 1000, so the maturity amount must exceed
        // 20000.
        assertTrue(Long.parseLong(a.maturityAmount.getText().toString()) > 20 * 1000);
        // 1078 is the installment of 1000 plus the fee of 100, less 2 percent of 1100, which is
        // 22.
        assertEquals(1078, Double.parseDouble(a.payableAmount.getText().toString()), 0.001);
        a.saveBtn.performClick();
        // Save checks the nominee contact before the payment mode.
        assertEquals("Enter Contact Amount", ShadowToast.getTextOfLatestToast());

        a.nomineeCont.setText("9000000001");
        a.saveBtn.performClick();
        assertEquals("Select Payment Mode", ShadowToast.getTextOfLatestToast());
        Pick.row(a.paymode, "Cash");
        a.instAmount.setText("2000");
        a.saveBtn.performClick();
        // Changing the installment to 2000 after calculating is refused, and restoring 1000 lets
        // the save go on.
        assertEquals("Click on calculate Button ", ShadowToast.getTextOfLatestToast());
        a.instAmount.setText("1000");
        String code = a.policyCode.getText().toString();
        a.saveBtn.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirm stays the latest dialog until the result appears, so the wait needs a dialog
        // other than confirm.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != confirm);
        AlertDialog saved = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Policy Saved Successfully. Policy Code : " + code,
                ((TextView) saved.findViewById(android.R.id.message)).getText().toString());
        // The negative button starts the form again, and its intent builds the next screen.
        saved.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent again = shadowOf(a).getNextStartedActivity();
        AddNewRDActivity next = Robolectric.buildActivity(AddNewRDActivity.class, again).setup().get();
        waitFor(() -> next.policyCode.length() > 0);
        Pick.row(next.fillPlan, "Recurring Deposit 60 Months");
        waitFor(() -> next.policyCode.getText().toString().startsWith("DVS/RD60/"));
        // Saving moved the sequence on, so the next code for the same plan differs.
        assertNotEquals(code, next.policyCode.getText().toString());
    }
}
