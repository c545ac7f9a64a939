/*
 * Gates entry to the member area behind a four-digit passcode stored through SavedPrefs. onCreate
 * reads the saved code first and then configures the PasscodeView, which compares each entry with
 * that value and calls back onFail or onSuccess. Success opens MainActivity and finishes this
 * screen, while the login link opens UserMobileRegisterActivity instead.
 */
package com.dornevia.digitalservices.biometric;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.hanks.passcodeview.PasscodeView;
import com.dornevia.digitalservices.R;
import com.dornevia.digitalservices.kyc.UserMobileRegisterActivity;
import com.dornevia.digitalservices.member_activities.MainActivity;
import com.dornevia.digitalservices.utils.SavedPrefs;

public class PassCodeActivity extends AppCompatActivity
{
    String getPass,title;
    TextView loginView;
    Context context;
    PasscodeView passcodeView;
    Activity activity;
    int key;

     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_code);
        context=this;
        passcodeView = findViewById(R.id.passcodeView);
        loginView= findViewById(R.id.passCode_loginWith);

        // Must run before checkMemberPassCode, because that method hands this value to the view as
        // the code to match.
        getPass= SavedPrefs.getPassCode(context);
        checkMemberPassCode();

        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent k=new Intent(context, UserMobileRegisterActivity.class);
                // This screen is not finished here, so pressing back from registration returns to
                // the passcode entry.
                startActivity(k);
            }
        });

    }



    /**************** Check Member Pass Code ************/
    private void checkMemberPassCode() {
        passcodeView.setPasscodeLength(4)
                .setLocalPasscode(getPass)
                .setListener(new PasscodeView.PasscodeViewListener() {
                    @Override
                    public void onFail()
                    {
                        // The view stays on screen, so the user can simply try again.
                        Toast.makeText(context,"Not Valid",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String number) {
                        Log.d("PassCodeType", "passcode accepted");
                        Toast.makeText(context,"Welcome !",Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(context, MainActivity.class));
                        // Finishing removes the passcode screen from the back stack, so back from
                        // MainActivity does not return to it.
                        finish();
                    }
                });
    }


}
