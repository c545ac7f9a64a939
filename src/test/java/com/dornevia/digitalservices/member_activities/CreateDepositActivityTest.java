/*
 * Walks from ChooseDepositActivity through each of its three rows into CreateDepositActivity and
 * checks the toolbar title that the started intent produces. It then works the last form it
 * opened. That form loads the member's saving account from the backend, so the test waits for the
 * balance and compares it with what BackendStandIn.firstRow reads now. It then picks rows from
 * three lists with Pick.row and sets the date of birth through the date picker dialog.
 */
package com.dornevia.digitalservices.member_activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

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

@RunWith(RobolectricTestRunner.class)
public class CreateDepositActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        BackendStandIn.start();
    }

    @Test
    public void eachRowOpensTheFormWhoseListsAndDateSet() throws Exception {
        BackendStandIn.signInMember(RuntimeEnvironment.getApplication());
        ChooseDepositActivity choose = Robolectric.buildActivity(ChooseDepositActivity.class).setup().get();
        // The rows and titles pair by index. The form is rebuilt on each pass, and a keeps the
        // last one, the recurring deposit form.
        int[] rows = {R.id.chooseDeposit_dd, R.id.chooseDeposit_fd, R.id.chooseDeposit_rd};
        String[] titles = {"Open Daily Deposit", "Open Fixed Deposit", "Open Recurring Deposit"};
        CreateDepositActivity a = null;
        for (int i = 0; i < rows.length; i++) {
            choose.findViewById(rows[i]).performClick();
            Intent next = shadowOf(choose).getNextStartedActivity();
            assertEquals(CreateDepositActivity.class.getName(), next.getComponent().getClassName());
            a = Robolectric.buildActivity(CreateDepositActivity.class, next).setup().get();
            assertEquals(titles[i], ((Toolbar) a.findViewById(R.id.createDeposit_toolbar)).getTitle());
        }
        // An effectively final copy of a, so the waitFor lambda below can capture it.
        CreateDepositActivity f = a;
        TextView balance = f.findViewById(R.id.cd_rd_saving_acc_balance);
        BackendStandIn.waitFor(() -> balance.length() > 0);
        String held = BackendStandIn.firstRow("http://members.example/android.asmx/GetSavingAccountBalance?MemberId=1").getString("AccountBalance");
        // The held value goes through Double and back to a string before the comparison. For
        // example, a held "500" is expected on screen as "500.0".
        assertEquals(String.valueOf(Double.parseDouble(held)), balance.getText().toString());
        assertEquals("SB10000011", text(f, R.id.cd_rd_saving_acc_number));
        // The member code and name are joined with a space and checked in one assertion.
        assertEquals("MEM0001 Ravi Kumar", text(f, R.id.cd_rd_member_code) + " " + text(f, R.id.cd_rd_member_name));

        Pick.row(f.findViewById(R.id.cd_rd_relationship), "Father");
        Pick.row(f.findViewById(R.id.cd_rd_relation_with_nominee), "Spouse");
        // After the first two picks, no fragment tagged datePicker exists, so picking from those
        // lists does not open the date picker.
        assertNull(f.getSupportFragmentManager().findFragmentByTag("datePicker"));
        Pick.row(f.findViewById(R.id.cd_rd_plan), "Recurring Deposit 36 Months");
        assertEquals("Father Spouse Recurring Deposit 36 Months", text(f, R.id.cd_rd_relationship) + " "
                + text(f, R.id.cd_rd_relation_with_nominee) + " " + text(f, R.id.cd_rd_plan));
        // The list dialog is closed again after the last pick.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        f.findViewById(R.id.cd_rd_dob).performClick();
        // Runs the posted work of the click so the date picker dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based: 0 is January. The field shows day/month/year without padding,
        // so 15, 0, 1990 becomes "15/1/1990".
        picker.updateDate(1990, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15/1/1990", text(f, R.id.cd_rd_dob));
    }

    /**
     * Reads the current text of the view with the given id.
     */
    private static String text(CreateDepositActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
