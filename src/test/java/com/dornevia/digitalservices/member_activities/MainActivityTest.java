/*
 * Clicks every entry on the member home screen in turn and checks which activity each one starts,
 * and for the two recharge entries also the "type" extra. No backend is started here; only a
 * member sign-in is stored before the screen is built.
 */
package com.dornevia.digitalservices.member_activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dornevia.digitalservices.BackendStandIn;
import com.dornevia.digitalservices.R;
import com.dornevia.digitalservices.aeps.AepsApprovalRequestActivity;
import com.dornevia.digitalservices.aeps.AepsDashboardActivity;
import com.dornevia.digitalservices.dmr.AddBeneficiaryActivity;
import com.dornevia.digitalservices.kyc.KycBankAccount;
import com.dornevia.digitalservices.wallet.CashBackActivity;
import com.dornevia.digitalservices.wallet.WalletReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachEntryOpensItsScreen() {
        BackendStandIn.signInMember(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each row holds the view id and the expected activity class, plus, for recharge only, the
        // expected "type" value: 1 for mobile and 2 for DTH.
        Object[][] entries = {{R.id.main_profile, ProfileActivity.class}, {R.id.main_saving_account, SavingAccount.class},
                {R.id.main_deposit, ChooseDepositActivity.class}, {R.id.main_mobile_recharge, RechargeActivity.class, 1},
                {R.id.main_dth_recharge, RechargeActivity.class, 2}, {R.id.main_share_app, ShareAppActivity.class},
                {R.id.main_wallet, WalletReportActivity.class}, {R.id.main_cash_back, CashBackActivity.class},
                {R.id.main_aeps, AepsDashboardActivity.class}, {R.id.main_aeps_approval, AepsApprovalRequestActivity.class},
                {R.id.main_add_beneficiary, AddBeneficiaryActivity.class}, {R.id.main_kyc_bank, KycBankAccount.class}};
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own intent and not one left by an earlier entry.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
            // getIntExtra falls back to 0, so a missing extra fails against the expected 1 or 2.
            // Two-element rows skip this check.
            if (entry.length > 2) assertEquals(entry[2], next.getIntExtra("type", 0));
        }
    }
}
