/*
 * Checks SavingAccount for member 1: it shows the account number, both joint members, the nominee
 * and the balance once the backend replies. It also checks that with member id 2, written to
 * SavedPrefs after sign-in, the fields stay blank, the waiting dialog is dismissed and the screen
 * stays open.
 */
package com.dornevia.digitalservices.member_activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.dornevia.digitalservices.BackendStandIn;
import com.dornevia.digitalservices.R;
import com.dornevia.digitalservices.utils.SavedPrefs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SavingAccountTest {

    @BeforeClass
    public static void backend() throws Exception {
        BackendStandIn.start();
    }

    @Test
    public void showsBothMembersTheNomineeAndTheBalance() throws Exception {
        BackendStandIn.signInMember(RuntimeEnvironment.getApplication());
        SavingAccount a = Robolectric.buildActivity(SavingAccount.class).setup().get();
        TextView balance = a.findViewById(R.id.saving_ca);
        // The balance filling is the signal that the reply arrived; the other fields are read
        // after it.
        BackendStandIn.waitFor(() -> balance.length() > 0);
        int[] ids = {R.id.saving_ac_number, R.id.saving_one_mc, R.id.saving_one_mn, R.id.saving_two_mc, R.id.saving_two_mn,
                R.id.saving_nname};
        // The expected values and the ids pair by index.
        String[] shown = {"SB10000011", "MEM0001", "Ravi Kumar", "MEM0002", "Anita Sharma", "Sunita Kumar"};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], ((TextView) a.findViewById(ids[i])).getText().toString());
        // Other tests move the saving balance: compare with what the backend holds now.
        String held = BackendStandIn.firstRow("http://members.example/android.asmx/GetSavingAccountBalance?MemberId=1").getString("AccountBalance");
        // The held value is turned into a double and back before the comparison, so a held "500"
        // is expected as "500.0".
        assertEquals(String.valueOf(Double.parseDouble(held)), balance.getText().toString());
    }

    @Test
    public void memberWithoutAccountGetsBlankFieldsAndNoWaitBox() {
        BackendStandIn.signInMember(RuntimeEnvironment.getApplication());
        // Only the member id is overridden, after sign-in and before the screen is built, so the
        // screen's request asks for member 2.
        SavedPrefs.setMemberId(RuntimeEnvironment.getApplication(), "2");
        SavingAccount a = Robolectric.buildActivity(SavingAccount.class).setup().get();
        // The test waits on the dialog being hidden rather than on a field, since every field is
        // expected to stay empty.
        BackendStandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", ((TextView) a.findViewById(R.id.saving_ac_number)).getText().toString());
        assertEquals("", ((TextView) a.findViewById(R.id.saving_ca)).getText().toString());
        assertFalse(a.isFinishing());
    }
}
