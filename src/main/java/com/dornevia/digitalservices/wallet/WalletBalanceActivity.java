/*
 * Displays one wallet balance chosen on another screen. WalletReportActivity.onSelectService puts
 * "title", "balance" and "id" extras on the intent, and onCreate copies them into the toolbar
 * title and the balance text, with the rupee sign prefixed.
 */
package com.dornevia.digitalservices.wallet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dornevia.digitalservices.R;

import java.util.Objects;

public class WalletBalanceActivity extends AppCompatActivity {

    Context context;
    Activity activity;
    RelativeLayout relative;
    Toolbar wbToolbar;
    TextView tv_balance;
    String aBalance,tTitle;
    int walletId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_balance);

        context = this;
        activity = this;

        relative = findViewById(R.id.walletBalance_relative);
        wbToolbar = relative.findViewById(R.id.walletBalance_toolbar);
        // Placeholder title, replaced by the "title" extra further down once the extras are read.
        wbToolbar.setTitle("Balance");
        setSupportActionBar(wbToolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar exists here; the
        // up arrow it enables arrives as android.R.id.home.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        tv_balance = findViewById(R.id.walletBalance_showBalance);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            aBalance = bundle.getString("balance");
            tTitle = bundle.getString("title");
            // Falls back to 0 when the extra is absent; WalletReportActivity passes its switch
            // position, 1 to 4.
            walletId = bundle.getInt("id", 0);
        } else {
            Toast.makeText(context, "Income Not Generated", Toast.LENGTH_SHORT).show();
        }
        String finalBalance = " \u20B9 " + aBalance;
        wbToolbar.setTitle(tTitle);
        tv_balance.setText(finalBalance);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
