/*
 * Lets the member choose a new four-digit passcode and saves it through SavedPrefs. The
 * PasscodeView runs in its entry-and-confirm mode and reports through one listener. A mismatch
 * restarts this screen, and a match stores the code and opens SplashScreen. Pressing back leaves
 * this screen and opens MainActivity.
 */
package com.dornevia.digitalservices.biometric;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.hanks.passcodeview.PasscodeView;
import com.dornevia.digitalservices.R;
import com.dornevia.digitalservices.member_activities.MainActivity;
import com.dornevia.digitalservices.member_activities.SplashScreen;
import com.dornevia.digitalservices.utils.SavedPrefs;

public class RegisterPassCodeActivity extends AppCompatActivity {

    String getPass,title;
    Context context;
    PasscodeView passcodeView;
    Activity activity;
    int key;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_pass_code);
        context=this;
        passcodeView = findViewById(R.id.register_passcodeView);
        getPass= SavedPrefs.getPassCode(context);
        setMemberPassCode();
    }



    /**************** Set Member Pass Code ************/
    private void setMemberPassCode()
    {
        // type 0: the view asks for a new passcode and its confirmation
        passcodeView.setPasscodeType(0);
        // Matches the length of 4 set in PassCodeActivity, which checks entries against a code
        // read back through SavedPrefs.getPassCode.
        passcodeView.setPasscodeLength(4)
                .setListener(new PasscodeView.PasscodeViewListener() {
                    @Override
                    public void onFail() {
                        Toast.makeText(context,"Not Same",Toast.LENGTH_SHORT).show();
                        // Relaunching this activity and finishing the current one clears both
                        // entries, so the user starts again from the first prompt.
                        Intent k=new Intent(context,RegisterPassCodeActivity.class);
                        startActivity(k);
                        finish();
                    }

                    @Override
                    public void onSuccess(String number) {
                        Log.d("PassCodeType", "passcode set");
                        Toast.makeText(context,"Success",Toast.LENGTH_SHORT).show();
                        // The confirmed digits are stored through SavedPrefs.setPassCode before
                        // the next screen is started.
                        SavedPrefs.setPassCode(context,number);
                        Intent l=new Intent(context, SplashScreen.class);
                        // This activity is not finished here, so it stays on the back stack
                        // beneath SplashScreen.
                        startActivity(l);
                    }
                });

    }



    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // super.onBackPressed finishes this activity, and MainActivity is then started in its
        // place.
        Intent j=new Intent(context,MainActivity.class);
        startActivity(j);
    }
}
