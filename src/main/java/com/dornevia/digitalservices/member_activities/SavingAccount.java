/*
 * Shows one member's saving account: the account header, two account holders with photos and
 * signatures, the nominee and beneficiary, and the current balance. onCreate binds every view,
 * shows a progress indicator and starts fetch_data, which sends an authenticated GET for the saved
 * member id. The response's "Table" array fills the detail fields, mostly through textFormat, and
 * its "Table1" array fills the balance. The three expand_toggle methods open one collapsible
 * section and close the other two.
 */
package com.dornevia.digitalservices.member_activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.bumptech.glide.Glide;
import com.dornevia.digitalservices.R;
import com.dornevia.digitalservices.helpers.MyProgressBar;
import com.dornevia.digitalservices.helpers.VolleySingleton;
import com.dornevia.digitalservices.utils.SavedPrefs;

import java.util.HashMap;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavingAccount extends AppCompatActivity {
/**
 * Detail fields filled from the response: the "o"/"one" views take the first holder's "Ist..."
 * values, the "t"/"two" views take the second holder's "IInd..." values, the "n" views take
 * nominee and beneficiary values, ca takes the balance, and back is the toolbar's back control.
 */
TextView back,san,aod,branch,ec,en,omc,omn,ofn,odob,oage,onec,onee,ones,oneci,onepin,oneadd,tmn,tmc,tfn,tdob,tage,
        twoc,twoe,twos,twoci,twopin,twoadd,nname,ndob,nrel,ncon,nbenef,nrwn,ca;
/**
 * Photo and signature of the first holder (oi, os) and of the second holder (ti, ts), loaded from
 * Base64 text in the response.
 */
ImageView oi, os,ti,ts;
/**
 * Collapsible sections switched by expand_toggle1, expand_toggle2 and expand_toggle3.
 */
ExpandableLayout one,two,three;
    /**
     * Both hold this activity, so the anonymous listeners and request callbacks can reach it
     * without writing SavingAccount.this.
     */
    Context context;
    Activity activity;
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saving_account);

        toolbar=findViewById(R.id.saving_toolbar);
        setSupportActionBar(toolbar);
        context=this;
        activity=this;
        setTitle("");
        // The back control is looked up inside the toolbar rather than in the whole layout.
        back=toolbar.findViewById(R.id.saving_back);
        san=findViewById(R.id.saving_ac_number);
        aod=findViewById(R.id.saving_aod);
        branch=findViewById(R.id.saving_branch);
        ca=findViewById(R.id.saving_ca);
        ec=findViewById(R.id.saving_ec);
        en=findViewById(R.id.saving_en);
        omc=findViewById(R.id.saving_one_mc);
        omn=findViewById(R.id.saving_one_mn);
        ofn=findViewById(R.id.saving_one_fn);
        odob=findViewById(R.id.saving_one_dob);
        oage=findViewById(R.id.saving_one_age);
        onec=findViewById(R.id.saving_one_contact);
        onee=findViewById(R.id.saving_one_email);
        ones=findViewById(R.id.saving_one_state);
        oneci=findViewById(R.id.saving_one_city);
        onepin=findViewById(R.id.saving_one_pin);
        oneadd=findViewById(R.id.saving_one_add);
        tmc=findViewById(R.id.saving_two_mc);
        tmn=findViewById(R.id.saving_two_mn);
        tfn=findViewById(R.id.saving_two_fn);
        tdob=findViewById(R.id.saving_two_dob);
        tage=findViewById(R.id.saving_two_age);
        twoc=findViewById(R.id.saving_two_contact);
        twoe=findViewById(R.id.saving_two_email);
        twos=findViewById(R.id.saving_two_state);
        twoci=findViewById(R.id.saving_two_city);
        twopin=findViewById(R.id.saving_two_pin);
        twoadd=findViewById(R.id.saving_two_add);
        nname=findViewById(R.id.saving_nname);
        ndob=findViewById(R.id.saving_ndob);
        nrel=findViewById(R.id.saving_nrelation);
        ncon=findViewById(R.id.saving_ncontact);
        nbenef=findViewById(R.id.saving_nbenef_nam);
        nrwn=findViewById(R.id.saving_nrwn);
        oi=findViewById(R.id.saving_one_image);
        os=findViewById(R.id.saving_one_sign);
        ti=findViewById(R.id.saving_two_image);
        ts=findViewById(R.id.saving_two_sign);
        one=findViewById(R.id.saving_ex1);
        two=findViewById(R.id.saving_ex2);
        three=findViewById(R.id.saving_ex3);
        // The progress indicator shown here is dismissed inside fetch_data: once the Table rows
        // are read, in the JSON catch, or in the error listener.
        MyProgressBar.showProgress(activity);
        // The request runs asynchronously, so the back listener below is set before any response
        // arrives.
        fetch_data();
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        onBackPressed();
                    }
                });

    }
    /**
     * Opening the first section collapses the other two, and tapping it while it is open only
     * collapses it; the View argument is not read.
     */
    public void expand_toggle1(View view){
        if(one.isExpanded()){
            one.collapse();
        }
        else{
            one.expand();
            two.collapse();
            three.collapse();
        }
    }
    /**
     * Same rule for the second section: opening it closes the first and third.
     */
    public void expand_toggle2(View view){
        if(two.isExpanded()){
            two.collapse();
        }
        else{
            one.collapse();
            two.expand();
            three.collapse();
        }
    }
    /**
     * Same rule for the third section: opening it closes the first and second.
     */
    public void expand_toggle3(View view){
        if(three.isExpanded()){
            three.collapse();
        }
        else{
            one.collapse();
            two.collapse();
            three.expand();
        }
    }


    /**
     * Builds the GET request with its response listener, error listener and header override, then
     * queues it; results come back through the listeners, not as a return value.
     */
    public void fetch_data(){

        // The member id from saved preferences is appended unencoded as the MemberId query value,
        // and it is sent again as the LoginId header.
        String url="https://members.example/android.asmx/GetMemberSavingAc?MemberId="+
                SavedPrefs.getMemberId(this);
        StringRequest stringRequest=new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("Fetch Response",response);
                        try {
                            JSONObject mainJsonObject=new JSONObject(response);

                            // Both keys must be present: if "Table" or "Table1" is missing,
                            // JSONException jumps to the catch before any field is set, which
                            // hides the progress and leaves the fields unchanged.
                            JSONArray jsonArray=mainJsonObject.getJSONArray("Table");
                            JSONArray jsonArray_bal=mainJsonObject.getJSONArray("Table1");
                            // Every row writes the same views, so when several rows arrive the
                            // last row's values stay on screen; an empty array leaves the fields
                            // as laid out.
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject=jsonArray.getJSONObject(i);
                                san.setText(jsonObject.optString("SavingAccountNo"));
                                aod.setText(jsonObject.optString("ODate"));
                                branch.setText(jsonObject.optString("BranchId"));
                                // textFormat turns a missing key (optString gives "") and a JSON
                                // null (optString gives "null") into empty text; the few fields
                                // set without it show the raw string, including "null".
                                ec.setText(textFormat(jsonObject.optString("EmployeeCode")));
                                en.setText(textFormat(jsonObject.optString("EmployeeName")));
                                omc.setText(jsonObject.optString("IstMemberCode"));
                                omn.setText(jsonObject.optString("IstMemberName"));
                                ofn.setText(textFormat(jsonObject.optString("IstFatherName")));
                                odob.setText(textFormat(jsonObject.optString("IstDateOfBirth")));
                                // optInt gives 0 when the age is missing or not numeric, so this
                                // field shows "0" rather than blank, whereas the second holder's
                                // age is read with optString and can be blank.
                                oage.setText(textFormat(String.valueOf(jsonObject.optInt("IstMemberAge"))));
                                onec.setText(textFormat(jsonObject.optString("IstMemberContactNo")));
                                onee.setText(textFormat(jsonObject.optString("IstMemberEmail")));
                                ones.setText(textFormat(jsonObject.optString("IstMemberStateName")));
                                oneci.setText(textFormat(jsonObject.optString("IstMemberCityName")));
                                onepin.setText(textFormat(jsonObject.optString("IstMemberPinCode")));
                                oneadd.setText(textFormat(jsonObject.optString("IstMemberAddress")));
                                tmc.setText(jsonObject.optString("IIndMemberCode"));
                                tmn.setText(textFormat(jsonObject.optString("IIndMemberName")));
                                tfn.setText(textFormat(jsonObject.optString("IIndFatherName")));
                                tdob.setText(textFormat(jsonObject.optString("IIndDateOfBirth")));
                                tage.setText(textFormat(jsonObject.optString("IIndMemberAge")));
                                twoc.setText(textFormat(jsonObject.optString("IIndMemberContactNo")));
                                twoe.setText(textFormat(jsonObject.optString("IIndMemberEmail")));
                                twos.setText(textFormat(jsonObject.optString("IIndMemberStateName")));
                                twoci.setText(textFormat(jsonObject.optString("IIndMemberCityName")));
                                twopin.setText(textFormat(jsonObject.optString("IIndMemberPinCode")));
                                twoadd.setText(textFormat(jsonObject.optString("IIndMemberAddress")));

                                nname.setText(textFormat(jsonObject.optString("NomineeName")));
                                ndob.setText(textFormat(jsonObject.optString("NomineeDOB")));
                                nrel.setText(textFormat(jsonObject.optString("NomineeRelationName")));
                                ncon.setText(textFormat(jsonObject.optString("NomineeContactNo")));
                                nbenef.setText(textFormat(jsonObject.optString("BenficiaryName")));
                                nrwn.setText(textFormat(jsonObject.optString("BenficiaryRelationName")));
                                String istMemberImage=jsonObject.optString("IstPhoto");
                                String istMemberSignImage=jsonObject.optString("IstSignature");
                                String IndMemberPhoto=jsonObject.optString("IIndPhoto");
                                String IndMemberSign=jsonObject.optString("IIndSignature");

                                // The four images arrive as Base64 text and are decoded to raw
                                // bytes that Glide loads straight into the matching views;
                                // Glide.with(context) ties each load to this activity's lifecycle.
                                byte[] imageBytes = Base64.decode(istMemberImage,Base64.DEFAULT);
                                byte[] signBytes = Base64.decode(istMemberSignImage,Base64.DEFAULT);
                                byte[] IIndMem = Base64.decode(IndMemberPhoto,Base64.DEFAULT);
                                byte[] IIndsign = Base64.decode(IndMemberSign,Base64.DEFAULT);
                                Glide.with(context).load(imageBytes).into(oi);
                                Glide.with(context).load(signBytes).into(os);
                                Glide.with(context).load(IIndMem).into(ti);
                                Glide.with(context).load(IIndsign).into(ts);

                            }
                            // The progress is hidden once the detail rows are applied, before the
                            // balance is read; a JSON failure while reading Table1 still reaches
                            // the catch, which hides it again.
                            MyProgressBar.hideProgress(activity);
                            for (int i=0;i<jsonArray_bal.length();i++){
                                    JSONObject jsonObject = jsonArray_bal.getJSONObject(i);
                                    // optDouble yields NaN when TotalBalance is missing or not a
                                    // number, and String.valueOf shows it as "NaN"; a balance of
                                    // 1500 is shown as "1500.0".
                                    ca.setText(String.valueOf(jsonObject.optDouble("TotalBalance")));
                                }


                        } catch (JSONException e) {
                            // A malformed body is only logged as a stack trace, and no message is
                            // shown, unlike on the network error path.
                            MyProgressBar.hideProgress(activity);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, including a timeout after the retries set below, hides the
                // progress and shows a short toast while the fields keep their layout defaults.
                MyProgressBar.hideProgress(activity);
                Toast.makeText(SavingAccount.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers=new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getMemberId(context));
                return headers;
            }
        };

        // Allows 30000 ms per attempt instead of Volley's default timeout, and keeps the library's
        // default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        30000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );
        // Volley delivers the callbacks on the main thread, which is why they can set views
        // directly.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);


    }

    /**
     * Returns the text unchanged unless it is empty or the literal "null", in which case it
     * returns "": "null" becomes "" and "abc" stays "abc". The argument must not be null; every
     * caller passes an optString result, which is never null.
     */
    public String textFormat(String api_text){
        String format_text="";
        if(!api_text.equals("") && !api_text.isEmpty() && !api_text.equals("null")){
            format_text=api_text;
        }
        return format_text;
    }
}
