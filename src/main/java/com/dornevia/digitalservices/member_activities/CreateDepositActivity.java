/*
 * Shows a form for opening a deposit whose title and type code come from the launching intent, for
 * the member whose code and name are saved in preferences. onCreate binds the views, loads the
 * saving account number and balance from a web service, and seeds the date strings. Tapping
 * relationship, nominee relation or plan shows a progress indicator and fetches a name/id list
 * with Volley, then lists it in a dialog with a RecyclerView. SetValue stores the picked id and
 * name and closes that dialog. The date of birth field opens a date picker fragment, which reports
 * back through the shared static tag and updateDate.
 */
package com.dornevia.digitalservices.member_activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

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
import com.dornevia.digitalservices.R;
import com.dornevia.digitalservices.adapters.KeyValueAdapter;
import com.dornevia.digitalservices.helpers.MyProgressBar;
import com.dornevia.digitalservices.helpers.VolleySingleton;
import com.dornevia.digitalservices.pojos.KeyValue;
import com.dornevia.digitalservices.utils.SavedPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateDepositActivity extends AppCompatActivity implements View.OnClickListener {

    Toolbar cdToolbar;
    EditText nom_name, installment_amt, policy_remark, nom_contact, nom_benF_name;
    /**
     * Each id is kept as a string and starts at "0", except installId, which starts at "1". Of
     * these, SetValue overwrites relationId, relationNommeId and planId.
     */
    String relationId = "0", relationNommeId = "0", planId = "0", installId = "1", payId = "0", bankId = "0", ptId = "0", ecsId = "0";
    String isMoneyBackId = "0";
    TextView tv_memCode, tv_memName, tv_installment_search, tv_dob, tv_plan, tv_relation, tv_relation_nominee, tv_maturity_date, tv_payable_amt;
    TextView tv_ecs_payment, saving_bal, saving_num, tv_plan_name, tv_plan_inst_type;
    TextView tv_maturity_amt, tv_payment_mode,tv_application_fee;
    TextView tv_plan_duration, tv_plan_interest, tv_plan_discount;

    String depositName, depositId, memberCode, memberName;

    Context context;
    Activity activity;
    String adminFee="";

    String companycode = "";
    Button btn_submit;


    /**
     * Created with the activity, so it holds the moment the activity was built; onCreate reads
     * today's date from it.
     */
    Calendar c = Calendar.getInstance();
    String memberid = "0";
    /**
     * The list dialog most recently built. Each FillDialog call replaces it, and the response
     * handlers, RecyclerInflater and SetValue all use whichever dialog it holds at that time.
     */
    Dialog dialog;

    /**
     * Replaced with a fresh list on every fillPlan or fillRelation response.
     */
    List<KeyValue> mList;

    // which date field the date picker is filling
    static int tag;

    /**
     * Dates are kept in unpadded year-month-day form, as built in onCreate and onDateSet.
     */
    String refDateValue = "", policyDateValue, dobDateValue;

    /**
     * Set from the balance response; it stays null until that response is parsed.
     */
    Double savingBalance;
    String savingId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_deposit);

        // context and activity must be set before initializePara and fetchSavingAcBalance run.
        // Those read preferences through context and show the progress indicator on activity.
        context = this;
        activity = this;

        cdToolbar = findViewById(R.id.createDeposit_toolbar);
        // Cleared here; initializePara then sets the title from the "title" extra.
        cdToolbar.setTitle("");
        setSupportActionBar(cdToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        initializePara();
        // Must run after initializePara, because its response writes into saving_bal and
        // saving_num.
        fetchSavingAcBalance();

        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added. Parts are not zero-padded: month index 2
        // and day 5 give year-3-5.
        month = month + 1;

        // Both policyDateValue and dobDateValue start as today's date. updateDate later replaces
        // dobDateValue with the chosen date of birth.
        policyDateValue = year + "-" + month + "-" + c.get(Calendar.DAY_OF_MONTH);
        dobDateValue = c.get(Calendar.YEAR) + "-" + month + "-" + c.get(Calendar.DAY_OF_MONTH);

        Log.d("date",policyDateValue);
    }

    /**
     * Binds the form views, reads the "title" and "depositId" extras and shows the saved member
     * code and name, and registers the pickers' click listeners.
     */
    private void initializePara() {

        nom_name = findViewById(R.id.cd_rd_nomi_name);
        saving_bal = findViewById(R.id.cd_rd_saving_acc_balance);
        saving_num = findViewById(R.id.cd_rd_saving_acc_number);
        tv_memCode = findViewById(R.id.cd_rd_member_code);
        tv_memName = findViewById(R.id.cd_rd_member_name);
        tv_dob = findViewById(R.id.cd_rd_dob);
        tv_relation = findViewById(R.id.cd_rd_relationship);
        tv_relation_nominee = findViewById(R.id.cd_rd_relation_with_nominee);
        nom_contact = findViewById(R.id.cd_rd_nominee_contact);
        nom_benF_name = findViewById(R.id.cd_rd_benef_name);
        installment_amt = findViewById(R.id.cd_rd_installment_amount);
        tv_installment_search = findViewById(R.id.cd_rd_install_search);
        policy_remark = findViewById(R.id.cd_rd_remark);
        btn_submit = findViewById(R.id.cd_rd_save_btn);

        tv_plan = findViewById(R.id.cd_rd_plan);
        tv_plan_name = findViewById(R.id.cd_rd_plan_name);
        tv_plan_duration = findViewById(R.id.cd_rd_duration);
        tv_plan_interest = findViewById(R.id.cd_rd_interest_rate);
        tv_plan_inst_type = findViewById(R.id.cd_rd_installment_type);
        tv_plan_discount = findViewById(R.id.cd_rd_discount);
        tv_maturity_amt = findViewById(R.id.cd_rd_maturity_amount);
        tv_application_fee = findViewById(R.id.cd_rd_application_fee);
        tv_maturity_date = findViewById(R.id.cd_rd_maturity_date);
        tv_payable_amt = findViewById(R.id.cd_rd_payable_amount);

        tv_payment_mode = findViewById(R.id.cd_rd_pay_mode);
        tv_ecs_payment = findViewById(R.id.cd_rd_ecs_payment);

        // getStringExtra returns null when an extra is absent. depositId is kept as the string the
        // chooser sent.
        depositName = getIntent().getStringExtra("title");
        depositId = getIntent().getStringExtra("depositId");
        cdToolbar.setTitle(depositName);

        memberCode = SavedPrefs.getMemberCode(context);
        memberName = SavedPrefs.getMemberName(context);

        tv_memName.setText(memberName);
        tv_memCode.setText(memberCode);

        tv_relation.setOnClickListener(this);
        tv_relation_nominee.setOnClickListener(this);
        tv_plan.setOnClickListener(this);
        tv_dob.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The three list fields call showProgress here, and FillDialog calls it again before each
        // request. The response or error handler hides it.
        switch (v.getId()) {
            case R.id.cd_rd_relationship:
                MyProgressBar.showProgress(activity);
                FillDialog(1);
                break;

            case R.id.cd_rd_relation_with_nominee:
                MyProgressBar.showProgress(activity);
                FillDialog(2);
                break;

            case R.id.cd_rd_dob:
                // Set before the fragment is shown, because onDateSet reads this static field to
                // choose the target. The value 2 routes the result to the date of birth.
                tag = 2;
                DialogFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.show(getSupportFragmentManager(), "datePicker");
                break;

            case R.id.cd_rd_plan:
                MyProgressBar.showProgress(activity);
                FillDialog(3);
                break;
        }
    }

    private void FillDialog(int i) {

        // A new dialog is built on each call with the list layout, but it is not shown until data
        // arrives. A failed request therefore leaves no dialog on screen.
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.recycler_keyvalue);
        // Codes 1, 2 and 3 mean relationship, nominee relation and plan. SetValue reads the same
        // codes when a pick comes back.
        if(i==1) {
            MyProgressBar.showProgress(activity);
            fillRelation(1);
        }
        else if(i==2) {
            MyProgressBar.showProgress(activity);
            fillRelation(2);
        }
        else if(i==3) {
            MyProgressBar.showProgress(activity);
            fillPlan(1);
        }
    }

    private void fillPlan(int tag) {
        // A GET with no body; the login headers come from getHeaders below.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://service.example/android.asmx/RdFillPlan", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mList = new ArrayList<>();
                Log.d("resonse",response);

                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // Each element becomes a KeyValue of its Name and Id. A missing Name gives an
                    // empty string and a missing or non-numeric Id gives 0, so {"Name":"A","Id":7}
                    // yields name "A" and id "7".
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String name = obj.optString("Name");
                        String id = String.valueOf(obj.optInt("Id"));
                        KeyValue keyValue = new KeyValue(name, id);
                        mList.add(keyValue);
                    }
                    MyProgressBar.hideProgress(activity);
                    // The dialog is shown first, then its RecyclerView gets the adapter; code 3
                    // marks a plan pick.
                    dialog.show();
                    RecyclerInflater(mList, 3);
                } catch (JSONException e) {
                    // A body that is not a JSON array only hides the progress indicator, and no
                    // dialog appears.
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors just hide the progress indicator; the user sees no
                // message.
                MyProgressBar.hideProgress(activity);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", SavedPrefs.getEmployeeId(context));
                return params;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Uses the same request pattern as fillPlan, against the relation list. tag picks the field to
     * fill: 1 is relationship and 2 is nominee relation. Any other tag parses the list but shows
     * nothing.
     */
    private void fillRelation(int tag) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://service.example/android.asmx/RdFillRelation", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response",response);
                mList = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String name = obj.optString("Name");
                        String id = String.valueOf(obj.optInt("Id"));
                        KeyValue keyValue = new KeyValue(name, id);
                        mList.add(keyValue);
                    }
                    MyProgressBar.hideProgress(activity);
                    if(tag==1)
                    {
                        dialog.show();
                        RecyclerInflater(mList,1);
                    }
                    else if(tag==2)
                    {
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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                // Unlike fillPlan, LoginId here is the saved member id.
                params.put("LoginId", SavedPrefs.getMemberId(context));
                return params;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    private void RecyclerInflater(List<KeyValue> mList, int i) {
        // The view is looked up inside the dialog field, so FillDialog must have set that dialog's
        // content view first.
        RecyclerView mRecyclerView = dialog.findViewById(R.id.recycler_data);
        // The code i goes to the adapter together with the list.
        KeyValueAdapter mAdapter = new KeyValueAdapter(context, mList,i);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Stores the picked id for the field given by code i, closes the list dialog and shows the
     * name. Code 3 writes the plan name into both tv_plan and tv_plan_name. Any other code changes
     * nothing and leaves the dialog open.
     */
    public void SetValue(int i, String id, String name) {
        if(i==1) {
            relationId = id;
            dialog.dismiss();
            tv_relation.setText(name);
        }
        else if(i==2)
        {
            relationNommeId = id;
            dialog.dismiss();
            tv_relation_nominee.setText(name);
        }
        else if(i==3)
        {
            planId = id;
            dialog.dismiss();
            tv_plan.setText(name);
            tv_plan_name.setText(name);
        }
    }

    public void fetchSavingAcBalance() {
        MyProgressBar.showProgress(activity);
        // The member id is sent in the query string as well as in the LoginId header.
        String url = "https://service.example/android.asmx/GetSavingAccountBalance" + "?MemberId=" + SavedPrefs.getMemberId(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Fetch Saving Balance", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Expects an object whose "Table" array holds at least one row. A missing key
                    // or an empty array throws JSONException, so only the progress indicator is
                    // hidden and the balance fields stay unchanged.
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    JSONObject object = jsonArray.getJSONObject(0);
                    // optDouble gives NaN when AccountBalance is missing or not numeric. The shown
                    // text is Java's double form, so 1500 appears as 1500.0.
                    savingBalance = object.optDouble("AccountBalance");
                    String savingNum = object.optString("SavingAccountNo");
                    object.optString("SavingId");
                    saving_bal.setText(String.valueOf(object.optDouble("AccountBalance")));
                    saving_num.setText(savingNum);
                    MyProgressBar.hideProgress(activity);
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
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", SavedPrefs.getMemberId(context));
                return params;
            }
        };
        // Each attempt waits up to 30 seconds, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow runs the back handling. The superclass result is returned for every item
        // either way.
        if (id == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A static nested class, so the fragment manager can recreate it without an outer instance. It
     * reaches the activity through getActivity and the static tag.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog;
            // From API 22, a device-default light dialog theme is passed; older versions use the
            // constructor without a theme.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
                datePickerDialog  = new DatePickerDialog(Objects.requireNonNull(getActivity()),android.R.style.Theme_DeviceDefault_Light_Dialog ,this, year, month, day);  }
            else { datePickerDialog  = new DatePickerDialog(Objects.requireNonNull(getActivity()),this, year, month, day); }

            // The picker opens on today, and its maximum is the moment it was created, so no
            // future date can be picked.
            datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, dayOfMonth);
            // DatePicker months count from 0, so one is added before the strings are built.
            // selectedDate is day/month/year for display and value is year-month-day, both
            // unpadded: day 5 of month index 2 gives 5/3/year and year-3-5.
            month = month + 1;
            String selectedDate = dayOfMonth + "/" + month + "/" + year;
            // The cast requires this fragment to be hosted by CreateDepositActivity.
            // requireNonNull throws if the fragment is no longer attached.
            if (tag == 1) {
                String value = year + "-" + month + "-" + dayOfMonth;
                ((CreateDepositActivity) Objects.requireNonNull(getActivity())).updateDate(selectedDate, 1, value);
            } else if (tag == 2) {
                String value = year + "-" + month + "-" + dayOfMonth;
                ((CreateDepositActivity) Objects.requireNonNull(getActivity())).updateDate(selectedDate, 2, value);
            }
            else if (tag == 3) {
                String value = year + "-" + month + "-" + dayOfMonth;
                ((CreateDepositActivity) Objects.requireNonNull(getActivity())).updateDate(selectedDate, 3, value);
            }

        }
    }
    /**
     * Only in == 2 changes anything. It shows the display date in tv_dob and keeps the
     * year-month-day form in dobDateValue.
     */
    public void updateDate(String date, int in, String value) {
        if (in == 1) {

        } else if (in == 2) {
            tv_dob.setText(date);
            dobDateValue = value;
        }
    }
}
