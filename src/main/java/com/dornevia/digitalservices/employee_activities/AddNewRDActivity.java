/*
 * Runs a screen where an employee opens a recurring-deposit policy for a member by filling a form
 * and sending it to a web service. On start it loads the employee's details and the company fee
 * and code, and the company reply then fetches the starting policy code. Each list field loads its
 * entries, shows them in one shared dialog, and SetValue writes the picked id and label back; date
 * fields go through DatePickerFragment and updateDate the same way. The calculate button works out
 * the payable amount locally and asks the server for maturity amount and date. checkValidity
 * offers a confirm-and-save only once the form, the pay-mode fields and an up-to-date calculation
 * are in place. The save sends every value as GET query parameters, and on Ok its reply reopens a
 * fresh copy of the screen.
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
 * Acts as the click listener for every tappable field itself, so onClick dispatches by view id;
 * the tag numbers 1 to 7 passed from FillDialog through RecyclerInflater to SetValue name the same
 * list field at each step.
 */
public class AddNewRDActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Every endpoint name and its query string is appended to this prefix, and every request in
     * this class is a GET.
     */
    private static final String BASE_API_URL = "https://api.example/android.asmx/";

    Toolbar toolbar;
    /**
     * Pickers and read-only results shown as TextViews; checkValidity and the save read their text
     * back, so what they display is part of the form state and not only a view of it.
     */
    TextView empCode, empName, empDesginate, memberSearch, memName, memContact,
            relation, dob, relNomee, fillPlan, planName, rdDuration, riInt, instType, paymode,
            policydate, policyCode, branch, ecspayment, moneyback, discount, installCalc,
            applicationFee, maturityAmount, maturityDate, payableAmount, saveAcc, saveBal,
            selectBank, paymentType,refDate;
    /**
     * Free-text inputs that checkValidity checks for emptiness and RdSaveRecurringDeposit sends,
     * some of them URL-encoded.
     */
    EditText memberCode, instAmount, moneyBackPercent,nomineeName,nomineeCont,benificiaryName,remark,refnumebr;
    /**
     * Picked ids, kept as strings and put into query strings as they are; "0" means nothing
     * picked, which checkValidity refuses for payId, bankId and ptId, while installId starts at
     * "1" so a calculation before any installment type is picked takes the first branch in
     * installmentPay. memberid goes back to "0" whenever a member search finds no one.
     */
    String relationId = "0", relationNommeId = "0", planId = "0", installId = "1",
            payId = "0", bankId = "0",ptId ="0", ecsId = "0", isMoneyBackId = "0", adminFee = "", companycode = "", memberid = "0",refDateValue="";
    /**
     * Discount texts from the last plan lookup; SetValue copies one of them into the discount
     * field by installment id, so they stay null until a plan has been picked.
     */
    String  monthly, Quarterly, Halfyearly, Yearly;
    Button saveBtn;
    LinearLayout linearLayout,banklinear,savinglinear;
    /**
     * payAmount is the payable amount worked out locally and instA the installment amount parsed
     * at the last calculate press; updateDate and the save reuse instA instead of reading the
     * input again.
     */
    double payAmount =0 ,instA;
    /**
     * Installment text as it stood at the last calculate press; checkValidity compares it with the
     * current input to require a fresh calculation after any edit.
     */
    String instAmountText = "";
    ImageView userphoto, usersign;
    Context context;
    Activity activity;
    /**
     * Shared by the yes/no dialogs and the list pickers: each opening replaces it, and SetValue
     * dismisses whichever one is current.
     */
    Dialog dialog;
    /**
     * Replaced by each list reply before it is handed to the adapter.
     */
    List<KeyValue> mList;
    /**
     * Read once when the activity is built, only to seed the default dates in onCreate.
     */
    Calendar c = Calendar.getInstance();
    /**
     * The two dates are kept in year-month-day form without zero padding, as the query strings
     * carry them; savingId is filled by the balance lookup.
     */
    String policyDateValue,dobDateValue ,savingId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds every view, seeds both date values with today, starts the employee and company
        // lookups and registers this activity as the click listener for each tappable field.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_rd);
        context = this;
        activity = this;
        toolbar = findViewById(R.id.anrd_toolbar);
        toolbar.setTitle("ADD NEW RD POLICY");
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        empCode = findViewById(R.id.anrd_employee_code);
        empName = findViewById(R.id.anrd_employee_name);
        empDesginate = findViewById(R.id.anrd_designation);
        memberCode = findViewById(R.id.anrd_member_code);
        memberSearch = findViewById(R.id.anrd_member_search);
        userphoto = findViewById(R.id.anrd_image);
        usersign = findViewById(R.id.anrd_sign);
        memName = findViewById(R.id.anrd_member_name);
        memContact = findViewById(R.id.anrd_contact);
        relation = findViewById(R.id.anrd_relationship);
        dob = findViewById(R.id.anrd_dob);
        relNomee = findViewById(R.id.anrd_relation_with_nominee);
        fillPlan = findViewById(R.id.anrd_plan);
        planName = findViewById(R.id.anrd_plan_name);
        rdDuration = findViewById(R.id.anrd_duration);
        riInt = findViewById(R.id.anrd_interest_rate);
        instType = findViewById(R.id.anrd_installment_type);
        paymode = findViewById(R.id.anrd_pay_mode);
        policyCode = findViewById(R.id.anrd_policy_code);
        policydate = findViewById(R.id.anrd_policy_date);
        branch = findViewById(R.id.anrd_branch);
        ecspayment = findViewById(R.id.anrd_ecs_payment);
        moneyback = findViewById(R.id.anrd_is_money_back);
        moneyBackPercent = findViewById(R.id.anrd_money_back_percent);
        linearLayout = findViewById(R.id.anrd_money_back_linear);
        discount = findViewById(R.id.anrd_discount);
        instAmount = findViewById(R.id.anrd_installment_amount);
        installCalc = findViewById(R.id.anrd_install_search);
        applicationFee = findViewById(R.id.anrd_application_fee);
        maturityAmount = findViewById(R.id.anrd_maturity_amount);
        maturityDate = findViewById(R.id.anrd_maturity_date);
        payableAmount = findViewById(R.id.anrd_payable_amount);
        saveAcc = findViewById(R.id.anrd_save_acn);
        saveBal = findViewById(R.id.anrd_save_acb);
        selectBank = findViewById(R.id.anrd_select_bank);
        paymentType = findViewById(R.id.anrd_payment_type);
        refDate = findViewById(R.id.anrd_ref_date);
        banklinear = findViewById(R.id.anrd_bank_linear);
        // The bank and saving-account sections stay hidden until SetValue picks a pay mode of 2 or
        // 3.
        banklinear.setVisibility(View.GONE);
        savinglinear = findViewById(R.id.anrd_saving_linear);
        savinglinear.setVisibility(View.GONE);
        saveBtn = findViewById(R.id.anrd_save_btn);
        remark = findViewById(R.id.anrd_remark);
        refnumebr = findViewById(R.id.anrd_ref_no);
        nomineeName = findViewById(R.id.anrd_nomi_name);
        nomineeCont = findViewById(R.id.anrd_nominee_contact);
        benificiaryName = findViewById(R.id.anrd_benef_name);
        int month = c.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so one is added: month index 0 becomes 1, and the value
        // reads year-1-day with nothing padded.
        month = month + 1;
        int year = c.get(Calendar.YEAR);
        // The policy date defaults to today so that a calculation can run without opening the
        // picker; the nominee birth date value defaults the same way.
        policyDateValue = year+"-"+month+"-"+c.get(Calendar.DAY_OF_MONTH);
        dobDateValue = c.get(Calendar.YEAR)+"-"+month+"-"+c.get(Calendar.DAY_OF_MONTH);
        Log.d("date",policyDateValue);

        // Both lookups run in parallel; each shows the progress indicator here and hides it in its
        // own reply or error path.
        MyProgressBar.showProgress(activity);
        fetchRDdetails();

        // The branch field shows the value that SavedPrefs holds as designation.
        branch.setText(SavedPrefs.getDesignation(context));

        MyProgressBar.showProgress(activity);
        // fetchCompanyDetails must finish before the policy code can load, because it sets the
        // company code that the series request sends.
        fetchCompanyDetails();

        memberSearch.setOnClickListener(this);
        relation.setOnClickListener(this);
        dob.setOnClickListener(this);
        relNomee.setOnClickListener(this);
        planName.setOnClickListener(this);
        fillPlan.setOnClickListener(this);
        instType.setOnClickListener(this);
        paymode.setOnClickListener(this);
        policydate.setOnClickListener(this);
        ecspayment.setOnClickListener(this);
        moneyback.setOnClickListener(this);
        installCalc.setOnClickListener(this);
        selectBank.setOnClickListener(this);
        paymentType.setOnClickListener(this);
        refDate.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, which opens Main2Activity and
        // finishes, and finish is then called as well.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Picker fields go through FillDialog with the tag that SetValue later receives; date
        // fields set the static tag before showing the picker; yes/no fields open a small dialog
        // handled inline.
        int viewId = v.getId();
        if (viewId == R.id.anrd_member_search) {
            // The code is sent as typed, URL-encoded by fetchMemberCode; an empty code is still
            // sent to the server.
            String code = memberCode.getText().toString();
            MyProgressBar.showProgress(activity);
            fetchMemberCode(code);
        } else if (viewId == R.id.anrd_relationship) {
            MyProgressBar.showProgress(activity);
            FillDialog(1);
        } else if (viewId == R.id.anrd_policy_date) {
            // tag must be set before the picker is shown, because onDateSet reads it only when a
            // date is chosen, to route the result to the right field in updateDate.
            tag = 1;
            DialogFragment newFragment1 = new DatePickerFragment();
            newFragment1.show(getSupportFragmentManager(), "policyDate");
        } else if (viewId == R.id.anrd_dob) {
            tag = 2;
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "datePicker");
        } else if (viewId == R.id.anrd_ref_date) {
            tag = 3;
            DialogFragment newFragment3 = new DatePickerFragment();
            newFragment3.show(getSupportFragmentManager(), "refDate");
        } else if (viewId == R.id.anrd_relation_with_nominee) {
            MyProgressBar.showProgress(activity);
            FillDialog(2);
        } else if (viewId == R.id.anrd_plan) {
            MyProgressBar.showProgress(activity);
            FillDialog(3);
        } else if (viewId == R.id.anrd_installment_type) {
            MyProgressBar.showProgress(activity);
            FillDialog(4);
        } else if (viewId == R.id.anrd_pay_mode) {
            MyProgressBar.showProgress(activity);
            FillDialog(5);
        } else if (viewId == R.id.anrd_ecs_payment) {
            // ecsId ends up as "1" or "0" and goes out as isecs on save.
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.yes_no_dialog);
            TextView yes = dialog.findViewById(R.id.yes);
            TextView no = dialog.findViewById(R.id.no);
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
        } else if (viewId == R.id.anrd_is_money_back) {
            // Yes also reveals the money-back percent row; the save sends that percent only while
            // isMoneyBackId is "1", and 0 otherwise.
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.yes_no_dialog);
            TextView yes = dialog.findViewById(R.id.yes);
            TextView no = dialog.findViewById(R.id.no);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moneyback.setText("Yes");
                    isMoneyBackId = "1";
                    linearLayout.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moneyback.setText("No");
                    isMoneyBackId = "0";
                    linearLayout.setVisibility(View.GONE);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (viewId == R.id.anrd_install_search) {
            MyProgressBar.showProgress(activity);
            installmentPay();
        } else if (viewId == R.id.anrd_select_bank) {
            MyProgressBar.showProgress(activity);
            FillDialog(6);
        } else if (viewId == R.id.anrd_payment_type) {
            MyProgressBar.showProgress(activity);
            FillDialog(7);
        } else if (viewId == R.id.anrd_save_btn) {
            // This only validates; the save request is sent from the confirm dialog that
            // showDialog builds.
            checkValidity();
        }
    }

    /**
     * Checks the form in a fixed order and stops at the first failure with a toast, so the user
     * sees one problem at a time; only when every check on the chosen pay mode passes does it show
     * the confirm dialog.
     */
    private void checkValidity() {

        if(!memberCode.getText().toString().trim().isEmpty()){
            // memName is filled only by a member search that found someone, so this checks that a
            // search succeeded, not merely that a code was typed.
            if(!memName.getText().toString().isEmpty()){
                if(!nomineeName.getText().toString().trim().isEmpty()){
                    if(!nomineeCont.getText().toString().trim().isEmpty()){
                        if(!benificiaryName.getText().toString().isEmpty()){
                            if(!instAmount.getText().toString().isEmpty()){
                                // The save sends the amount last calculated: an amount changed since needs calculating again
                                if(!maturityAmount.getText().toString().isEmpty() && instAmount.getText().toString().equals(instAmountText)){
                                    // Pay mode 1 needs nothing more, 2 needs a bank, a payment
                                    // type, a reference date and a reference number, and 3 needs
                                    // enough saving balance; any other non-zero id falls through
                                    // with no message and no dialog.
                                    if(!payId.equals("0")){
                                        if(payId.equals("1")){
                                            MyProgressBar.showProgress(activity);
                                            showDialog("Want to Submit ??",1);
                                        }else if(payId.equals("2")){
                                            if(!bankId.equals("0")){
                                                if(!ptId.equals("0")){
                                                    if(!refDateValue.equals("")){
                                                        String refno = refnumebr.getText().toString();
                                                        // Empty, "0", "00" and "000" are refused; a longer
                                                        // run of zeros such as "0000" passes.
                                                        if(!refno.isEmpty() && !refno.equals("0") && !refno.equals("00") && !refno.equals("000")){
                                                            MyProgressBar.showProgress(activity);
                                                            showDialog("Want to Submit ??",1);
                                                        }else {
                                                            Toast.makeText(context, "Enter Valid Reference Number", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }else {
                                                        Toast.makeText(context, "Choose Reference Date", Toast.LENGTH_SHORT).show();
                                                    }
                                                }else {
                                                    Toast.makeText(context, "Select Payment Type", Toast.LENGTH_SHORT).show();
                                                }
                                            }else {
                                                Toast.makeText(context, "Select Bank First", Toast.LENGTH_SHORT).show();
                                            }
                                        }else if(payId.equals("3")){
                                            // No balance yet (its request failed or is still on the way) counts as not enough
                                            if(!saveBal.getText().toString().isEmpty() && Double.parseDouble(saveBal.getText().toString()) > Double.parseDouble(payableAmount.getText().toString())){
                                                MyProgressBar.showProgress(activity);
                                                showDialog("Want to Submit ??",1);
                                            }else {
                                                // Also reached when the balance only equals the
                                                // payable amount: a balance of 1045.0 against 1045.0
                                                // payable is refused, since the check needs strictly
                                                // more.
                                                Toast.makeText(context, "You Don't have Sufficeint Amount", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }else {
                                        Toast.makeText(context, "Select Payment Mode", Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    Toast.makeText(context, "Click on calculate Button ", Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                Toast.makeText(context, "Enter Installment Amount", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(context, "Enter Beneficiary Name", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(context, "Enter Contact Amount", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(context, "Enter Nominee Name", Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(context, "Member Required", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(context, "Enter Member Code", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the admin fee and company code from the first row of Table and then chains
     * fetchRdFillSeries("0"); the chain matters because the series URL embeds companycode, which
     * stays empty until this reply arrives.
     */
    private void fetchCompanyDetails() {

        String url = BASE_API_URL + "RdFilCompanyData";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Comapany Response", response);
                MyProgressBar.hideProgress(activity);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    JSONObject obj = jsonArray.getJSONObject(0);
                    // optDouble yields a double, so a fee of 50 shows as "50.0", and a missing fee
                    // as "NaN"; installmentPay later parses this text back into a number.
                    adminFee = String.valueOf(obj.optDouble("RecurringDepositeAdminFee"));
                    applicationFee.setText(adminFee);
                    companycode = obj.optString("CompanyCode");

                    MyProgressBar.showProgress(activity);
                    fetchRdFillSeries("0");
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
            // Every request in this class attaches these same three headers, read from SavedPrefs
            // each time the request is sent.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();
                param.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                param.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                param.put("LoginId", SavedPrefs.getEmployeeId(context));
                return param;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Asks for the next policy code for this company, branch, plan and user and shows it in the
     * policy code field; it runs with "0" at start and with the picked plan id when
     * checkSeriesCombination answers 1.
     */
    private void fetchRdFillSeries(String planId) {
        String branchId = SavedPrefs.getBranchId(context);
        String employeeId = SavedPrefs.getEmployeeId(context);
        String url = BASE_API_URL + "RdFillSeries?CompanyCode=" + companycode + "&BranchCode=" + branchId + "&PlanId=" + planId +
                "&UserId=" + employeeId;
        Log.d("ResUrl",url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyProgressBar.hideProgress(activity);
                Log.d("FillSeries", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    // Only the first row is read, and getJSONObject(0) throws on an empty Table,
                    // which lands in the catch and leaves the field as it was.
                    JSONObject obj = jsonArray.getJSONObject(0);
                    policyCode.setText(obj.optString("Column1"));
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
                Map<String, String> param = new HashMap<String, String>();
                param.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                param.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                param.put("LoginId", SavedPrefs.getEmployeeId(context));
                return param;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }
    private void installmentPay() {
        // Runs on the calculate button; the text is stored before parsing so that checkValidity
        // can later tell whether the input changed since this press.
        instAmountText = instAmount.getText().toString();
        // A blank input becomes 0 instead of being parsed, and so does a blank application fee
        // below.
        instA = instAmountText.isEmpty() ? 0 : Double.valueOf(instAmountText);
        double apfee = applicationFee.getText().toString().isEmpty() ? 0 : Double.valueOf(applicationFee.getText().toString());
        double amount = instA+apfee ;

        // The fee is added and the sum discounted by installment type: id 1 none, 2 by 2%, 3 by
        // 5%, 4 by 10%. For an installment of 1000 and a fee of 100 with id 3, 1100 less 55 gives
        // a payable amount of 1045.0. An id outside 1 to 4 leaves payAmount at its last value.
        if(installId.equals("1")){
            payAmount = amount;
        }else if(installId.equals("2")){
            double rater = 0.02 * amount;
            payAmount = amount - rater;
        }else if(installId.equals("3")){
            double rater = 0.05 * amount;
            payAmount = amount - rater;
        }
        else if(installId.equals("4")){
            double rater = 0.1 * amount;
            payAmount = amount - rater;
        }
        // With a zero amount no request is made and the progress shown by onClick is hidden here;
        // otherwise rdCalculationAmount hides it on reply, and the payable text is set at once
        // while the maturity fields fill in later.
        if(instA != 0) {
            rdCalculationAmount(String.valueOf(instA));
            payableAmount.setText(String.valueOf(payAmount));
        }else {
            MyProgressBar.hideProgress(activity);
            Toast.makeText(context, "Fill Installment Amount", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Puts a fresh list dialog into the shared field and starts the lookup for the picker named by
     * tag; the dialog is shown only from the reply, so a failed lookup never opens it.
     */
    private void FillDialog(int tag) {
        dialog  = new Dialog(context);
        dialog.setContentView(R.layout.recycler_keyvalue);
        if(tag == 1) {
            MyProgressBar.showProgress(activity);
            fillRelation(1);
        }else if(tag == 2){
            MyProgressBar.showProgress(activity);
            fillRelation(2);
        }else if(tag == 3){
            MyProgressBar.showProgress(activity);
            fillPlan(1);
        }else if(tag == 4){
            MyProgressBar.showProgress(activity);
            fillrdInstallment(1);
        }else if(tag == 5){
            MyProgressBar.showProgress(activity);
            payMode(1);
        }else if(tag == 6){
            MyProgressBar.showProgress(activity);
            fillBank();
        }else if(tag == 7){
            MyProgressBar.showProgress(activity);
            getPaymentType();
        }
    }

    /**
     * Binds the list into the current dialog's recycler view; i is the picker tag handed to
     * KeyValueAdapter, the same numbers that SetValue switches on.
     */
    private void RecyclerInflater(List<KeyValue> mList, int i) {
        RecyclerView recyclerView = dialog.findViewById(R.id.recycler_data);
        KeyValueAdapter adapter = new KeyValueAdapter(context, mList,i);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Fills the bank picker, tag 6, from Table rows of Id and Name.
     */
    private void fillBank() {

        String url = BASE_API_URL + "FillBank";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                mList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // optInt turns a missing or non-numeric Id into 0, which for a bank reads
                        // as not chosen in checkValidity.
                        String id = String.valueOf(obj.optInt("Id"));
                        String name = obj.optString("Name");
                        mList.add(new KeyValue(name, id));
                    }
                    MyProgressBar.hideProgress(activity);
                    // Showing the dialog before binding the list is harmless here, since its
                    // content view was set in FillDialog and the recycler view already exists.
                    dialog.show();
                    RecyclerInflater(mList, 6);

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
                Map<String, String> param = new HashMap<String, String>();
                param.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                param.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                param.put("LoginId", SavedPrefs.getEmployeeId(context));
                return param;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Looks up the saving account of the current memberid for pay mode 3 and fills balance,
     * account number and savingId; if Table holds several rows the last one wins, and an empty
     * Table changes nothing.
     */
    public void getACBalance() {
        String url = BASE_API_URL + "GetSavingAccountBalance?MemberId="+memberid ;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyProgressBar.hideProgress(activity);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // optDouble makes the balance text a double such as "2500.0", which
                        // checkValidity parses back for its comparison.
                        String balance = String.valueOf(obj.optDouble("AccountBalance"));
                        saveBal.setText(balance);
                        saveAcc.setText(obj.optString("SavingAccountNo"));
                        savingId = String.valueOf(obj.optInt("SavingId"));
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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();
                param.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                param.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                param.put("LoginId", SavedPrefs.getEmployeeId(context));
                return param;
            }
        };
        // Waits up to 10 seconds per attempt, with Volley's default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Fills the payment-type picker, tag 7, from Table rows of Id and Name, the same way fillBank
     * fills banks.
     */
    private void getPaymentType() {

        String url = BASE_API_URL + "FillPaymentType";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                mList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String id = String.valueOf(obj.optInt("Id"));
                        String name = obj.optString("Name");
                        mList.add(new KeyValue(name, id));
                    }
                    MyProgressBar.hideProgress(activity);
                    dialog.show();
                    RecyclerInflater(mList, 7);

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
                Map<String, String> param = new HashMap<String, String>();
                param.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                param.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                param.put("LoginId", SavedPrefs.getEmployeeId(context));
                return param;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);

    }

    /**
     * Looks up a member by code and fills name, contact, photo and signature from the first row;
     * the memberid set here is what the calculation, the balance lookup and the save send.
     */
    private void fetchMemberCode(String code) {
        String url = BASE_API_URL + "GetMemberByCode?MemberCode=" + urlEncoder(code);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyProgressBar.hideProgress(activity);
                Log.d("Response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    if(jsonArray.length() > 0) {
                        JSONObject obj = jsonArray.getJSONObject(0);
                        memberid = String.valueOf(obj.optInt("MemberId"));
                        String name = obj.optString("MemberName");
                        String contact = obj.optString("ContactNo");
                        String photo = obj.optString("Photo");
                        String sign = obj.optString("Signature");
                        memName.setText(name);
                        memContact.setText(contact);
                        // Photo and signature arrive as Base64 text; Glide loads each image from
                        // the decoded bytes.
                        byte[] decodedString = Base64.decode(photo, Base64.DEFAULT);
                        byte[] decodedString1 = Base64.decode(sign, Base64.DEFAULT);
                        Glide.with(context).load(decodedString).into(userphoto);
                        Glide.with(context).load(decodedString1).into(usersign);

                    }else{
                        // A miss resets memberid to "0" and clears the name, so checkValidity
                        // answers Member Required and pay mode 3 is refused until a later search
                        // succeeds.
                        memberid = "0";
                        memName.setText("");
                        memContact.setText("");
                        Toast.makeText(context, "Member not Found", Toast.LENGTH_SHORT).show();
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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();
                param.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                param.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                param.put("LoginId", SavedPrefs.getEmployeeId(context));
                return param;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Fills the employee code, name and designation from the first row of Table.
     */
    private void fetchRDdetails() {
        String url = BASE_API_URL + "RdEmployeeDatail?EmployeeId=" + SavedPrefs.getEmployeeId(context);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                MyProgressBar.hideProgress(activity);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // An empty JSON object in reply makes it request again, and it keeps asking
                    // for as long as the replies stay empty.
                    if (jsonObject.length() > 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Table");
                        JSONObject object = jsonArray.getJSONObject(0);
                        empCode.setText(object.optString("EmployeeCode"));
                        empName.setText(object.optString("Name"));
                        empDesginate.setText(object.optString("Designation"));
                    } else {
                        MyProgressBar.showProgress(activity);
                        fetchRDdetails();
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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();
                param.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                param.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                param.put("LoginId", SavedPrefs.getEmployeeId(context));
                return param;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * One relation list serves two pickers: tag 1 fills relation, whose id goes out as relationid,
     * and tag 2 fills relNomee, whose id goes out as benificiaryrelationid.
     */
    private void fillRelation(int tag) {
        String url = BASE_API_URL + "RdFillRelation";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                mList = new ArrayList<>();
                try {
                    // Unlike the replies wrapped in Table, this one is parsed as a bare JSON
                    // array.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String name = obj.optString("Name");
                        String id = String.valueOf(obj.optInt("Id"));
                        mList.add(new KeyValue(name, id));
                    }
                    MyProgressBar.hideProgress(activity);
                    if(tag  == 1){
                        dialog.show();
                        RecyclerInflater(mList, 1);
                    }
                    if(tag  == 2){
                        dialog.show();
                        RecyclerInflater(mList, 2);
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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();
                param.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                param.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                param.put("LoginId", SavedPrefs.getEmployeeId(context));
                return param;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Plan picker, tag 3, also read from a bare array; picking an entry starts the plan data and
     * series lookups in SetValue.
     */
    private void fillPlan(int tag) {
        String url = BASE_API_URL + "RdFillPlan";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mList = new ArrayList<>();
                Log.d("resonse", response);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String name = obj.optString("Name");
                        String id = String.valueOf(obj.optInt("Id"));
                        mList.add(new KeyValue(name, id));
                    }
                    MyProgressBar.hideProgress(activity);
                    dialog.show();
                    RecyclerInflater(mList, 3);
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
                Map<String, String> param = new HashMap<String, String>();
                param.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                param.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                param.put("LoginId", SavedPrefs.getEmployeeId(context));
                return param;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Installment-type picker, tag 4, read from a bare array.
     */
    private void fillrdInstallment(int tag) {
        String url = BASE_API_URL + "RdFillInstallmentType";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                mList = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String name = obj.optString("Name");
                        // Id is kept as the raw string instead of going through optInt, and
                        // SetValue and installmentPay compare it with "1" to "4", so those exact
                        // strings pick the discounts.
                        String id = obj.optString("Id");
                        mList.add(new KeyValue(name, id));
                    }
                    MyProgressBar.hideProgress(activity);
                    dialog.show();
                    RecyclerInflater(mList, 4);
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
                Map<String, String> param = new HashMap<String, String>();
                param.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                param.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                param.put("LoginId", SavedPrefs.getEmployeeId(context));
                return param;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);

    }

    /**
     * Pay-mode picker, tag 5, read from Table; the picked id decides which extra section SetValue
     * shows and which checks checkValidity applies.
     */
    private void payMode(int tag) {
        String url = BASE_API_URL + "FillPaymode";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                mList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String name = obj.optString("Name");
                        String id = String.valueOf(obj.optInt("Id"));
                        mList.add(new KeyValue(name, id));
                    }
                    MyProgressBar.hideProgress(activity);
                    dialog.show();
                    RecyclerInflater(mList, 5);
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
                Map<String, String> param = new HashMap<String, String>();
                param.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                param.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                param.put("LoginId", SavedPrefs.getEmployeeId(context));
                return param;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Sends the plan text shown in planName as PlanCode and stores duration, rate and the four
     * installment discounts from the first row; the calculation and the save read duration and
     * rate back from their text fields.
     */
    private void getRdPlanData() {
        String encodedUrl = urlEncoder(planName.getText().toString());
        String url = BASE_API_URL + "RdGetPlanData?PlanCode=" + encodedUrl;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyProgressBar.hideProgress(activity);
                Log.d("Response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    JSONObject object = jsonArray.getJSONObject(0);
                    rdDuration.setText(object.optString("PlanDuration"));
                    riInt.setText(object.optString("RateOfInterest"));
                    monthly = object.optString("DiscountMonthly");
                    Quarterly = object.optString("DiscountQuarterly");
                    Halfyearly = object.optString("DiscountHalfyearly");
                    Yearly = object.optString("DiscountYearly");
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
                Map<String, String> param = new HashMap<String, String>();
                param.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                param.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                param.put("LoginId", SavedPrefs.getEmployeeId(context));
                return param;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Makes form text fit a query string, so a space becomes + and & becomes %26; if encoding
     * throws, the text goes out unchanged.
     */
    private String urlEncoder(String planName) {
        String encodedUrl = planName;
        try {
            encodedUrl = URLEncoder.encode(planName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedUrl;
    }

    /**
     * Sends the picked plan id as PlanCode; only a Column1 of 1 loads the policy code for that
     * plan, otherwise the code from the start-up series request stays.
     */
    private void checkSeriesCombination(final String planid) {
        String encodedurl = urlEncoder(planid);
        String url = BASE_API_URL + "RdCheckSeriesCombination?PlanCode=" + encodedurl;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyProgressBar.hideProgress(activity);
                Log.d("Series Response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.length() > 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Table");
                        JSONObject obj = jsonArray.getJSONObject(0);
                        String id = String.valueOf(obj.optInt("Column1"));
                        if (id.equals("1")) {
                            MyProgressBar.hideProgress(activity);
                            fetchRdFillSeries(planid);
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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();
                param.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                param.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                param.put("LoginId", SavedPrefs.getEmployeeId(context));
                return param;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Asks the server for maturity amount and date from installment, duration, rate, policy date,
     * installment type and member; a blank duration goes out as 0, and the rate is sent as its
     * field shows it.
     */
    private void rdCalculationAmount(String amount) {
        String url = BASE_API_URL + "RdCalculation?InstallmentAmount=" + amount + "&Duration=" + (!rdDuration.getText().toString().isEmpty() ? rdDuration.getText().toString() : "0") +
                "&RateOfInterest=" + riInt.getText().toString() + "&PolicyDate=" + policyDateValue + "&InstallmentType=" + installId + "&UserId=" + memberid;
        Log.d("url",url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response",response);
                MyProgressBar.hideProgress(activity);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // An empty reply object leaves the maturity fields as they were, so an earlier
                    // result stays on screen.
                    if(jsonObject.length() > 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Table");
                        JSONObject object = jsonArray.getJSONObject(0);
                        // optLong drops any fraction, so a maturity of 12345.67 shows as 12345,
                        // and that text is what the save sends.
                        maturityAmount.setText(String.valueOf(object.optLong("MaturityAmount")));
                        maturityDate.setText(object.optString("MaturityDate"));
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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();
                param.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                param.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                param.put("LoginId", SavedPrefs.getEmployeeId(context));
                return param;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Builds one GET query from the form fields and picked ids and sends it; Id and userid are
     * always 0, and InstallmentAmount comes from instA, so 1000 goes out as 1000.0.
     */
    private void RdSaveRecurringDeposit() {
        String url;
        String duration = rdDuration.getText().toString();
        String application_fees = applicationFee.getText().toString();
        String maturity_amount = maturityAmount.getText().toString();
        String maturity_date = maturityDate.getText().toString();
        String discount_per = discount.getText().toString();
        String policy_code = policyCode.getText().toString();
        String referenceno =refnumebr.getText().toString();
        String nominee_name = nomineeName.getText().toString();
        String nominee_contact = nomineeCont.getText().toString();
        String benef_name =  benificiaryName.getText().toString();
        String remarks = remark.getText().toString();
        // The percent field is read only when money back is on; otherwise 0 is sent whatever the
        // hidden field holds.
        String money_back_per = (isMoneyBackId.equals("0") ? "0" : moneyBackPercent.getText().toString());

        // Free-text values are URL-encoded; the dates, ids and amounts go in as they are.
        String encUrlPolicy = urlEncoder(policy_code);
        String encNomineeCodee = urlEncoder(nominee_name);
        String encBeneficaryUrl = urlEncoder(benef_name);
        String encRemarks = urlEncoder(remarks);
        url = BASE_API_URL + "RdSaveRecurringDeposit?Id=0" + "&PolicyCode=" + encUrlPolicy + "&PolicyDate=" + policyDateValue +
                "&MemberId=" + memberid + "&PlanId=" + planId + "&InstallmentAmount=" + instA +
                "&Duration=" + duration + "&MaturityAmount=" + maturity_amount + "&MaturityDate=" + maturity_date +
                "&ApplicationFee=" + application_fees + "&DiscountPercentage=" + discount_per + "&EmployeeId=" + SavedPrefs.getEmployeeId(context) +
                "&branchid=" + SavedPrefs.getBranchId(context) + "&installmentTypeid=" + installId + "&paymodeId=" + payId + "&bankId=" + bankId +
                "&paymenttypeid=" + ptId + "&referencedate=" + refDateValue +"&referenceno="+urlEncoder(referenceno)+"&nomineename=" + encNomineeCodee + "&relationid=" + relationId + "&nomineedob=" + dobDateValue +
                "&nomineecontact=" + urlEncoder(nominee_contact) + "&benificiaryname=" + encBeneficaryUrl + "&benificiaryrelationid=" + relationNommeId +"&remark="+encRemarks+
                "&isecs=" + ecsId + "&ismoneyback=" +isMoneyBackId +"&moneybackpercent=" + money_back_per + "&userid=0";
        Log.d("url",url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyProgressBar.hideProgress(activity);
                Log.d("SaveRd",response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.length() > 0){
                        JSONArray jsonArray = jsonObject.getJSONArray("Table");
                        JSONObject obj = jsonArray.getJSONObject(0);
                        String message = obj.optString("Column2");
                        // The server's Column2 text is shown through showDialog tag 2, whose Ok
                        // reopens the screen.
                        showDialog(message,2);

                    }else {
                        Toast.makeText(context, "Some Thing went Wrong", Toast.LENGTH_SHORT).show();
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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();
                param.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                param.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                param.put("LoginId", SavedPrefs.getEmployeeId(context));
                return param;
            }
        };
        // A save is not sent twice: a slow answer is waited for, not asked again
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Takes the picked id and label for the picker tag used in RecyclerInflater, stores the id,
     * closes the shared dialog and updates the field; the plan and pay-mode tags also start
     * follow-up lookups or change which sections are visible.
     */
    public void SetValue(int tag, String id, String data) {
        if(tag == 1){
            relationId = id;
            dialog.dismiss();
            relation.setText(data);
        }else if(tag == 2){
            relationNommeId = id;
            dialog.dismiss();
            relNomee.setText(data);

        }else if(tag == 3){
            planId = id;
            dialog.dismiss();
            fillPlan.setText(data);
            // planName must hold the new text before getRdPlanData runs, because that method reads
            // its PlanCode from this field.
            planName.setText(data);
            MyProgressBar.showProgress(activity);
            // Both requests run under a single progress show, and each hides it in its own reply.
            getRdPlanData();
            checkSeriesCombination(planId);
        }else if(tag == 4){
            installId = id;
            dialog.dismiss();
            instType.setText(data);
            // The discount text comes from the last plan lookup; an installment id beyond 4 leaves
            // the field as it was.
            if (installId.equals("1")) {
                discount.setText(monthly);
            } else if (installId.equals("2")) {
                discount.setText(Quarterly);
            } else if (installId.equals("3")) {
                discount.setText(Halfyearly);
            }else if (installId.equals("4")) {
                discount.setText(Yearly);
            }
        }else if(tag == 5){
            payId = id;
            dialog.dismiss();
            paymode.setText(data);
            // Pay mode 1 hides both extra sections, and 2 shows only the bank section that
            // checkValidity then requires.
            if(payId.equals("1")){
                paymode.setText(data);
                banklinear.setVisibility(View.GONE);
                savinglinear.setVisibility(View.GONE);
            }else if(payId.equals("2")){
                paymode.setText(data);
                banklinear.setVisibility(View.VISIBLE);
                savinglinear.setVisibility(View.GONE);

            }else if(payId.equals("3")) {
                // Saving-account payment needs a found member, because the balance lookup is keyed
                // by memberid.
                if(!memberid.equals("0")) {
                    paymode.setText(data);
                    getACBalance();
                    MyProgressBar.showProgress(activity);
                    banklinear.setVisibility(View.GONE);
                    savinglinear.setVisibility(View.VISIBLE);
                }else {
                    // Resetting payId to "0" makes checkValidity ask for a pay mode again.
                    payId = "0";
                    paymode.setText("");
                    Toast.makeText(context, "First Search Member", Toast.LENGTH_SHORT).show();
                    memberCode.requestFocus();
                }
            }
        }else if(tag == 6){
            bankId = id;
            dialog.dismiss();
            selectBank.setText(data);
        }else if(tag == 7){
            ptId = id;
            dialog.dismiss();
            paymentType.setText(data);
        }
    }

    /**
     * Called by DatePickerFragment with the display title and the query-form date for tag 1, 2 or
     * 3.
     */
    public void updateDate(String title, int tag, String date) {
        if(tag ==1){
            policydate.setText(title);
            policyDateValue = date;
            MyProgressBar.showProgress(activity);
            // A new policy date changes the maturity, so the calculation runs again with the instA
            // from the last calculate press, which is 0 before the first one.
            rdCalculationAmount(String.valueOf(instA));
        }else if(tag == 2){
            dob.setText(title);
            dobDateValue = date;
        }else if(tag ==3){
            refDate.setText(title);
            refDateValue = date;
        }
    }

    // Which date field the picker is filling: 1 policy date, 2 nominee DOB, 3 reference date
    static int tag;
    /**
     * Static so that the system can recreate it; it reaches the activity through getActivity and
     * the outer static tag rather than through fields of its own.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog;
            // From API 22 on, the picker uses the device-default light dialog theme; older
            // versions use the activity's theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                dialog = new DatePickerDialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog, this, year, month, dayOfMonth);
            } else {
                dialog = new DatePickerDialog(getActivity(), this, year, month, dayOfMonth);
            }

            dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());  // disable future date
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar cal = Calendar.getInstance();
            cal.set(year, month, day);
            int mon = month + 1;
            String title = day + "/" + (mon) + "/" + year;
            // tag is static, so it holds whichever date field was tapped last, even after the
            // activity has been recreated.
            if(tag == 1) {
                String date = year + "-" + (mon) + "-" + day;
                ((AddNewRDActivity) getActivity()).updateDate(title, 1, date);
            }else if(tag == 2) {
                String date = year + "-" + (mon) + "-" + day;
                ((AddNewRDActivity) getActivity()).updateDate(title, 2, date);
            }else if(tag == 3) {
                String date = year + "-" + (mon) + "-" + day;
                ((AddNewRDActivity) getActivity()).updateDate(title, 3, date);
            }
        }
    }

    /**
     * Tag 1 asks for confirmation and on Yes shows progress and saves; tag 2 shows the save reply
     * and on Ok starts this screen anew so that the form begins empty.
     */
    public void showDialog(String message, int tag){
        if(tag == 1) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("Confirm")
                    .setIcon(R.drawable.ic_question)
                    .setMessage(message)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MyProgressBar.showProgress(activity);
                            RdSaveRecurringDeposit();
                        }
                    })
                    .setNegativeButton("No", null)
                    .create();
            // checkValidity showed progress before calling here; it is hidden so that the confirm
            // dialog can be answered.
            MyProgressBar.hideProgress(activity);
            dialog.show();
        }else if(tag == 2) {
            new AlertDialog.Builder(context)
                    .setTitle("Confirm")
                    .setMessage(message )
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A new instance of this activity is started and the current one
                            // finished, which clears every field and id.
                            Intent in = new Intent(context,AddNewRDActivity.class);
                            startActivity(in);
                            finish();
                        }
                    })
                    .create().show();
        }
    }
    @Override
    public void onBackPressed() {
        // Back always opens Main2Activity and finishes this screen, rather than returning to
        // whatever screen opened it.
        Intent intent = new Intent(context,Main2Activity.class);
        startActivity(intent);
        finish();
    }
}
