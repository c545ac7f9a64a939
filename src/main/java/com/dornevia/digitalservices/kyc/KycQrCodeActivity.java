/*
 * Shows the activity_kyc_qr_code layout and nothing more; it sets no listeners and loads no data.
 */
package com.dornevia.digitalservices.kyc;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dornevia.digitalservices.R;

public class KycQrCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc_qr_code);
    }
}
