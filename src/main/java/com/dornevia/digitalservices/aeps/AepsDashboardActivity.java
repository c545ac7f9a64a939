/*
 * Shows a dashboard of four tiles routed through one onClick, plus a wallet label and a toolbar
 * with an up button. The history and report tiles open their screens with a swipe-left animation,
 * and the withdrawal tile opens AepsDeviceSettingActivity. The two-factor tile only shows a
 * "Coming Soon" toast. The wallet label is set once to a fixed zero.
 */
package com.dornevia.digitalservices.aeps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.dornevia.digitalservices.R;

import java.util.Objects;

public class AepsDashboardActivity extends AppCompatActivity implements View.OnClickListener {

    Context context;
    Activity activity;
    /**
     * Each tile registers this activity as its click listener, so onClick tells them apart by view
     * id.
     */
    LinearLayout aepshistory,aepstransaction,aepswithdrawal,aepsAuthentication;
    Toolbar toolbar;
    /**
     * Built as non-cancelable in onCreate, so once shown it cannot be dismissed by back or an
     * outside tap.
     */
    ProgressDialog progressDialog;
    TextView walletamount1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps_dashboard);
        context = this;
        activity = this;

        toolbar = findViewById(R.id.aeps_dashboard_toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);


        aepshistory = findViewById(R.id.aepshistory);
        aepstransaction = findViewById(R.id.aepstransaction);
        aepswithdrawal= findViewById(R.id.aepswithdrawal);
        walletamount1= findViewById(R.id.walletamount1);
        aepsAuthentication = findViewById(R.id.aeps_two_factor);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Checking Merchant Details For On Boarding....");
        progressDialog.setCancelable(false);

        aepshistory.setOnClickListener(this);
        aepstransaction.setOnClickListener(this);
        aepswithdrawal.setOnClickListener(this);
        aepsAuthentication.setOnClickListener(this);

        // Concatenating the double 0.0 displays "₹0.0"; no balance is loaded here.
        walletamount1.setText("₹"+0.0);
    }

    @Override
    public void onClick(View view) {
        // Only the four ids registered in onCreate reach a case; any other view falls to the
        // default toast.
        switch (view.getId()){
            case R.id.aepshistory:
                startActivity(new Intent(context,ShowAepsHistoryActivity.class));
                Animatoo.animateSwipeLeft(context);
                break;
            case R.id.aepstransaction:
                startActivity(new Intent(context,ShowAepsReportActivity.class));
                Animatoo.animateSwipeLeft(context);
                break;
            case R.id.aepswithdrawal:
                // Unlike the two tiles above, this one opens its screen without a transition
                // animation.
                startActivity(new Intent(context,AepsDeviceSettingActivity.class));
                break;
            case R.id.aeps_two_factor:
                verifyMerchantAccount();
                break;
            default:
                Toast.makeText(context, "Coming Soon", Toast.LENGTH_SHORT).show();
        }
    }

    private void verifyMerchantAccount() {
        // Only shows a toast; no merchant account check is made.
        Toast.makeText(activity, "Coming Soon", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar up button acts as back, and the call then still falls through to
        // super.onOptionsItemSelected.
        if(item.getItemId() == android.R.id.home ){
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
