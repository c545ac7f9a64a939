/*
 * Collects the inputs for a new policy on one screen. It fills lookup lists and computed amounts
 * from GET requests to a web service, then sends the finished form as one GET request with every
 * value in its query string. onCreate loads the employee, company and policy-code data. Tapping a
 * field opens a date picker or a list dialog, and the choice comes back through SetValue or
 * updateDate, which keep ids and dates in activity fields that later requests and the save read.
 * Calculate asks the service for the maturity values and works out the payable amount locally.
 * checkValidity then walks the form in a fixed order, and a confirm dialog starts the save.
 */
package com.dornevia.digitalservices.employee_activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.dornevia.digitalservices.R;
import com.dornevia.digitalservices.adapters.KeyValueAdapter;
import com.dornevia.digitalservices.helpers.MyProgressBar;
import com.dornevia.digitalservices.helpers.VolleySingleton;
import com.dornevia.digitalservices.pojos.KeyValue;
import com.dornevia.digitalservices.utils.SavedPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the whole form state in instance fields rather than passing it between methods. Every
 * network callback runs later and writes into these same fields and views, so the order in which
 * responses arrive decides what the form shows. Selection ids start as the string "0" and are only
 * replaced by a list choice.
 */
public class AddNewDDActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Several of these views are both a tap target and a display. Some of them (policyCode,
     * ddDuration, riInt, maturityAmount, maturityDate, applicationFee, payableAmount, saveBal) are
     * also read back as text later, so whatever a response last wrote into them is what later
     * calculation, validation and the save use.
     */
    TextView policydate,dob,relation,relNomee,fillPlan,paymode,ecspayment,selectBank,paymentType,refDate,
    payableAmount,riInt,maturityAmount,maturityDate,saveAcc,saveBal,installCalc,ddDuration
            ,memberSearch,planName,policyCode,applicationFee,empCode,empName,empDesginate,memName,memContact,branch;
    /**
     * The activity itself, kept so anonymous listeners can pass it to Toast, Glide, Volley and the
     * dialog builders.
     */
    Context context;
    Toolbar toolbar;
    /**
     * Rebuilt from scratch by every list response (pay mode, plan, relation, bank, payment type),
     * so it only ever holds the list that arrived last.
     */
    List<KeyValue> mList;
    /**
     * One dialog field serves every list picker and the ECS yes/no choice. fillDialog replaces it
     * before each list request, and SetValue dismisses whatever it points to at that moment.
     */
    Dialog dialog;
    EditText remark,benificiaryName,nomineeName,nomineeCont,refnumebr,instAmount,memberCode;
    /**
     * The installment text that was last sent to the calculation. It stays null until Calculate
     * has been pressed with a usable amount. checkValidity compares the current field against it,
     * and updateDate reuses it to recalculate.
     */
    String instAmountText;
    Calendar c;
    /**
     * "0" marks "nothing chosen" for every id here, and checkValidity tests payId, bankId and ptId
     * against it. refDateValue stays "" until a reference date is picked. memberid is "0" while no
     * member has been found. adminFee and companycode come from fetchCompanyDetails, and SavingId
     * from getACBalance.
     */
    String relationId = "0",relationNommeId = "0",planId = "0",payId ="0",ecsId="0",bankId="0",
            referenceNo,ptId="0",memberid="0",refDateValue = "",adminFee = "",companycode = "",SavingId;
    // which date field the date picker fills: 1 policy date, 2 nominee dob, 3 reference date
    static int tag;
    /**
     * Both hold dates as year-month-day with no zero padding, the form the save and calculation
     * URLs send. They start as today's date and are replaced by updateDate.
     */
    String  policyDateValue,dobDateValue;
    /**
     * instA is the numeric installment parsed at Calculate time, and the save sends it as a
     * double.
     */
    double instA,payAmount = 0;
    /**
     * Only one of these is shown at a time, depending on pay mode: banklinear for mode "2",
     * savinglinear for mode "3", and neither for mode "1".
     */
    LinearLayout banklinear,savinglinear;
    ImageView userphoto,usersign;
    Button saveBtn;
    /**
     * The same object as context, passed to every MyProgressBar call.
     */
    Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_dd);
        // Captured once here; it only supplies today's date for the default policy and nominee
        // dates below.
        c = Calendar.getInstance();
        context = this;
        activity = this;
        toolbar = findViewById(R.id.andd_toolbar);
        toolbar.setTitle("Add New DD POLICY");
        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // requireNonNull throws if no action bar is present. setSupportActionBar has just
            // installed the toolbar as the action bar, so one exists here.
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        }

        empCode      = findViewById(R.id.andd_employee_code);
        empName      = findViewById(R.id.andd_employee_name);
        empDesginate = findViewById(R.id.andd_designation);
        memberCode      = findViewById(R.id.andd_member_code);
        memberSearch    = findViewById(R.id.andd_member_search);
        userphoto       = findViewById(R.id.andd_image);
        usersign        = findViewById(R.id.andd_sign);
        memName         = findViewById(R.id.andd_member_name);
        memContact      = findViewById(R.id.andd_contact);
        relation        = findViewById(R.id.andd_relationship);
        dob   = findViewById(R.id.andd_dob);
        relNomee  = findViewById(R.id.andd_relation_with_nominee);
        fillPlan  = findViewById(R.id.andd_plan);
        planName  = findViewById(R.id.andd_plan_name);
        ddDuration = findViewById(R.id.andd_duration);
        riInt      = findViewById(R.id.andd_interest_rate);
        paymode    = findViewById(R.id.andd_pay_mode);
        policyCode  = findViewById(R.id.andd_policy_code);
        policydate  = findViewById(R.id.andd_policy_date);
        branch      = findViewById(R.id.andd_branch);
        ecspayment  = findViewById(R.id.andd_ecs_payment);
        instAmount = findViewById(R.id.andd_installment_amount);
        installCalc = findViewById(R.id.andd_install_search);
        applicationFee = findViewById(R.id.andd_application_fee);
        maturityAmount  = findViewById(R.id.andd_maturity_amount);
        maturityDate     = findViewById(R.id.andd_maturity_date);
        payableAmount   = findViewById(R.id.andd_payable_amount);
        banklinear      = findViewById(R.id.andd_bank_linear);
        // Both payment sections start hidden and stay hidden until a pay mode is chosen in
        // SetValue.
        banklinear.setVisibility(View.GONE);
        savinglinear    = findViewById(R.id.andd_saving_linear);
        savinglinear.setVisibility(View.GONE);
        saveAcc         = findViewById(R.id.andd_save_acn);
        saveBal         = findViewById(R.id.andd_save_acb);
        selectBank      = findViewById(R.id.andd_select_bank);
        paymentType     = findViewById(R.id.andd_payment_type);
        refDate         = findViewById(R.id.andd_ref_date);
        saveBtn         = findViewById(R.id.andd_save_btn);
        remark          = findViewById(R.id.andd_remark);
        refnumebr       = findViewById(R.id.andd_ref_no);
        nomineeName     = findViewById(R.id.andd_nomi_name);
        nomineeCont     = findViewById(R.id.andd_nominee_contact);
        benificiaryName = findViewById(R.id.andd_benef_name);


        // The branch field is filled from SavedPrefs.getDesignation.
        branch.setText(SavedPrefs.getDesignation(context));
        // Calendar.MONTH counts from 0, so one is added before building the string. Month index 2
        // becomes 3. No zero padding is applied, so single-digit months and days stay one digit.
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        month = month+1;
        policyDateValue = year+"-"+month+"-"+c.get(Calendar.DAY_OF_MONTH);
        Log.d("date",policyDateValue);
        // The nominee date starts out equal to the policy date, so the save always has a value
        // even if the user never opens that picker.
        dobDateValue = c.get(Calendar.YEAR)+"-"+month+"-"+c.get(Calendar.DAY_OF_MONTH);
        // One progress display is shown for both requests below, and whichever callback runs first
        // hides it. fetchCompanyDetails then chains a third request.
        MyProgressBar.showProgress(activity);
        fetchEmployeeDetails();
        fetchCompanyDetails();
        // Every tappable field shares the single onClick below, which tells them apart by view id.
        memberSearch.setOnClickListener(this);
        relation.setOnClickListener(this);
        dob.setOnClickListener(this);
        relNomee.setOnClickListener(this);
        planName.setOnClickListener(this);
        fillPlan.setOnClickListener(this);
        paymode.setOnClickListener(this);
        policydate.setOnClickListener(this);
        ecspayment.setOnClickListener(this);
        installCalc.setOnClickListener(this);
        selectBank.setOnClickListener(this);
        paymentType.setOnClickListener(this);
        refDate.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.andd_member_search:
                // The code is sent exactly as typed; fetchMemberCode URL-encodes it. An empty code
                // still makes a request.
                String code = memberCode.getText().toString();
                MyProgressBar.showProgress(activity);
                fetchMemberCode(code);
                break;
            case R.id.andd_relationship:
                MyProgressBar.showProgress(activity);
                // Key 1 asks for the relation list and key 2 (below) asks for the nominee-relation
                // list. Both use the same endpoint and differ only in which field SetValue fills.
                fillDialog(1);
                break;
            case R.id.andd_relation_with_nominee:
                MyProgressBar.showProgress(activity);
                fillDialog(2);
                break;
            case R.id.andd_policy_date:
                // The static tag must be set before the picker is shown, because
                // DatePickerFragment reads it in onDateSet to decide which date field the choice
                // fills.
                tag = 1;
                DatePickerFragment date = new DatePickerFragment();
                date.show(getSupportFragmentManager(),"policyDate");
                break;
            case R.id.andd_dob:
                tag = 2;
                DatePickerFragment date2 = new DatePickerFragment();
                date2.show(getSupportFragmentManager(),"datePicker");
                break;
            case R.id.andd_ref_date:
                tag = 3;
                DatePickerFragment date3 = new DatePickerFragment();
                date3.show(getSupportFragmentManager(),"ref date");
                break;
            case R.id.andd_plan:
                MyProgressBar.showProgress(activity);
                fillDialog(3);
                break;
            case R.id.andd_pay_mode:
                MyProgressBar.showProgress(activity);
                fillDialog(4);
                break;
            case R.id.andd_ecs_payment:
                // The ECS choice uses a local two-button layout instead of a network list. It
                // writes ecsId ("1" or "0") directly, without going through SetValue.
                dialog = new Dialog(context);
                dialog.setContentView(R.layout.yes_no_dialog);
                TextView yes = dialog.findViewById(R.id.yes);
                TextView no =  dialog.findViewById(R.id.no);
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ecspayment.setText("Yes");
                        ecsId = "1";
                        dialog.dismiss();
                    }
                });
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ecspayment.setText("No");
                        ecsId = "0";
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.andd_select_bank:
                MyProgressBar.showProgress(activity);
                fillDialog(5);
                break;
            case R.id.andd_payment_type:
                MyProgressBar.showProgress(activity);
                fillDialog(6);
                break;
            case R.id.andd_install_search:
                // An empty duration means plan data has not arrived yet (no plan chosen, or its
                // request failed). The tap is then ignored without a message, because the
                // calculation needs that duration.
                if(!ddDuration.getText().toString().isEmpty()){
                    instAmountText = instAmount.getText().toString().trim();
                    if(!instAmountText.isEmpty()){
                        // Only the exact strings "0" and "00" are rejected here. Any other text
                        // reaches the calculation, and installmentPay applies its own zero check
                        // after parsing.
                        if(instAmountText.equals("0") || instAmountText.equals("00")){
                            Toast.makeText(context,"enter a valid Amount",Toast.LENGTH_SHORT).show();
                        }else {
                            MyProgressBar.showProgress(activity);
                            // The calculation request is asynchronous, so installmentPay fills the
                            // payable amount straight away while the maturity fields update only
                            // when the response arrives.
                            fetchDdCalculation(instAmountText);
                            installmentPay();
                        }
                    }else {
                        Toast.makeText(context,"enter a valid Amount",Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            case R.id.andd_save_btn:
                checkValidity();
                break;
        }

    }

    /**
     * Checks the form top to bottom and stops at the first problem with a single toast. Only when
     * every check passes does it open the confirm dialog, and only that dialog's Yes starts the
     * save.
     */
    private void checkValidity() {
        if(!memberCode.getText().toString().trim().isEmpty()){
            // A non-empty member name shows that a member search succeeded, because a not-found
            // search clears this field.
            if(!memName.getText().toString().isEmpty()){
                if(!nomineeName.getText().toString().trim().isEmpty()){
                    if(!nomineeCont.getText().toString().trim().isEmpty()){
                        if(!benificiaryName.getText().toString().isEmpty()){
                            if(!instAmount.getText().toString().isEmpty()){
                                // The save sends the amount last calculated: an amount changed since needs calculating again
                                if(!maturityAmount.getText().toString().isEmpty() && instAmount.getText().toString().trim().equals(instAmountText)){
                                    // The pay mode decides what else is required. Mode "1" needs
                                    // nothing more, mode "2" needs bank, payment type, reference
                                    // date and reference number, and mode "3" needs a big enough
                                    // saving balance.
                                    if(!payId.equals("0")){
                                        if(payId.equals("1")) {
                                            MyProgressBar.showProgress(activity);
                                            showDialog("Want to Submit ??",1);
                                        } else if(payId.equals("2")){

                                            if(!bankId.equals("0")){
                                                if(!ptId.equals("0")){
                                                    if(!refDateValue.equals("")){
                                                        String ref = refnumebr.getText().toString();
                                                        // Rejects an empty reference number and the exact
                                                        // strings "0", "00" and "000".
                                                        if(!ref.isEmpty() && !ref.equals("0") &&!ref.equals("00")
                                                                && !ref.equals("000")){
                                                            MyProgressBar.showProgress(activity);
                                                            showDialog("Want to Submit ??",1);
                                                        }else {
                                                            Toast.makeText(context,"Enter Valid Reference Number",Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                    else {
                                                        Toast.makeText(context, "Choose Reference Date", Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    Toast.makeText(context, "Select Payment Type", Toast.LENGTH_SHORT).show();
                                                }
                                            }else {
                                                Toast.makeText(context,"Select Bank First",Toast.LENGTH_SHORT).show();
                                            }
                                        }else if(payId.equals("3")){
                                            // No balance yet (its request failed or is still on the way) counts as not enough
                                            double amt = saveBal.getText().toString().isEmpty() ? 0 : Double.parseDouble(saveBal.getText().toString());
                                            // The balance must be strictly greater than the
                                            // payable amount. A balance of 1200.0 against 550.0
                                            // passes, but a balance equal to the payable amount
                                            // shows the toast.
                                            double paAmt =Double.parseDouble(payableAmount.getText().toString());
                                            if(amt>paAmt){
                                                MyProgressBar.showProgress(activity);
                                                showDialog("Want to Submit ??",1);
                                            }else {
                                                Toast.makeText(context,"You Don't have Sufficeint Amount",Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }else {
                                        Toast.makeText(context,"Select Payment Mode",Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    Toast.makeText(context, "Click on calculate Button ", Toast.LENGTH_SHORT).show();
                                }

                            }else {
                                Toast.makeText(context,"Enter Installment Amount",Toast.LENGTH_SHORT).show();
                            }

                        }else {
                            Toast.makeText(context,"Enter Beneficiary Name",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(context,"Enter Contact Amount",Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(context,"Enter Nominee Name",Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(context,"Member Required",Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(context,"Enter Member Code",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates a fresh list dialog before starting the request, so the response callback always
     * finds a dialog with its recycler layout already set. Each branch shows progress again, and
     * the matching callback hides it before showing the list.
     */
    private void fillDialog(int key) {
        MyProgressBar.hideProgress(activity);
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.recycler_keyvalue);
        if (key == 1){
            MyProgressBar.showProgress(activity);
            fillRelation(1);
        }
        else if(key == 2) {
            MyProgressBar.showProgress(activity);
            fillRelation(2);
        }
        else if(key==3){
            MyProgressBar.showProgress(activity);
            fillPlan();
        }else if(key==4){
            MyProgressBar.showProgress(activity);
            payMode();
        }else if(key==5){
            MyProgressBar.showProgress(activity);
            fillBank();
        }else if(key==6){
            MyProgressBar.showProgress(activity);
            getPaymentType();
        }

    }

    /**
     * The key given here is passed on to KeyValueAdapter. It uses the same numbering as SetValue:
     * 1 relation, 2 nominee relation, 3 plan, 4 pay mode, 5 bank, 6 payment type. Callers show the
     * dialog first; findViewById works either way, because fillDialog already set the content
     * view.
     */
    public void RecyclerInflater(List<KeyValue> keyValues,int key) {
        RecyclerView recyclerView =dialog.findViewById(R.id.recycler_data);
        KeyValueAdapter adaper = new KeyValueAdapter(context,keyValues,key);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adaper);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Expects an object whose "Table" array holds rows with "Name" and "Id". Unlike most requests
     * here, this one sends no login headers.
     */
    private void payMode() {
        String URL = "https://service.example/android.asmx/FillPaymode";
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response",response);
                mList = new ArrayList<>();
                try {
                    String name,id;
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        name = object.optString("Name");
                        // optInt yields 0 for a missing or non-numeric Id, so such a row carries
                        // the same "0" that elsewhere means "nothing chosen".
                        id = String.valueOf(object.optInt("Id"));
                        mList.add(new KeyValue(name,id));
                    }
                    MyProgressBar.hideProgress(activity);
                    // A JSON parse error skips the show, so the dialog never opens and only the
                    // progress display is hidden.
                    dialog.show();
                    RecyclerInflater(mList,4);
                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
            }
        }) ;
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);

    }

    /**
     * Unlike pay mode, this response is parsed as a bare JSON array rather than an object with a
     * "Table" array. An object-shaped reply lands in the catch block.
     */
    private void fillPlan() {
        String URL = "https://service.example/android.asmx/DdFillPlan";
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mList = new ArrayList<>();
                Log.d("resonse",response);
                try {
                    String name;
                    String id;
                    JSONArray jsonArray = new JSONArray(response);
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        name = jsonObject.optString("Name");
                        id = String.valueOf(jsonObject.optInt("Id"));
                        mList.add(new KeyValue(name,id));

                    }
                    MyProgressBar.hideProgress(activity);
                    dialog.show();
                    RecyclerInflater(mList,3);
                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId",SavedPrefs.getEmployeeId(context));
                return params;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * The same list serves both relation fields, and key picks which picker and which SetValue
     * branch get it. The response is a bare JSON array, and the request carries no login headers.
     */
    private void fillRelation(int key) {

        String URL = "https://service.example/android.asmx/DdFillRelation";
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response",response);
                // Progress is hidden as soon as the response arrives, before parsing. The later
                // hides in the key branches only repeat it.
                MyProgressBar.hideProgress(activity);
                mList = new ArrayList<>();
                try {
                    String name,id;
                    JSONArray jsonArray = new JSONArray(response);
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        name = object.optString("Name");
                        id = String.valueOf(object.optInt("Id"));
                        mList.add(new KeyValue(name,id));
                    }
                    // Any key other than 1 or 2 builds the list but never shows it.
                    if(key==1){
                        MyProgressBar.hideProgress(activity);
                        dialog.show();
                        RecyclerInflater(mList,1);
                    }
                    if(key==2){
                        MyProgressBar.hideProgress(activity);
                        dialog.show();
                        RecyclerInflater(mList,2);
                    }
                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
            }
        }) ;
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);

    }

    /**
     * Looks a member up by code and fills memberid, name, contact, photo and signature from the
     * first row. memberid feeds the balance lookup, the calculation's UserId and the save.
     */
    private void fetchMemberCode(String code) {
        String URL = "https://service.example/android.asmx/GetMemberByCode?MemberCode="+urlEncoder(code);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyProgressBar.hideProgress(activity);
                Log.d("Response",response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    // An empty result resets memberid to "0" and clears name and contact, so
                    // checkValidity and the saving-account pay mode both treat the member as
                    // missing. A previous photo and signature stay on screen.
                    if(jsonArray.length()>0){
                        JSONObject object = jsonArray.getJSONObject(0);
                        memberid = String.valueOf(object.optInt("MemberId"));
                        String name = object.optString("MemberName");
                        String number = object.optString("ContactNo");
                        String  photo = object.optString("Photo");
                        String  sign = object.optString("Signature");
                        memName.setText(name);
                        memContact.setText(number);
                        // Photo and signature arrive as Base64 text and are decoded to raw bytes,
                        // which Glide loads as images.
                        byte[] imageBytes = Base64.decode(photo, Base64.DEFAULT);
                        byte[] imageBytes1 = Base64.decode(sign, Base64.DEFAULT);
                        Glide.with(context).load(imageBytes).into(userphoto);
                        Glide.with(context).load(imageBytes1).into(usersign);
                    }
                    else {
                        memberid = "0";
                        memName.setText("");
                        memContact.setText("");
                        Toast.makeText(context,"Member Code Not Found",Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId",SavedPrefs.getEmployeeId(context));
                return params;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }
    /**
     * Fetches the saving account of the current member. SetValue only calls it for pay mode "3"
     * after checking memberid is not "0". The timeout is raised to 10 seconds, with Volley's
     * default retry count and backoff.
     */
    public void getACBalance() {
        String URL = "https://service.example/android.asmx/GetSavingAccountBalance?MemberId=" + memberid;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyProgressBar.hideProgress(activity);
                try {
                    String balance;
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    // Each row overwrites the balance, account number and SavingId, so with
                    // several rows the last one is what the form shows. With no rows the fields
                    // keep their earlier text.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        // String.valueOf on a double always adds a decimal part, so a balance of
                        // 1200 shows as "1200.0". checkValidity parses it back with parseDouble.
                        balance = String.valueOf(jsonObject1.optDouble("AccountBalance"));
                        saveBal.setText(balance);
                        saveAcc.setText(jsonObject1.optString("SavingAccountNo"));
                        SavingId = String.valueOf(jsonObject1.optInt("SavingId"));

                    }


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
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId",SavedPrefs.getEmployeeId(context));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Shows code, name and designation of the logged-in employee from the first "Table" row. An
     * empty array makes getJSONObject(0) throw JSONException, which is caught, so the fields stay
     * blank.
     */
    private void fetchEmployeeDetails() {
        String URL = "https://service.example/android.asmx/DdEmployeeDatail?EmployeeId=" + SavedPrefs.getEmployeeId(context);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                MyProgressBar.hideProgress(activity);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    JSONObject object = jsonArray.getJSONObject(0);
                    empCode      .setText(object.optString("EmployeeCode"));
                    empName      .setText(object.optString("Name"));
                    empDesginate .setText(object.optString("Designation"));

                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId",SavedPrefs.getEmployeeId(context));
                return params;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Reads the admin fee and company code from the first row. The fee goes both into adminFee and
     * into the application-fee view that installmentPay and the save read.
     */
    private void fetchCompanyDetails() {
        String URL = "https://service.example/android.asmx/DdFilCompanyData";
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Comapany Response",response);
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray jsonArray = object.getJSONArray("Table");
                    JSONObject jsonObject =jsonArray.getJSONObject(0);
                    adminFee       = String.valueOf(jsonObject.optDouble("DailyDepositeAdminFee"));
                    applicationFee.setText(adminFee);
                    companycode    = jsonObject.optString("CompanyCode");
                    // The series request needs companycode in its URL, so it is started only here,
                    // after the company code has been stored. A failed company request leaves the
                    // policy code empty until a plan with a valid series is chosen.
                    MyProgressBar.showProgress(activity);
                    fetchDdFillSeries("0");
                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId",SavedPrefs.getEmployeeId(context));
                return params;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Asks for the next policy code for this company, branch, plan id and employee. "0" is passed
     * at start-up and the chosen plan id after a series check. Progress is hidden before the
     * request is queued, and the success path does not show it again.
     */
    private void fetchDdFillSeries(String s) {
        String branchcode = SavedPrefs.getBranchId(context);
        String empid      = SavedPrefs.getEmployeeId(context);
        String URL = "https://service.example/android.asmx/DdFillSeries?CompanyCode="+companycode+"&"+"BranchCode="+branchcode
                +"&PlanId="+s+"&UserId="+empid;
        MyProgressBar.hideProgress(activity);
        Log.d("ResUrl",URL );
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("FillSeries", response);
                try {
                    JSONObject  object = new JSONObject(response);
                    JSONArray jsonArray = object.getJSONArray("Table");
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // The code goes only into the view, and DdSaveDailyDeposit reads it back from
                    // there at save time.
                    policyCode.setText(jsonObject.optString("Column1"));
                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId",SavedPrefs.getEmployeeId(context));
                return params;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }


    /**
     * Runs after a plan is chosen, with the plan id as PlanCode. Only when the first row's Column1
     * reads 1 is the policy code fetched again for that plan. Any other value keeps the code
     * fetched earlier.
     */
    private void checkSeriesCombination(String s1) {
        String url = "https://service.example/android.asmx/DdCheckSeriesCombination?PlanCode="+urlEncoder(s1);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Series Response",response);
                MyProgressBar.hideProgress(activity);
                try {
                    JSONObject  object = new JSONObject(response);
                    // An empty JSON object means no answer, so nothing changes and only the
                    // progress is hidden.
                    if(object.length()>0){
                        JSONArray jsonArray = object.getJSONArray("Table");
                        JSONObject jsonObject= jsonArray.getJSONObject(0);
                        // optInt turns a missing Column1 into 0, which is then compared as the
                        // string "1". Only an exact 1 triggers the refresh.
                        String ss =String.valueOf(jsonObject.optInt("Column1"));
                        if(ss.equals("1")){
                            MyProgressBar.showProgress(activity);
                            fetchDdFillSeries(s1);
                        }
                    }

                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId",SavedPrefs.getEmployeeId(context));
                return params;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Looks the plan up by the chosen name, not its id. It fills duration and rate of interest,
     * which the Calculate button requires and which both the calculation and the save read back
     * from the views.
     */
    private void fetchddPlanData(String s) {
        String url = "https://service.example/android.asmx/DdGetPlanData?PlanCode="+urlEncoder(s);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response",response);
                MyProgressBar.hideProgress(activity);
                try {
                    JSONObject  object = new JSONObject(response);
                    JSONArray jsonArray = object.getJSONArray("Table");
                    JSONObject jsonObject= jsonArray.getJSONObject(0);
                    ddDuration.setText(jsonObject.optString("PlanDuration"));
                    riInt.setText(jsonObject.optString("RateOfInterest"));
                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId",SavedPrefs.getEmployeeId(context));
                return params;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Sends the amount, the duration and rate from the views, the current policy date, a fixed
     * InstallmentType of 5 and memberid as UserId. The answer fills maturity amount and date. Only
     * the amount is URL-encoded; the other values go into the query string as they are.
     */
    private void fetchDdCalculation(String amount) {
        String durationText = ddDuration.getText().toString();
        String rInterest    = riInt.getText().toString();
        String url ="https://service.example/android.asmx/DdCalculation?InstallmentAmount="+amount+"&Duration="+durationText+"&"
                +"RateOfInterest="+rInterest+"&PolicyDate="+policyDateValue+"&InstallmentType="+5+"&UserId="+memberid;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response",response);
                MyProgressBar.hideProgress(activity);
                try {
                    JSONObject object = new JSONObject(response);
                    if(object.length()>0){
                        JSONArray jsonArray = object.getJSONArray("Table");
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        // optLong reads the amount as a whole number, so a maturity of 10250.75
                        // shows as "10250". That text is sent unchanged by the save.
                        maturityAmount.setText(String.valueOf(jsonObject.optLong("MaturityAmount")));
                        maturityDate  .setText(jsonObject.optString("MaturityDate"));
                    }

                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId",SavedPrefs.getEmployeeId(context));
                return params;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Payable amount = installment + application fee, with a missing fee counted as 0. Installment
     * "500" and fee "50.0" give 500.0 + 50.0 = 550.0, shown as "550.0". instA keeps 500.0 for the
     * save.
     */
    private void installmentPay() {
            instA = Double.valueOf(instAmount.getText().toString());
        double adFee = applicationFee.getText().toString().isEmpty() ? 0 : Double.valueOf(applicationFee.getText().toString());
        double payA  = instA+adFee;
        // Text such as "0.0" passes onClick's string check but parses to zero here. The payable
        // field then keeps its old value and a toast asks for an amount.
        if(instA!=0){
            payableAmount.setText(String.valueOf(payA));
        }
        else {
            Toast.makeText(context,"Fill Installment Amount",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the bank picker from a "Table" array of Id and Name rows. Key 5 makes SetValue store
     * bankId. A network error shows a toast and leaves the dialog unshown.
     */
    private void fillBank(){
        String url = "https://service.example/android.asmx/FillBank";
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response",response);
                mList = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray jsonArray = object.getJSONArray("Table");
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String id = String.valueOf(jsonObject.optInt("Id"));
                        String name = jsonObject.optString("Name");
                        mList.add(new KeyValue(name,id));
                    }
                    MyProgressBar.hideProgress(activity);
                    dialog.show();
                    RecyclerInflater(mList,5);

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
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId",SavedPrefs.getEmployeeId(context));
                return params;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Fills the payment-type picker from a "Table" array of Id and Name rows. Key 6 makes SetValue
     * store ptId.
     */
    private void getPaymentType() {
        String url = "https://service.example/android.asmx/FillPaymentType";
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response",response);
                mList = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray jsonArray = object.getJSONArray("Table");
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String id = String.valueOf(jsonObject.optInt("Id"));
                        String name = jsonObject.optString("Name");
                        mList.add(new KeyValue(name,id));
                    }
                    MyProgressBar.hideProgress(activity);
                    dialog.show();
                    RecyclerInflater(mList,6);
                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId",SavedPrefs.getEmployeeId(context));
                return params;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }
    /**
     * Encodes text for a query string as UTF-8, so a space becomes "+" and "&" becomes "%26".
     * Every Java platform must support UTF-8, so the raw fallback in the catch block is not
     * expected to run.
     */
    private String urlEncoder(String s){
        String value;
        try {

            value = URLEncoder.encode(s,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            value = s;
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Reads every field at the moment of sending and puts the whole form into one GET query
     * string. Values typed by the user (policy code, reference number, nominee and beneficiary
     * texts, remark) are URL-encoded; ids, dates and amounts go in as they are.
     */
    private void DdSaveDailyDeposit() {
        String policyText = policyCode. getText().toString();
        String durationText = ddDuration.getText().toString();
        String maturityAmountText = maturityAmount.getText().toString();
        String maturityDateText = maturityDate.getText().toString();
        String applicationFeeText = applicationFee.getText().toString();
        String nomineename = nomineeName.getText().toString();
        String nomineecontact = nomineeCont.getText().toString();
        String benificiaryname = benificiaryName.getText().toString();
        String remarkText = remark.getText().toString();
        referenceNo = refnumebr.getText().toString();

        // The installment goes in as the double instA, so an amount typed as "500" is sent as
        // "500.0". Id=0, DiscountPercentage=0 and userid=0 are fixed in the string.
        String URL = "https://service.example/android.asmx/DdSaveDailyDeposit?Id=0&PolicyCode="+urlEncoder(policyText)+"&"+"PolicyDate="+policyDateValue+
                "&MemberId="+memberid+"&PlanId="+planId+"&InstallmentAmount="+instA+"&Duration="+durationText+"&"+
                "MaturityAmount="+maturityAmountText+"&MaturityDate="+maturityDateText+"&ApplicationFee="+applicationFeeText
                +"&DiscountPercentage=0&EmployeeId="+SavedPrefs.getEmployeeId(context)+"&branchid="
                +SavedPrefs.getBranchId(context)+"&paymodeId="+payId+"&bankId="+bankId+
                "&paymenttypeid="+ptId+"&referencedate="+refDateValue+"&referenceno="+urlEncoder(referenceNo)+
                "&nomineename="+urlEncoder(nomineename)+"&relationid="+relationId+"&nomineedob="+dobDateValue+
                "&nomineecontact="+urlEncoder(nomineecontact)+"&benificiaryname="+urlEncoder(benificiaryname)+"&benificiaryrelationid="
                +relationNommeId+"&remark="+urlEncoder(remarkText)+"&isecs="+ecsId+"&userid=0";
        Log.d("url",URL);

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Progress is hidden as soon as any response arrives, before the body is checked.
                MyProgressBar.hideProgress(activity);
                Log.d("SaveRd",response);
                try {
                    JSONObject  object = new JSONObject(response);
                    // The server's message in Column2 of the first row is shown in the Ok-only
                    // dialog. An empty JSON object shows a toast instead.
                    if(object.length()>0){
                        JSONArray jsonArray = object.getJSONArray("Table");
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String text = jsonObject.optString("Column2");
                        showDialog(text,2);
                    }
                    else {
                        Toast.makeText(context,"Some thing Missing",Toast.LENGTH_SHORT).show();
                    }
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
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId",SavedPrefs.getEmployeeId(context));
                return params;
            }
        };
        // A save is not sent twice: a slow answer is waited for, not asked again
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Stores the id and label of a list choice. The keys match those fillDialog and
     * RecyclerInflater use. Every branch dismisses the shared dialog, and for keys 3 and 4 the
     * choice also starts follow-up requests.
     */
    public void SetValue(int key,String value,String name) {
        if (key == 1) {
            relationId = value;
            dialog.dismiss();
            relation.setText(name);
        }
        else if (key == 2) {
            relationNommeId = value;
            dialog.dismiss();
            relNomee.setText(name);
        }
        else if(key==3){
            // A new plan starts two requests: plan data (by name) and the series check (by id).
            // Progress is shown once for each, and each callback hides it. The old maturity values
            // stay until Calculate runs again.
            planId = value;
            dialog.dismiss();
            fillPlan.setText(name);
            planName.setText(name);
            MyProgressBar.showProgress(activity);
            fetchddPlanData(name);
            MyProgressBar.showProgress(activity);
            checkSeriesCombination(planId);
        }
        else if(key==4){
            // payId is set before the branches, so mode "3" has to reset it to "0" when no member
            // is loaded. Otherwise checkValidity would accept a mode whose balance was never
            // fetched. Switching modes does not clear bankId, ptId or the reference date.
            payId = value;
            dialog.dismiss();
            if(payId.equals("1")){
                paymode.setText(name);
                banklinear.setVisibility(View.GONE);
                savinglinear.setVisibility(View.GONE);
            } else if(payId.equals("2")){
                paymode.setText(name);
                banklinear.setVisibility(View.VISIBLE);
                savinglinear.setVisibility(View.GONE);
            } else if(payId.equals("3")){
                if(!memberid.equals("0")){
                    paymode.setText(name);
                    // Queuing the request before showProgress is still in order. Volley delivers
                    // responses on the main thread, so the callback's hide cannot run until this
                    // method has returned.
                    getACBalance();
                    MyProgressBar.showProgress(activity);
                    banklinear.setVisibility(View.GONE);
                    savinglinear.setVisibility(View.VISIBLE);

                }else {
                    payId = "0";
                    paymode.setText("");
                    Toast.makeText(context,"First Search Member",Toast.LENGTH_SHORT).show();
                    // The label is cleared and focus moves to the member code so the user can
                    // search first and then pick this mode again.
                    memberCode.requestFocus();

                }
            }

        }
        else if(key==5){
            bankId =value;
            dialog.dismiss();
            selectBank.setText(name);
        }
        else if(key==6){
            ptId=value;
            dialog.dismiss();
            paymentType.setText(name);
        }

    }


    /**
     * Hides progress first, since checkValidity shows it just before calling here. Mode 1 asks for
     * confirmation and saves only on Yes. Mode 2 only shows the save result with an Ok button that
     * does nothing else.
     */
    public void showDialog(String text, int i) {
        MyProgressBar.hideProgress(activity);
        if (i == 1) {
            new AlertDialog.Builder(context)
                    .setTitle("Confirm")
                    .setIcon(R.drawable.ic_question)
                    .setMessage(text)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Progress shown here is hidden by the save's callback, so it stays up
                            // until the server answers or the request times out.
                            MyProgressBar.showProgress(activity);
                            DdSaveDailyDeposit();
                        }
                    })
                    .setNegativeButton("No", null)
                    .create().show();
        }else if(i==2){
            new AlertDialog.Builder(context)
                    .setTitle("Confirm")
                    .setMessage(text)
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create().show();
        }

    }
    /**
     * Receives a date from DatePickerFragment as display text s and request text value. The key
     * chooses the field: 1 policy date, 2 nominee date of birth, 3 reference date.
     */
    public  void updateDate(String s, int key, String value){

        if(key==1){
            policydate.setText(s);
            // The policy date is a calculation input, so a new date triggers a fresh calculation
            // with the amount last sent. This keeps maturity values in step with the date the save
            // will send.
            policyDateValue = value;
            if(instAmountText != null){ // no amount to calculate with before Calculate is pressed
                MyProgressBar.showProgress(activity);
                fetchDdCalculation(instAmountText);
            }
        }
        else if(key==2){
            dob.setText(s);
            dobDateValue = value;

        } else if(key==3){
            refDate.setText(s);
            refDateValue = value;
        }
    }
    /**
     * Declared static so the system can recreate it; it reaches the form through getActivity() and
     * the static tag. Its onDateSet casts the host to AddNewDDActivity, so it only works when
     * shown from that activity.
     */
    public static class DatePickerFragment extends DialogFragment implements  DatePickerDialog.OnDateSetListener{

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Today's date is both where the picker opens and the latest date it allows.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);


            DatePickerDialog dialog;
            // On API 22 and above the picker uses the light device-default dialog theme; older
            // versions use the default constructor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                dialog = new DatePickerDialog(getActivity(),
                        android.R.style.Theme_DeviceDefault_Light_Dialog, this, year, month, day);
            } else {
                dialog = new DatePickerDialog(getActivity(), this, year, month, day);
            }
            // setMaxDate blocks future dates for all three fields, the reference date included.
            dialog.getDatePicker().setMaxDate(c.getTimeInMillis());

            return dialog;
        }
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar c = Calendar.getInstance();
            c.set(year, month, dayOfMonth);
            // onDateSet gets a 0-based month, so one is added before building either string. The
            // display text is day/month/year, while the value sent to updateDate is
            // year-month-day.
            month = month+1;
            // shown as d/m/yyyy, sent to the server as yyyy-m-d
            String currentDateString = dayOfMonth+"/"+month+"/"+year;
            String current;

            // tag holds exactly one value, so at most one of these three branches runs. A tag
            // outside 1 to 3 drops the choice.
            if(tag==1){
                current = year+"-"+month+"-"+dayOfMonth;
                ((AddNewDDActivity)getActivity()).updateDate(currentDateString,1,current);
            }

            if(tag==2){
                current = year+"-"+month+"-"+dayOfMonth;
                ((AddNewDDActivity)getActivity()).updateDate(currentDateString,2,current);
            }

            if(tag==3){
                current = year+"-"+month+"-"+dayOfMonth;
                ((AddNewDDActivity)getActivity()).updateDate(currentDateString,3,current);
            }
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same path as the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back opens Main2Activity and finishes this screen, so the half-filled form and its
        // stored ids are discarded rather than kept on the back stack.
        startActivity(new Intent(context,Main2Activity.class));
        finish();
    }
}
