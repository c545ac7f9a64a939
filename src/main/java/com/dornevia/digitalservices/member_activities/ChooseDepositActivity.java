/*
 * Shows three tappable deposit-type options and opens CreateDepositActivity for the one tapped.
 * onCreate binds the views and registers the activity itself as the single click listener for all
 * three. onClick tells them apart by view id and passes a screen title and a deposit type code as
 * intent extras. The toolbar's up arrow goes back.
 */
package com.dornevia.digitalservices.member_activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dornevia.digitalservices.R;

import java.util.Objects;

public class ChooseDepositActivity extends AppCompatActivity implements View.OnClickListener {

    Context context;
    TextView tv_dd, tv_fd, tv_rd;
    Toolbar mToolbar;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_deposit);
        context = this;
        activity = this;

        mToolbar = findViewById(R.id.chooseDeposit_toolbar);
        mToolbar.setTitle("Deposit");
        setSupportActionBar(mToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        tv_dd = findViewById(R.id.chooseDeposit_dd);
        tv_fd = findViewById(R.id.chooseDeposit_fd);
        tv_rd = findViewById(R.id.chooseDeposit_rd);

        tv_dd.setOnClickListener(this);
        tv_fd.setOnClickListener(this);
        tv_rd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch sends the same two extras, "title" and "depositId". The id is the string
        // "1", "2" or "3", so the receiving screen reads it with getStringExtra. A click from any
        // other view matches no case and does nothing.
        switch (v.getId()){
            case R.id.chooseDeposit_dd:
                Intent intent = new Intent(context,CreateDepositActivity.class);
                intent.putExtra("title", "Open Daily Deposit");
                intent.putExtra("depositId", "1");
                startActivity(intent);
                break;

            case R.id.chooseDeposit_fd:
                Intent intent1 = new Intent(context,CreateDepositActivity.class);
                intent1.putExtra("title", "Open Fixed Deposit");
                intent1.putExtra("depositId", "2");
                startActivity(intent1);
                break;

            case R.id.chooseDeposit_rd:
                Intent intent2 = new Intent(context,CreateDepositActivity.class);
                intent2.putExtra("title", "Open Recurring Deposit");
                intent2.putExtra("depositId", "3");
                startActivity(intent2);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow runs the back handling. The call then still falls through, and the
        // superclass result is returned for every item.
        if (id == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
