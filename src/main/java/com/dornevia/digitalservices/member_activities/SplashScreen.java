/*
 * Shows nothing and only routes at launch. Without a stored login it opens mobile sign-in; with a
 * login but an empty stored passcode it opens passcode registration; otherwise it opens the
 * passcode check. It then finishes, so back does not return to it.
 */
package com.dornevia.digitalservices.member_activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dornevia.digitalservices.biometric.PassCodeActivity;
import com.dornevia.digitalservices.biometric.RegisterPassCodeActivity;
import com.dornevia.digitalservices.kyc.UserMobileRegisterActivity;
import com.dornevia.digitalservices.utils.SavedPrefs;

public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = this;
        if (!SavedPrefs.getLoginStatus(context)) {
            startActivity(new Intent(context, UserMobileRegisterActivity.class));
        } else if (SavedPrefs.getPassCode(context).isEmpty()) {
            startActivity(new Intent(context, RegisterPassCodeActivity.class));
        } else {
            startActivity(new Intent(context, PassCodeActivity.class));
        }
        finish();
    }
}
