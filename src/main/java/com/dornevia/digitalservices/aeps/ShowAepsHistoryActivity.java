/*
 * Only inflates activity_show_aeps_history as its content view; whatever the screen shows comes
 * from that layout alone.
 */
package com.dornevia.digitalservices.aeps;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dornevia.digitalservices.R;

public class ShowAepsHistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_aeps_history);
    }
}
