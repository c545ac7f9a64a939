/*
 * Lets a member add a beneficiary to their virtual account. Creating the screen starts a chain of
 * requests: the savings-account lookup stores savingId, and if it is not "0" the virtual-account
 * lookup stores cId, vId and VirtualAccountNo and shows them. The submit button runs
 * checkBeneficiaryValidation, then checkNullException, then submitBeneficiaryDetails, whose reply
 * goes to showSubmitDialog. So submission depends on those fields having been filled by the
 * earlier responses. All three requests are GET calls through the shared Volley queue, and each
 * sends the same auth headers read from SavedPrefs.
 */
package com.dornevia.digitalservices.dmr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.dornevia.digitalservices.utils.SavedPrefs;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBeneficiaryActivity extends AppCompatActivity {
    /**
     * Both fields hold this same instance: activity is passed to MyProgressBar, and context is
     * used for prefs, toasts and the dialog.
     */
    Activity activity;
    Context context;

    Toolbar toolbar;
    TextView tv_van, tv_ifs, tv_va_hName, tv_sa_number;
    EditText et_bn, et_bac_number, et_ifs, et_bankName, et_mobile;
    Button add_beneficiary;
    /**
     * cId, vId and VirtualAccountNo stay null until the virtual-account response arrives; the
     * beneficiary fields are overwritten on each submit tap.
     */
    String  cId, vId, VirtualAccountNo,
            beneficiaryName,
            beneficiaryAccNumber,
            beneficiaryIfsCode,
            beneficiaryBankName,
            beneficiaryMobileNumber, saveAccNumber;
    /**
     * Starts at "0", the same value the savings lookup uses to mean no account, and is later sent
     * as SavingId in the submit URL.
     */
    String savingId="0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_beneficiary);

        context=AddBeneficiaryActivity.this;
        activity=AddBeneficiaryActivity.this;

        toolbar=findViewById(R.id.addBeneficiary_toolbar);
        toolbar.setTitle("Add Beneficiary");
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar is expected to be
        // present here; requireNonNull would throw otherwise.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        tv_van=findViewById(R.id.addBeneficiary_tv_vAN);
        tv_ifs=findViewById(R.id.addBeneficiary_tv_ifs);
        tv_va_hName=findViewById(R.id.addBeneficiary_tv_v_holder_name);
        tv_sa_number=findViewById(R.id.addBeneficiary_tv_sAB);

        et_bn=findViewById(R.id.addBeneficiary_et_bName);
        et_bac_number=findViewById(R.id.addBeneficiary_et_ac_number);
        et_ifs=findViewById(R.id.addBeneficiary_et_ifs_code);
        et_bankName=findViewById(R.id.addBeneficiary_et_bank_name);
        et_mobile=findViewById(R.id.addBeneficiary_et_mobile_number);

        add_beneficiary=findViewById(R.id.addBeneficiary_btn_submit);
        add_beneficiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The form is read again on every tap, so corrected input is picked up without
                // reopening the screen.
                checkBeneficiaryValidation();
            }
        });
        // The lookups start at creation so the ids are usually ready before the user submits. An
        // early tap finds cId null, and checkNullException stops with an "Error" toast.
        fetchMemberInfoUsingMemberId();
    }

    // Stores fixed login credentials for testing
    private void setFaultAuth() {
        SavedPrefs.setAuthName(context,"YOUR_AUTH_NAME");
        SavedPrefs.setLoginAs(context,1);
        SavedPrefs.setMemberId(context,"1532");
    }

    private void checkBeneficiaryValidation() {
        beneficiaryName=et_bn.getText().toString().trim();
        // replaceAll strips spaces inside the value as well as at the ends, so "1234 5678" becomes
        // "12345678".
        beneficiaryAccNumber=et_bac_number.getText().toString().trim().replaceAll(" ", "");
        beneficiaryIfsCode=et_ifs.getText().toString().trim().replaceAll(" ", "");
        beneficiaryBankName=et_bankName.getText().toString().trim();
        beneficiaryMobileNumber=et_mobile.getText().toString().trim().replaceAll(" ", "");

        // The checks run in form order and stop at the first failure, so only one field shows an
        // error at a time. With an empty name and a 9-digit mobile number, only the name field is
        // flagged.
        if(!beneficiaryName.isEmpty()){
            if(!beneficiaryAccNumber.isEmpty()){
                // Only the length is checked: any 11 characters pass, and the letters and digits
                // are not inspected.
                if(beneficiaryIfsCode.length()==11){
                    if(!beneficiaryBankName.isEmpty()){
                        // The number must be exactly 10 characters after spaces are removed; the
                        // characters themselves are not checked for digits.
                        if(beneficiaryMobileNumber.length()==10){
                            checkNullException();
                        }else {
                            et_mobile.setError("Enter Valid Mobile");
                        }
                    }else {
                        et_bankName.setError("Can't be Empty");
                    }
                }else {
                    et_ifs.setError("Enter Valid Ifsc");
                }
            }else {
                et_bac_number.setError("Can't be Empty");
            }
        }else {
            et_bn.setError("Can't be Empty");
        }
    }

    private void fetchMemberInfoUsingMemberId() {
        // The member id stored in prefs is appended to the query as-is.
        String local_url="https://api.example/android.asmx/GetMemberSavingAccountDetails?MemberId="+ SavedPrefs.getMemberId(context);
        Log.d("Saving Detail url",local_url);
        StringRequest local_request=new StringRequest(Request.Method.GET, local_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Saving Detail response",response);
                try {
                    JSONArray array=new JSONArray(response);
                    // An empty array makes getJSONObject(0) throw. The catch only prints the
                    // trace, so the user sees no message and the second lookup never starts.
                    JSONObject object=array.getJSONObject(0);

                    // optString yields "" for a missing key. Because "" is not "0", the
                    // virtual-account lookup still runs, with an empty savingid.
                    savingId=object.optString("SavingId");
                    saveAccNumber=object.optString("SavingAccountNo");

                    if (!savingId.equals("0")){
                        fetchMemberVirtualAccountDetails();
                    }else {
                        Toast.makeText(context, "No Account Found", Toast.LENGTH_SHORT).show();
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This runs after Volley has used up the retry policy below; the error text is
                // shown as it is.
                Toast.makeText(context, "Error : "+error, Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this when it sends the request, so the values come from prefs at
                // that moment rather than when the request was built.
                Map<String, String> local_params = new HashMap<>();
                local_params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                local_params.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                local_params.put("LoginId", SavedPrefs.getMemberId(context));
                return local_params;
            }
        };
        // Each attempt may wait up to 10000 ms; the retry count and backoff multiplier are
        // Volley's defaults.
        local_request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        VolleySingleton.getInstance(context).addToRequestQueue(local_request);
    }

    private void fetchMemberVirtualAccountDetails() {
        // Uses the savingId stored by the previous response, which is why this method is only
        // called from there.
        String local_url="https://api.example/android.asmx/GetMemberVirtualAccountDetails?savingid="+savingId;
        StringRequest local_request=new StringRequest(Request.Method.GET, local_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("virtual account Detail",response);

                try {
                    JSONArray local_array=new JSONArray(response);
                    JSONObject local_object=local_array.getJSONObject(0);

                    // cId can end up as "" or "0"; checkNullException treats both as missing and
                    // blocks submission.
                    cId=local_object.optString("CID");
                    local_object.optString("SavingAccountNo");
                    local_object.optString("MemberName");
                    local_object.optString("ContactNo");
                    local_object.optString("Email");
                    local_object.optString("Address");
                    local_object.optString("PinCode");
                    local_object.optString("CityName");
                    // Used only for display in the holder-name view; it is not kept for
                    // submission.
                    String beName = local_object.optString("beneficiary_name");

                    VirtualAccountNo =local_object.optString("VirtualAccountNo");
                    String IfscCode =local_object.optString("IfscCode");
                    // vId, cId and VirtualAccountNo are the server values that
                    // submitBeneficiaryDetails later adds to its URL.
                    vId =local_object.optString("VirtualId");


                    // Volley delivers responses on the main thread, so the views can be updated
                    // directly here.
                    tv_van.setText(VirtualAccountNo);
                    tv_ifs.setText(IfscCode);
                    tv_va_hName.setText(beName);
                }catch (JSONException e){
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Error : "+error, Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> local_params = new HashMap<>();
                local_params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                local_params.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                local_params.put("LoginId", SavedPrefs.getMemberId(context));
                return local_params;
            }
        };
        local_request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        VolleySingleton.getInstance(context).addToRequestQueue(local_request);
    }

    private void submitBeneficiaryDetails(String branch) {
        // The user's text is passed through Uri.encode, so spaces or '&' in a name cannot break
        // the query. The server ids and branch are appended without encoding.
        String local_url= "https://api.example/android.asmx/AddVirtualBeneficiary?" +
                "BenificiaryAccountNo="+Uri.encode(beneficiaryAccNumber)+
                "&BenificiaryIfscCode="+Uri.encode(beneficiaryIfsCode)+
                "&AcHolderName="+Uri.encode(beneficiaryName)+
                "&BankName="+Uri.encode(beneficiaryBankName)+
                "&MobileNumber="+Uri.encode(beneficiaryMobileNumber)+
                "&CID="+cId+
                "&VirtualId="+vId+
                "&SavingId="+savingId+
                "&BranchId="+branch+
                "&VirtualAccountNo="+VirtualAccountNo;

        Log.d("Add Beneficiary Url",local_url);
        StringRequest local_request=new StringRequest(Request.Method.GET, local_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray local_array=new JSONArray(response);
                    Log.d("Add Beneficiary",local_array.toString());
                    JSONObject object=local_array.getJSONObject(0);
                    // optInt returns 0 when Column1 is missing or not numeric, so such a reply is
                    // shown as a failure dialog with whatever Column2 holds.
                    int out_status = object.optInt("Column1");
                    String out_message = object.optString("Column2");

                    // The progress indicator is hidden inside showSubmitDialog, so this path needs
                    // no separate hide call.
                    showSubmitDialog(out_status,out_message);
                }catch (JSONException e){
                    e.printStackTrace();
                    // No dialog will appear on this path, so the progress shown by
                    // checkNullException has to be hidden here.
                    MyProgressBar.hideProgress(activity);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This hides the progress indicator before the toast so the screen is usable again
                // after a network failure.
                MyProgressBar.hideProgress(activity);
                Toast.makeText(context, "Error : "+error, Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> local_params = new HashMap<>();
                local_params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                local_params.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                local_params.put("LoginId", SavedPrefs.getMemberId(context));
                return local_params;
            }
        };
        local_request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        VolleySingleton.getInstance(context).addToRequestQueue(local_request);
    }

    private void checkNullException() {
        String branch= SavedPrefs.getBranchId(context);
        // A null or empty branch stops submission with a "Not found" toast before any id is
        // checked.
        if (branch==null||branch.equals("")){
            Toast.makeText(context, "Not found", Toast.LENGTH_SHORT).show();
        }else {
            // cId and vId must each be non-null, non-empty and not "0", and branch must not be
            // "0". For example, cId "0" with a valid vId and branch "12" gives the "Error" toast.
            if (cId!=null&&!cId.equals("0")&&!cId.equals("") &&
                    vId!=null&&!vId.equals("0")&&!vId.equals("") &&
                    !branch.isEmpty()&&!branch.equals("0")){
                // The progress indicator shown here is hidden by showSubmitDialog or by the
                // request's error and parse-failure paths.
                MyProgressBar.showProgress(activity);
                submitBeneficiaryDetails(branch);
            }else {
                Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * type 1 means success and 0 means failure; any other status produces only a toast.
     */
    private void showSubmitDialog(int type, String message) {
        // The indicator is hidden before branching, so the unknown-type toast path also clears it.
        MyProgressBar.hideProgress(activity);
        AlertDialog.Builder builder=new AlertDialog.Builder(context,R.style.AlertDialogTheme);
        if (type ==1){
            builder.setMessage(message)
                    .setTitle(R.string.app_name)
                    .setIcon(R.drawable.ic_check_24dp)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // On success this opens a new copy of this screen and finishes the
                            // current one. That gives an empty form and runs both lookups again.
                            Intent local_intent=new Intent(context, AddBeneficiaryActivity.class);
                            startActivity(local_intent);
                            finish();
                        }
                    });
            builder.create();
            // Because the dialog cannot be dismissed with back or an outside tap, OK is the only
            // way forward, and on success OK is what restarts the screen.
            builder.setCancelable(false);
            builder.show();
        } else if (type ==0) {
            builder.setMessage(message)
                    .setTitle(R.string.app_name)
                    .setIcon(R.drawable.ic_close_24dp)
                    .setPositiveButton("OK", null);
            builder.create();
            builder.setCancelable(false);
            builder.show();
        } else {
            // The progress indicator is already hidden here, so only the toast is shown and the
            // user stays on the form.
            Toast.makeText(context, "Invalid Type", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow goes through the same path as the hardware back button, which
        // finishes this screen.
        if (item.getItemId()==android.R.id.home){
            onBackPressed();
        }
        // The result from the superclass is returned even when home was handled, so other menu
        // handling still runs.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Defers entirely to the default behaviour, which finishes the activity; any pending
        // request callbacks may still arrive afterwards.
        super.onBackPressed();
    }
}
