/*
 * Runs a mobile or DTH recharge, chosen by the int extra "type" (1 or 2); any other value shows a
 * toast and closes the screen. Tapping the operator field opens a dialog listing operators fetched
 * for that type. Picking a row calls setContent, which stores an operator code in finalCode. The
 * recharge button validates the number, amount and finalCode, locks the form and sends one GET to
 * the recharge API; every outcome except an error_code of 200 unlocks the form again.
 */
package com.dornevia.digitalservices.member_activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dornevia.digitalservices.R;
import com.dornevia.digitalservices.helpers.VolleySingleton;
import com.dornevia.digitalservices.pojos.KeyValue;
import com.dornevia.digitalservices.utils.SavedPrefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends AppCompatActivity implements View.OnClickListener {

    TextView back, mOP, OperatorCode, my_cb;
    Toolbar toolbar;

    /**
     * "~" is the sentinel for no operator chosen, and validator rejects it. setContent sets this
     * field first to the list id, then to the looked-up OperatorCode, and Recharge sends it as
     * opid.
     */
    String finalCode = "~";

    RelativeLayout containerLayout;

    /**
     * Replaced by each operator list response; OperatorsAdapter reads this field for both its item
     * count and its rows.
     */
    ArrayList<KeyValue> arrayList;
    /**
     * 1 means mobile and 2 means DTH; it selects the title, the raw resource and the operator list
     * URL.
     */
    int type;

    EditText mMobile, mAmount; Button mRecharge;
    Dialog dialog;

    Context context;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        context = this;

        toolbar = findViewById(R.id.re_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        back = toolbar.findViewById(R.id.re_back);
        mOP = findViewById(R.id.re_select_op);
        mMobile = findViewById(R.id.re_mobile);
        mAmount = findViewById(R.id.re_amount);
        OperatorCode= findViewById(R.id.TxtOperatorCode);
        mRecharge = findViewById(R.id.re_button);
        containerLayout = findViewById(R.id.re_container);
        my_cb = findViewById(R.id.banking_current_balance);

        // Defaults to 0 when the extra is absent, which falls to the else branch below.
        type = getIntent().getIntExtra("type", 0);

        my_cb.setText(SavedPrefs.getCurrentBal(this));

        if(type == 1)
            back.setText(R.string.mobile_recharge);
        else if(type == 2)
            back.setText(R.string.dth_recharge);
        else {
            Toast.makeText(this, "Coming Soon...", Toast.LENGTH_SHORT).show();
            // finish() does not return from onCreate, so the listeners below are still set before
            // the screen closes.
            finish();
        }

        back.setOnClickListener(this);
        mOP.setOnClickListener(this);
        mRecharge.setOnClickListener(this);

    }



    @Override
    public void onClick(View v) {

        // One listener serves all three views, dispatching on the id of the view that was tapped.
        int i = v.getId();
        if (i == R.id.re_back) finish();
        else if (i == R.id.re_select_op) showDialog();
        else if (i == R.id.re_button) getValues();

    }

    /**
     * Builds a new Dialog on every tap and stores it in dialog, which RecyclerInflater and
     * setContent use later. The dialog shows at once, while its list is filled only when the
     * network reply arrives, so it can appear empty at first. An IOException from reading the
     * resource is only logged.
     */
    public void showDialog() {
        dialog = new Dialog(RechargeActivity.this);
        dialog.setContentView(R.layout.custom_dialog);
        try {
            fetchJson();
        } catch (IOException e) {
            e.printStackTrace();
        }
        dialog.show();
    }

    /**
     * Copies the raw resource for the current type into a String in chunks of up to 1024 chars,
     * decoding it as UTF-8, and passes the text to parseJson.
     */
    public void fetchJson() throws IOException {

        InputStream inputStream = null ;
        if (type == 1) {
            inputStream = getResources().openRawResource(R.raw.recharge);
        }

        else if( type == 2) {
            inputStream = getResources().openRawResource(R.raw.dth);
        }

        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        int n;
        while ((n = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, n);
        }
        inputStream.close();

        parseJson(writer.toString());

    }

    /**
     * Requests the operator list for the current type. The reply must be an object whose "Table"
     * array holds rows with an ID and a Name. Each row becomes KeyValue(name, id as text); for
     * example, {"ID":3,"Name":"X"} gives name "X" and id "3", and a missing ID becomes "0" through
     * optInt. Network errors are ignored.
     */
    public void parseJson(String jsonStr) {

        String url = "";

        if (type == 1) {
            url = "https://members.example/android.asmx/FillMobileOperator";
        }

        else if( type == 2) {
            url = "https://members.example/android.asmx/FillDTHOperator";
        }

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                arrayList = new ArrayList<>();
                String value;
                String name;

                Log.d("resonse", response);

                try {

                    JSONObject respons = new JSONObject(response);
                    JSONArray jsonArray = respons.getJSONArray("Table");
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        value  = String.valueOf(jsonObject.optInt("ID"));
                        name = jsonObject.optString("Name");
                        arrayList.add(new KeyValue(name,value));

                    }

                    RecyclerInflater(arrayList);


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        });

        VolleySingleton.getInstance(context).addToRequestQueue(request);



    }

    /**
     * Looks the list up inside the current dialog, so it must run after showDialog has set that
     * dialog's content view.
     */
    public void RecyclerInflater(ArrayList<KeyValue> mList) {

        RecyclerView recyclerView = dialog.findViewById(R.id.dialog_recycler);
        // Adapter to attach to the recycler view
        OperatorsAdapter adapter = new OperatorsAdapter(this, mList);
        // Layout Manager necessary for recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());

        // Set adapter, layout manager and divider on the recycler view
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Called by the adapter when a row is tapped. It closes the dialog, shows the name and sets
     * finalCode to the list id at once, so validator accepts the choice even before the code
     * lookup returns. If that lookup fails or returns no rows, the list id stays in finalCode.
     */
    public void setContent(String name, String id) {
        dialog.dismiss();
        mOP.setText(name);
        finalCode = id;

        String url = "https://members.example/android.asmx/GetOperatorCode?OperatorId="+ finalCode;

        Log.d("resonse", url);

        StringRequest request=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("resonse", response);

                try {
                    JSONObject respons = new JSONObject(response);
                    JSONArray jsonArray = respons.getJSONArray("Table");
                    // With several rows, the last row's code is the one that remains.
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                    OperatorCode.setText(jsonObject.optString("OperatorCode"));
                    // The recharge API knows the operator by this code, not by the list's id
                    finalCode = jsonObject.optString("OperatorCode");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        });

        VolleySingleton.getInstance(context).addToRequestQueue(request);

    }

    /**
     * Recurses through every descendant, not just the container, so the whole form is locked while
     * a recharge request is in flight.
     */
    private static void setViewAndChildrenEnabled(View view, boolean enabled) {

        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int idx = 0; idx < viewGroup.getChildCount(); idx++) {
                setViewAndChildrenEnabled(viewGroup.getChildAt(idx), enabled);
            }
        }

    }

    /**
     * The form is locked and the progress view shown before validation, so a failed check must
     * undo both, as the else branch does.
     */
    private void getValues() {
        findViewById(R.id.re_progress).setVisibility(View.VISIBLE);
        setViewAndChildrenEnabled(containerLayout, false);
        String mobile = mMobile.getText().toString();
        String amount_str = mAmount.getText().toString();
        Double amount;
        try {
            // The parsed value is used only for validation; Recharge is sent the typed text
            // itself. For example, "050" passes as 50.0 but is sent as "050".
            amount = Double.parseDouble(amount_str);
        } catch (NumberFormatException e) {
            amount = 0.0; // empty, or no number (a lone decimal point)
        }
        String opCode = finalCode;
        Date date  = Calendar.getInstance().getTime();
        // Gives day, month, four-digit year, hour, minute and second with no separators, a
        // 14-digit id sent as urid.
        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("ddMMyyyyHHmmss");
        String requestId = dateFormat.format(date);

        if(validator(mobile, amount, opCode)) Recharge(mobile, amount_str, opCode, requestId);
        else {
            findViewById(R.id.re_progress).setVisibility(View.GONE);
            setViewAndChildrenEnabled(containerLayout, true);
        }
    }

    /**
     * Checks in a fixed order and toasts only the first failure: the number's length must be
     * exactly 10 (any characters count), then the amount must be above 0, then an operator must be
     * chosen. For example, a 9-character number with amount 0 reports only the number.
     */
    private boolean validator(String mobile, Double amount, String opCode) {

        boolean b = false;

        if (mobile.length() == 10) {
            if (amount > 0) {
                if (!opCode.equals("~")) b = true;
                else Toast.makeText(this, "Select an operator", Toast.LENGTH_SHORT).show();
            }
            else Toast.makeText(RechargeActivity.this, "Enter a Valid Amount", Toast.LENGTH_SHORT).show();
        }
        else Toast.makeText(RechargeActivity.this, "Enter a Valid Operator Number", Toast.LENGTH_SHORT).show();

        return b;
    }


    /**
     * Sends the recharge as one GET with every value in the query string. The reply's "data"
     * object supplies resText, which is always toasted, and error_code. Only 200 finishes the
     * activity; any other code, an unparseable body or a network error hides the progress view and
     * unlocks the form for another try.
     */
    public void Recharge(final String mobile, final String amount, final String opCode, final String requestId) {

        String url = "https://api.rechapi.com/recharge.php?"+
                            "format=json"+
                                  "&token=YOUR_RECHAPI_TOKEN"+
                                  "&mobile="+mobile+
                                  "&amount="+amount+
                                  "&opid="+opCode+
                                  "&urid="+requestId+
                                  "&opvalue1=0"+
                                  "&opvalue2=0";

        StringRequest request =new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject respons = new JSONObject(response);
                    JSONObject jsonObject = respons.getJSONObject("data");
                    String resText = jsonObject.optString("resText");
                    Toast.makeText(RechargeActivity.this, resText, Toast.LENGTH_SHORT).show();
                    int errorCode = jsonObject.optInt("error_code");
                    if (errorCode == 200) finish();
                    else {
                        findViewById(R.id.re_progress).setVisibility(View.GONE);
                        setViewAndChildrenEnabled(containerLayout, true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    findViewById(R.id.re_progress).setVisibility(View.GONE);
                    setViewAndChildrenEnabled(containerLayout, true);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                findViewById(R.id.re_progress).setVisibility(View.GONE);
                setViewAndChildrenEnabled(containerLayout, true);
            }
        });

        VolleySingleton.getInstance(RechargeActivity.this).addToRequestQueue(request);

    }








    /**
     * Count and rows both come from the activity's arrayList field, and a tapped row is sent back
     * through setContent.
     */
    private class OperatorsAdapter extends RecyclerView.Adapter<OperatorsAdapter.OperatorsVH> {

        Context context;
        ArrayList<KeyValue> List;

        public OperatorsAdapter(Context c, ArrayList<KeyValue> list) {
            context = c;
            List = arrayList;
        }



        class OperatorsVH extends RecyclerView.ViewHolder {

            TextView textView;

            OperatorsVH(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.dialog_text);

            }
        }

        @NonNull
        @Override
        public OperatorsAdapter.OperatorsVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The row is inflated without being attached to the parent, because RecyclerView adds
            // it itself.
            return new OperatorsVH(LayoutInflater.from(context).inflate(R.layout.dilaog_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull OperatorsAdapter.OperatorsVH holder, int position) {

            String code = arrayList.get(position).getId();
            String name = arrayList.get(position).getName();
            Log.d("get Code", code + " - " + name);

            holder.textView.setText(name);
            // The cast holds because RecyclerInflater passes this activity as the context; name
            // and code are captured for the click.
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((RechargeActivity)context).setContent(name, code);

                }
            });

        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }
    }


}
