/*
 * Shows the result of a finished transaction from the JSON in the "data" extra, stores that raw
 * string in SavedPrefs, reports the transaction to a remote report endpoint with a Volley GET
 * request, and can send an HTML table of the details to Print. onCreate fills the text views from
 * top-level JSON fields and builds the report call from fields under details.data plus intent
 * extras. printReceipt parses the same extra again. The report reply decides what happens next:
 * only a "200" status hides the loader and makes relativeLayout visible.
 */
package com.dornevia.digitalservices.aeps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.agrawalsuneet.dotsloader.loaders.LightsLoader;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dornevia.digitalservices.R;
import com.dornevia.digitalservices.constant.AlertModel;
import com.dornevia.digitalservices.constant.Print;
import com.dornevia.digitalservices.helpers.VolleySingleton;
import com.dornevia.digitalservices.utils.SavedPrefs;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AepsSubmitReportActivity extends AppCompatActivity {
    Context context;
    Activity activity;
    Toolbar toolbar;
    /**
     * onCreate's error path and the report listeners share this one instance to show messages.
     */
    AlertModel alertModel = new AlertModel();
    TextView transactionIdText, bankTransactionIdText, transactionTypeText, bankNameText, transactionAmountText, balanceText, status, title;
    LightsLoader lightsLoader;
    RelativeLayout relativeLayout;
    /**
     * Holds the URL last built by aepsReportSubmit and stays null if URI parsing fails.
     */
    URI uri = null;
    Button print;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps_submit_report);
        context = this;
        activity = this;
        toolbar = findViewById(R.id.aeps_device_setting_toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        title = findViewById(R.id.title);
        transactionIdText = findViewById(R.id.ti);
        bankTransactionIdText = findViewById(R.id.bti);
        transactionTypeText = findViewById(R.id.tt);
        bankNameText = findViewById(R.id.bn);
        transactionAmountText = findViewById(R.id.wa);
        balanceText = findViewById(R.id.ab);
        status = findViewById(R.id.status);

        lightsLoader = findViewById(R.id.lightsloader);
        relativeLayout = findViewById(R.id.relative);
        print = findViewById(R.id.print);
        // Stored before parsing, so the raw string is saved even if it is not valid JSON.
        SavedPrefs.setFpsTransactionData(this, getIntent().getStringExtra("data"));


        String jsonResponse = getIntent().getStringExtra("data");
        lightsLoader.setVisibility(View.GONE);

        Log.d("Data Balance String", jsonResponse);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonResponse);
            Log.d("Data of Balance Enquiry", jsonObject.toString());

            // These top-level fields use optString, so a missing key shows as an empty string
            // instead of failing.
            title.setText(getIntent().getStringExtra("type"));
            transactionIdText.setText(jsonObject.optString("TransactionId"));
            bankTransactionIdText.setText(jsonObject.optString("banktrid"));
            transactionTypeText.setText(getIntent().getStringExtra("type"));
            bankNameText.setText(getIntent().getStringExtra("bankname"));
            transactionAmountText.setText(jsonObject.optString("transactionAmount"));
            balanceText.setText("Rs. " + jsonObject.optString("balanceAmount"));
            status.setText(jsonObject.optString("transactionStatus"));

            // The details.data values use getJSONObject and getString, so any missing key throws
            // JSONException, which skips the report call and shows the generic alert while the
            // views set above keep their text. The arguments follow aepsReportSubmit's parameter
            // order: bankRRN becomes bankTransactionId, merchantTxnId becomes
            // fingerPrintTransactionId, the "iino" extra becomes accountNumber, and
            // fpTransactionId becomes fptxt.
            aepsReportSubmit("9999900000", "0000", getIntent().getStringExtra("bankname"), jsonObject.getJSONObject("details").getJSONObject("data").getString("bankRRN"), getIntent().getStringExtra("tt"), jsonObject.optString("balanceAmount"), jsonObject.getJSONObject("details").getJSONObject("data").getString("merchantTxnId"), getIntent().getStringExtra("iino"), jsonObject.optString("transactionAmount"), jsonObject.optString("transactionStatus"), getIntent().getStringExtra("aadhar"), jsonObject.getJSONObject("details").getJSONObject("data").getString("fpTransactionId"), getIntent().getStringExtra("device"));

        } catch (JSONException e) {
            e.printStackTrace();
            alertModel.show(this, "Something went wrong from our side");
        }

        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printReceipt();
            }
        });



    }

    /**
     * Builds table rows from the "data" extra again. Unlike the screen, amount, balance and status
     * come from details.data here, and a missing key there only logs and opens nothing.
     */
    public void printReceipt(){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(getIntent().getStringExtra("data"));
            Intent intent = new Intent(AepsSubmitReportActivity.this, Print.class);
            intent.putExtra("data","<tr><td>Agent Id</td><td>"+"9999900000"+"</td></tr>"+
                    "<tr><td>Transaction Id </td><td>"+jsonObject.getJSONObject("details").getJSONObject("data").getString("fpTransactionId")+"</td></tr>"+
                    "<tr><td>Bank Transaction id </td><td>"+jsonObject.getJSONObject("details").getJSONObject("data").getString("merchantTxnId")+"</td></tr>"+
                    "<tr><td>Mobile Number</td><td>"+getIntent().getStringExtra("mobile")+"</td></tr>"+
                    "<tr><td>Aadhar Number </td><td>"+getIntent().getStringExtra("aadhar")+"</td></tr>"+
                    "<tr><td>Bank Name </td><td>"+getIntent().getStringExtra("bankname")+"</td></tr>"+
                    "<tr><td>Transaction Type </td><td>"+getIntent().getStringExtra("type")+"</td></tr>"+
                    "<tr><td>Transaction Amount </td><td>&#8377; "+jsonObject.getJSONObject("details").getJSONObject("data").getString("transactionAmount")+"</td></tr>"+
                    "<tr><td>Balance Amount </td><td>&#8377; "+jsonObject.getJSONObject("details").getJSONObject("data").getString("balanceAmount")+"</td></tr>"+
                    "<tr><td>Status </td><td>"+jsonObject.getJSONObject("details").getJSONObject("data").getString("transactionStatus")+"</td></tr>");
            // The Print title reuses the "type" extra, the same text shown as this screen's title.
            intent.putExtra("title", getIntent().getStringExtra("type"));
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Each value goes through Uri.encode before concatenation, so spaces, & and = inside a value
     * cannot split the query; for example, a bank name of "A & B" becomes "A%20%26%20B".
     */
    public void aepsReportSubmit(String agentId, String agentPin, String bankName, String bankTransactionId, String transactionType, String balanceAmount, String fingerPrintTransactionId, String accountNumber, String transactionAmount, String transactionStatus, String customerAdhar, String fptxt, String deviceName) {
        String url = "https://reports.example/android.asmx/api/AepsGenerateReport.aspx?memberid=" + Uri.encode(agentId) + "&pin=" + Uri.encode(agentPin) + "&bankname=" + Uri.encode(bankName) + "&bankid=" + Uri.encode(bankTransactionId) + "&TransactionType=" + Uri.encode(transactionType) + "&balanceamt=" + Uri.encode(balanceAmount) + "&MerchantTxnID=" + Uri.encode(fingerPrintTransactionId) + "&auno=" + Uri.encode(accountNumber) + "&TxnAmount=" + Uri.encode(transactionAmount) + "&TxnStatus=" + Uri.encode(transactionStatus) + "&Aadhar=" + Uri.encode(customerAdhar) + "&fptxnID=" + Uri.encode(fptxt) + "&devicename=" + Uri.encode(deviceName);
        try {
            // Building a URI checks the syntax; if it fails, the exception is logged and uri
            // remains null.
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // The query carries the PIN and Aadhaar number, so only host and path are logged
        Log.d("url_response", uri == null ? "null" : uri.getHost() + uri.getPath());
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, String.valueOf(uri),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("response=", response);


                        try {
                            // The reply must be a JSON array. Only the first object's statuscode
                            // and Message are read, and a non-array or empty array throws into the
                            // generic alert.
                            JSONArray array = new JSONArray(response);
                            String statusCode = array.getJSONObject(0).getString("statuscode");

                            // statuscode is read as a string and compared with "200", not parsed
                            // as a number.
                            if (statusCode.equals("200")) {
                                alertModel.show(AepsSubmitReportActivity.this, array.getJSONObject(0).getString("Message"));
                                lightsLoader.setVisibility(View.GONE);
                                relativeLayout.setVisibility(View.VISIBLE);

                            } else {
                                // A non-200 reply shows the server's message but leaves the loader
                                // and layout visibility unchanged.
                                alertModel.show(AepsSubmitReportActivity.this, array.getJSONObject(0).getString("Message"));

                            }
                        } catch (
                                JSONException e) {

                            alertModel.show(AepsSubmitReportActivity.this, "Something went wrong from our side");
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error_log", "onErrorResponse: " + error);
                // A network failure shows only a short toast; no dialog is shown and nothing
                // changes on screen.
                Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();


            }
        });
        // A 12000 ms timeout with zero retries sends the GET once, so the backoff multiplier never
        // takes effect.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(12000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared request queue from VolleySingleton instead of a queue created by
        // this activity.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
