/*
 * Member home screen with twelve buttons, each opening one feature screen. Signed-in employees are
 * sent on to Main2Activity before any layout is set. The click ids are registered from one array
 * and dispatched by one switch, so the two must list the same ids.
 */
package com.dornevia.digitalservices.member_activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dornevia.digitalservices.R;
import com.dornevia.digitalservices.aeps.AepsApprovalRequestActivity;
import com.dornevia.digitalservices.aeps.AepsDashboardActivity;
import com.dornevia.digitalservices.dmr.AddBeneficiaryActivity;
import com.dornevia.digitalservices.employee_activities.Main2Activity;
import com.dornevia.digitalservices.kyc.KycBankAccount;
import com.dornevia.digitalservices.utils.SavedPrefs;
import com.dornevia.digitalservices.wallet.CashBackActivity;
import com.dornevia.digitalservices.wallet.WalletReportActivity;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    Context context;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // LoginAs 2 is an employee: the employee home replaces this one.
        if (SavedPrefs.getLoginAs(context) == 2) {
            // This runs before setContentView, so the member layout is never inflated for an
            // employee. The return stops onCreate from going on in an activity that is finishing.
            startActivity(new Intent(context, Main2Activity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.main_toolbar);
        toolbar.setTitle("Home");
        setSupportActionBar(toolbar);

        // Every id here must exist in activity_main: findViewById returns null for a missing one,
        // and the loop then throws NullPointerException.
        int[] buttons = {R.id.main_profile, R.id.main_saving_account, R.id.main_deposit, R.id.main_mobile_recharge,
                R.id.main_dth_recharge, R.id.main_share_app, R.id.main_wallet, R.id.main_cash_back, R.id.main_aeps,
                R.id.main_aeps_approval, R.id.main_add_beneficiary, R.id.main_kyc_bank};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // An id with a case below but missing from the array never gets a listener. An id in the
        // array without a case is tapped to no effect.
        switch (v.getId()) {
            case R.id.main_profile:
                startActivity(new Intent(context, ProfileActivity.class));
                break;
            case R.id.main_saving_account:
                startActivity(new Intent(context, SavingAccount.class));
                break;
            case R.id.main_deposit:
                startActivity(new Intent(context, ChooseDepositActivity.class));
                break;
            case R.id.main_mobile_recharge:
                // Mobile and DTH recharge share RechargeActivity; the int extra "type" is 1 for
                // the mobile button and 2 for the DTH button.
                startActivity(new Intent(context, RechargeActivity.class).putExtra("type", 1));
                break;
            case R.id.main_dth_recharge:
                startActivity(new Intent(context, RechargeActivity.class).putExtra("type", 2));
                break;
            case R.id.main_share_app:
                startActivity(new Intent(context, ShareAppActivity.class));
                break;
            case R.id.main_wallet:
                startActivity(new Intent(context, WalletReportActivity.class));
                break;
            case R.id.main_cash_back:
                startActivity(new Intent(context, CashBackActivity.class));
                break;
            case R.id.main_aeps:
                startActivity(new Intent(context, AepsDashboardActivity.class));
                break;
            case R.id.main_aeps_approval:
                startActivity(new Intent(context, AepsApprovalRequestActivity.class));
                break;
            case R.id.main_add_beneficiary:
                startActivity(new Intent(context, AddBeneficiaryActivity.class));
                break;
            case R.id.main_kyc_bank:
                startActivity(new Intent(context, KycBankAccount.class));
                break;
        }
    }
}
