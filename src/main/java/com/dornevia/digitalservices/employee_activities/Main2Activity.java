/*
 * Employee home screen with two buttons, one opening AddNewDDActivity and the other
 * AddNewRDActivity. MainActivity sends users whose stored LoginAs is 2 here instead of to the
 * member home.
 */
package com.dornevia.digitalservices.employee_activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dornevia.digitalservices.R;

public class Main2Activity extends AppCompatActivity implements View.OnClickListener {

    Context context;
    Toolbar toolbar;
    Button btnDd, btnRd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        context = this;

        toolbar = findViewById(R.id.main2_toolbar);
        toolbar.setTitle("Employee Home");
        setSupportActionBar(toolbar);

        btnDd = findViewById(R.id.main2_add_dd);
        btnRd = findViewById(R.id.main2_add_rd);
        btnDd.setOnClickListener(this);
        btnRd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One handler serves both buttons by switching on the clicked view's id. A new button must
        // be registered in onCreate and given a case here, or its taps go nowhere.
        switch (v.getId()) {
            case R.id.main2_add_dd:
                startActivity(new Intent(context, AddNewDDActivity.class));
                break;
            case R.id.main2_add_rd:
                startActivity(new Intent(context, AddNewRDActivity.class));
                break;
        }
    }
}
