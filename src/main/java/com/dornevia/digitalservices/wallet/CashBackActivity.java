/*
 * Shows a scratch card: a text view is set to "You've won ₹10", and a ScratchView reveal listener
 * shows toasts as the card is scratched and when it is revealed.
 */
package com.dornevia.digitalservices.wallet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anupkumarpanwar.scratchview.ScratchView;
import com.dornevia.digitalservices.R;

public class CashBackActivity extends AppCompatActivity {

    Context context;
    Activity activity;
    TextView tv_cashBack;
    String amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_back);

        context = this;
        activity = this;

        tv_cashBack = findViewById(R.id.cashBack_won);


        // Fixed value; the same string feeds both the card text and the progress toast.
        amount = "10";



        ScratchView scratchView = findViewById(R.id.scratch_view);

        scratchView.setRevealListener(new ScratchView.IRevealListener() {
            @Override
            public void onRevealed(ScratchView scratchView) {
                Toast.makeText(getApplicationContext(), "Reveled", Toast.LENGTH_LONG).show();

            }

            // Runs on each reported percent change, so once the 0.5 threshold is reached, every
            // further change shows another toast.
            @Override
            public void onRevealPercentChangedListener(ScratchView scratchView, float percent) {
                if (percent >= 0.5) {
                    Toast.makeText(CashBackActivity.this, "You have won " + amount, Toast.LENGTH_SHORT).show();
                }
            }
        });
        String ccBack = "You've won\n\u20B9"+amount;
        tv_cashBack.setText(ccBack);
    }

}
