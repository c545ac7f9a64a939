/*
 * Signs a user in by mobile number. The typed number is sent to the backend's registration URL,
 * and the first row of a successful answer is copied into SavedPrefs before the home screen opens.
 * A progress dialog is shown before the request and hidden first in both the success and the error
 * callback. SplashScreen opens this screen while the stored login status is false, and that status
 * is set to true only after the other fields are stored.
 */
package com.dornevia.digitalservices.kyc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dornevia.digitalservices.R;
import com.dornevia.digitalservices.constants.API_URLs;
import com.dornevia.digitalservices.helpers.MyProgressBar;
import com.dornevia.digitalservices.helpers.VolleySingleton;
import com.dornevia.digitalservices.member_activities.MainActivity;
import com.dornevia.digitalservices.utils.SavedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMobileRegisterActivity extends AppCompatActivity {

    Context context;
    /**
     * The same object as context, kept as an Activity for MyProgressBar.
     */
    Activity activity;
    Toolbar toolbar;
    EditText editMobile;
    Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_mobile_register);
        context = this;
        activity = this;

        toolbar = findViewById(R.id.register_toolbar);
        toolbar.setTitle("Sign In");
        setSupportActionBar(toolbar);

        editMobile = findViewById(R.id.register_mobile);
        btnSubmit = findViewById(R.id.register_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = editMobile.getText().toString().trim();
                // Only the length of the trimmed text is checked: " 12345 " trims to 5 characters
                // and is refused.
                if (mobile.length() != 10) {
                    editMobile.setError("Enter 10 digit mobile number");
                } else {
                    MyProgressBar.showProgress(activity);
                    registerMobile(mobile);
                }
            }
        });
    }

    private void registerMobile(String mobile) {
        // The number is appended after "MobileNo=" to API_URLs.kycRegistration and sent by GET.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, API_URLs.kycRegistration + "MobileNo=" + mobile,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MyProgressBar.hideProgress(activity);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Any Status other than the string "1", including a missing one
                            // (optString gives ""), shows the backend's Message as a toast and
                            // leaves the user on this screen.
                            if (!jsonObject.optString("Status").equals("1")) {
                                Toast.makeText(context, jsonObject.optString("Message"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Throws JSONException, caught below, when Table is absent or empty.
                            // Fields missing from the row are stored as "", or as 0 for LoginAs.
                            JSONObject obj = jsonObject.getJSONArray("Table").getJSONObject(0);
                            SavedPrefs.setMemberId(context, obj.optString("MemberId"));
                            SavedPrefs.setMemberName(context, obj.optString("MemberName"));
                            SavedPrefs.setMemberCode(context, obj.optString("MemberCode"));
                            SavedPrefs.setMemberPhone(context, obj.optString("MobileNo"));
                            SavedPrefs.setBranchId(context, obj.optString("BranchId"));
                            SavedPrefs.setBranchName(context, obj.optString("BranchName"));
                            SavedPrefs.setAuthName(context, obj.optString("AuthName"));
                            // MainActivity reads this value to choose between the member home and
                            // the employee home (2).
                            SavedPrefs.setLoginAs(context, obj.optInt("LoginAs"));
                            SavedPrefs.setEmployeeId(context, obj.optString("EmployeeId"));
                            SavedPrefs.setEmployeeName(context, obj.optString("EmployeeName"));
                            SavedPrefs.setEmployeeCode(context, obj.optString("EmployeeCode"));
                            SavedPrefs.setDesignation(context, obj.optString("Designation"));
                            SavedPrefs.setCurrentBal(context, obj.optString("CurrentBalance"));
                            // Written after every other field, so SplashScreen sees a signed-in
                            // user only once the profile is stored.
                            SavedPrefs.setLoginStatus(context, true);
                            startActivity(new Intent(context, MainActivity.class));
                            // finish removes this screen, so pressing back on the home screen does
                            // not return to sign-in.
                            finish();
                        } catch (JSONException e) {
                            // A malformed answer is only logged: the progress dialog is already
                            // hidden and the user sees no message.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MyProgressBar.hideProgress(activity);
                        // Shows the VolleyError's string form, for example after a network failure
                        // or an HTTP error status.
                        Toast.makeText(context, "Error : " + error, Toast.LENGTH_SHORT).show();
                    }
                });
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }
}
