/*
 * Shows a member's AEPS approval details fetched from the server and lets the member send an
 * approval request. onCreate binds the views and then fetches the details with a GET request. The
 * reply fills twelve string fields and eleven text views, and stores the approval flag in
 * SavedPrefs. The submit button checks that all twelve fields are non-empty and then asks for
 * confirmation. Yes sends a second GET request, whose reply picks a success or failure dialog; OK
 * on success opens MainActivity and closes this screen.
 */
package com.dornevia.digitalservices.aeps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dornevia.digitalservices.R;
import com.dornevia.digitalservices.helpers.MyProgressBar;
import com.dornevia.digitalservices.helpers.VolleySingleton;
import com.dornevia.digitalservices.member_activities.MainActivity;
import com.dornevia.digitalservices.utils.SavedPrefs;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AepsApprovalRequestActivity extends AppCompatActivity {
    /**
     * Set only from the fetch reply and empty until it succeeds; validation reads these strings,
     * not the text shown in the views.
     */
    String name,mc,cn,em,pc,cit,adar,pan,comp,add,st,isApr;
    TextView t_name,t_cName,t_mob,t_mCode,t_email,t_pin,t_city,t_state,t_aadhar,t_pan,t_adr;
    Button btn_submit;
    Context context;
    Activity activity;
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps_approval_request);

        context = this;
        activity = this;

        toolbar=findViewById(R.id.aeps_approval_toolbar);
        toolbar.setTitle("AEPS Approval Request");
        setSupportActionBar(toolbar);
        // setSupportActionBar was called just above, so the action bar exists here and
        // requireNonNull does not throw.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Must run before the fetch and before the click listener is set, because the fetch reply
        // writes into these views and btn_submit would otherwise still be null.
        initViews();
        fetchMemberAepsDetails();

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckApprovalValidation();
            }
        });

    }

    private void CheckApprovalValidation() {
        // optString returns an empty string for a missing key, so a failed or unfinished fetch, or
        // any field absent from the reply, blocks submission and shows the toast instead. isApr is
        // checked too, although it is never shown on screen.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(mc) && !TextUtils.isEmpty(cn)
                && !TextUtils.isEmpty(em) && !TextUtils.isEmpty(pc) && !TextUtils.isEmpty(cit)
                && !TextUtils.isEmpty(adar) && !TextUtils.isEmpty(pan) && !TextUtils.isEmpty(comp)
                && !TextUtils.isEmpty(add) && !TextUtils.isEmpty(st) && !TextUtils.isEmpty(isApr)) {
            showSubmitDialog(1, "Check All the details once you submit can't changed. \n" +
                    " Want to Submit ? ");

        } else {
            Toast.makeText(context, "All Details Required", Toast.LENGTH_SHORT).show();
        }
    }

    private void submitApprovalRequest() {
        // The member id from SavedPrefs is the only request parameter; the server identifies the
        // request by it and by the headers built below.
        String url = "https://portal.example/android.asmx/Save_as_Req?MemberId=" + SavedPrefs.getMemberId(context);
        Log.d("Beneficiary url", url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The screen may be gone (closed or recreated) when the reply comes: no dialog can show on it
                        if (isFinishing() || isDestroyed()) return;
                        // Pairs with the showProgress call made when the user confirms with Yes.
                        MyProgressBar.hideProgress(activity);
                        Log.d("Aeps Approved Response", response);

                        JSONArray jsonArray;
                        try {

                            jsonArray = new JSONArray(response);
                            // Only the first element is read. An empty array or non-JSON text
                            // throws JSONException, so neither the success nor the failure dialog
                            // appears.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            // optInt returns 0 when the key is absent, so any reply without
                            // MessageType equal to 1 takes the failure dialog.
                            int messageType = jsonObject.optInt("MessageType");
                            String message = jsonObject.optString("Message");
                            if (messageType == 1) {
                                showSubmitDialog(2,message);
                            } else {
                                showSubmitDialog(3,message);
                            }
                        } catch (JSONException e) {
                            MyProgressBar.hideProgress(activity);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs once Volley's retries are used up or the server returns an error status.
                // The user stays on the form and can tap submit again.
                MyProgressBar.hideProgress(activity);
                Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley asks for headers when it sends the request, so these values are read from
                // SavedPrefs at send time, not when the request is built.
                Map<String, String> params = new HashMap<String, String>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", SavedPrefs.getMemberId(context));
                return params;
            }

        };
        // Sets a 30000 ms timeout. With Volley's defaults of one retry and a multiplier of 1, the
        // retry waits 30000 + 30000 × 1 = 60000 ms before the error listener fires.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The shared queue delivers the reply on the main thread, which lets the listeners update
        // views and show dialogs directly.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void initViews() {
        t_name = findViewById(R.id.aeps_approval_et_name);
        t_cName = findViewById(R.id.aeps_approval_et_c_name);
        t_mob = findViewById(R.id.aeps_approval_et_mobile);
        t_mCode = findViewById(R.id.aeps_approval_et_m_code);
        t_pin = findViewById(R.id.aeps_approval_et_pincode);
        t_city = findViewById(R.id.aeps_approval_et_city);
        t_state = findViewById(R.id.aeps_approval_et_state);
        t_email = findViewById(R.id.aeps_approval_et_email);
        t_aadhar = findViewById(R.id.aeps_approval_et_aadhar);
        t_pan = findViewById(R.id.aeps_approval_et_pancard);
        t_adr = findViewById(R.id.aeps_approval_et_address);
        btn_submit = findViewById(R.id.aeps_approval_btn_submit);

    }

    private void fetchMemberAepsDetails() {
        String url = "https://portal.example/android.asmx/Get_As_Details?MemberId=" + SavedPrefs.getMemberId(context);
        Log.d("Beneficiary url", url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Unlike the submit reply, this listener does not check whether the screen
                        // is finishing before it writes to the views.
                        MyProgressBar.hideProgress(activity);
                        Log.d("Aeps Approval Response", response);

                         JSONObject jsonObject;
                        try {


                            // Expects an object with a "Table" array; a missing "Table" or an
                            // empty array throws, which leaves every field empty so submission
                            // stays blocked.
                            jsonObject = new JSONObject(response);

                            JSONArray jsonArray = jsonObject.getJSONArray("Table");
                            jsonObject = jsonArray.getJSONObject(0);

                            // Missing keys give empty strings here, which later fail the
                            // all-fields check in CheckApprovalValidation.
                            name = jsonObject.optString("MemberName");
                            mc = jsonObject.optString("MemberCode");
                            cn = jsonObject.optString("ContactNo");
                            em = jsonObject.optString("Email");
                            pc = jsonObject.optString("PinCode");
                            cit = jsonObject.optString("CityName");
                            adar = jsonObject.optString("AadharNo");
                            pan = jsonObject.optString("PANNo");
                            comp = jsonObject.optString("CompanyName");
                            add = jsonObject.optString("Address");
                            st = jsonObject.optString("statename");
                            isApr = jsonObject.optString("ISAEPSApprove");

                            t_name.setText(name);
                            t_cName.setText(comp);
                            t_mob.setText(cn);
                            t_mCode.setText(mc);
                            t_pin.setText(pc);
                            t_city.setText(cit);
                            t_state.setText(st);
                            t_email.setText(em);
                            t_aadhar.setText(adar);
                            t_pan.setText(pan);
                            t_adr.setText(add);

                            // Stored exactly as the server sent it, even when the value is an
                            // empty string.
                            SavedPrefs.setAepsApproved(context,isApr);

                        } catch (JSONException e) {
                            MyProgressBar.hideProgress(activity);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
                Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", SavedPrefs.getMemberId(context));
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button; the super result is still returned
        // for every item.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    // statusType: 1 = confirm submission, 2 = request accepted, 3 = request failed
    private void showSubmitDialog(int statusType, String message) {
        // Called both from the button and from network replies, so any progress indicator is
        // cleared before a dialog appears.
        MyProgressBar.hideProgress(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialogTheme);
        if (statusType ==1){
            builder.setMessage(message).setTitle(R.string.app_name)
                    .setIcon(R.drawable.ic_check_24dp)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Progress is shown before the request is sent; the reply listener,
                            // its catch block or the error listener hides it again.
                            MyProgressBar.showProgress(activity);
                            submitApprovalRequest();
                        }
                    }).setNegativeButton("No", null);

            // The result of create is unused; show at the end of the method builds the dialog from
            // the same builder.
            builder.create();

        }else if (statusType ==2){
            builder.setMessage(message).setTitle(R.string.app_name)
                    .setIcon(R.drawable.ic_check_24dp)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Finishing after starting MainActivity removes this form from the
                            // back stack, so back does not return to a request that was already
                            // sent.
                            Intent intent = new Intent(context, MainActivity.class);
                            startActivity(intent);
                            finish();


                        }
                    });

            builder.create();
            // This still applies because show builds a new dialog from the builder. Back and
            // outside taps cannot close the dialog, so the user must press OK, which navigates
            // away.
            builder.setCancelable(false);
        }

        else if (statusType ==3){
            builder.setMessage(message).setTitle(R.string.app_name)
                    .setIcon(R.drawable.ic_cross_mark)
                    .setPositiveButton("OK", null);



            builder.create();
            builder.setCancelable(false);
        }

        // A statusType other than 1, 2 or 3 sets nothing on the builder, so the dialog would show
        // with no title, message or buttons.
        builder.show();
    }
}
