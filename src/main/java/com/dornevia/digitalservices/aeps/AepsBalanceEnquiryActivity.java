/*
 * Collects a mobile number, Aadhaar number and bank for a balance enquiry, validates them, then
 * asks an external fingerprint capture service for a PID block through startActivityForResult.
 * onActivityResult parses the returned PID XML, merges its attributes with the form values and
 * member data from SavedPrefs into one JSON body, and posts it with Volley. A successful reply
 * opens AepsSubmitReportActivity with the reply object, while other replies and failures typically
 * leave the user here with the button re-enabled. The bank picker, started by showBankList with
 * request code 100, fills the bank name and iinno fields that the later request reads.
 */
package com.dornevia.digitalservices.aeps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.dornevia.digitalservices.R;
import com.dornevia.digitalservices.constants.API_URLs;
import com.dornevia.digitalservices.helpers.VolleySingleton;
import com.dornevia.digitalservices.constant.AlertModel;
import com.dornevia.digitalservices.constant.BankDetails;
import com.dornevia.digitalservices.constant.VerhoeffAlgorithm;
import com.dornevia.digitalservices.utils.SavedPrefs;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AepsBalanceEnquiryActivity extends AppCompatActivity {
    Context context;
    Activity activity;
    Toolbar toolbar;
    /**
     * Device name that checkFPSDevices compares with "mantra" and "morpho" to decide how the
     * capture intent is built; getDataFromActivity replaces this default with the "device" extra.
     */
    String fps = "mantra";
    EditText bank,mobile,aadhar;
    /**
     * Bank identification number from the bank picker; it stays empty until a bank is chosen there
     * and is sent as nationalBankIdentificationNumber.
     */
    String iinno = "";
    Button proceed_btn;
    /**
     * Aadhaar and mobile values are copied from the form when the user proceeds, so the request
     * built after capture uses the values that passed validation even if the fields are edited
     * meanwhile.
     */
    String maadhar;
    String mnumber;
    /**
     * Bank name from the picker, sent as BankName and passed on to the report screen.
     */
    String mbank = "";
    /**
     * Returns true only when the input is exactly twelve digits and validateVerhoeff also accepts
     * it; for example "1234 5678 9012" fails the regex because of the spaces, and the checksum is
     * never consulted.
     */
    public static boolean validateAadharNumber(String aadharNumber)
    {
//Regex to check for a valid 12 digit number
        Pattern aadharPattern = Pattern.compile("\\d{12}");
        // matches() requires the whole string to match, so a thirteen-digit input such as
        // "1234567890123" is rejected too.
        boolean isValidAadhar = aadharPattern.matcher(aadharNumber).matches();
        if(isValidAadhar)
        {
            isValidAadhar = VerhoeffAlgorithm.validateVerhoeff(aadharNumber);
        }
        return isValidAadhar;
    }
    /**
     * Set from the "type" extra in getDataFromActivity.
     */
    String type = "be";

    /**
     * The extras are read before initViews, so fps and type are set before any click handler can
     * run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps_balance_enquiry);
        context = AepsBalanceEnquiryActivity.this;
        activity = AepsBalanceEnquiryActivity.this;

        toolbar = findViewById(R.id.aeps_balance_enquiry_toolbar);
        setSupportActionBar(toolbar);
        // Throws if the theme supplies no support action bar, rather than skipping the up arrow.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        getDataFromActivity();
        initViews();
    }

    /**
     * getStringExtra gives null for an absent extra, and that null then replaces the field
     * default.
     */
    private void getDataFromActivity() {
        type = getIntent().getStringExtra("type");
        fps = getIntent().getStringExtra("device");
    }

    public void initViews() {
        bank = findViewById(R.id.bank);
        mobile = findViewById(R.id.mobile);
        aadhar = findViewById(R.id.aadhar);
        proceed_btn = findViewById(R.id.proceed_btn);
    }

    /**
     * Click handler for the proceed button. The checks run in order and only the first failing one
     * is reported; only when all pass does it lock the button, copy the inputs and start
     * fingerprint capture.
     */
    public void proceedTransaction(View view) {

        // Only the length is checked here: "98765" is rejected, while any text of ten or more
        // characters passes.
        if (mobile.getText().toString().length() < 10) {
            Snackbar.make(view, "Please Enter Valid Mobile Number", Snackbar.LENGTH_SHORT).show();
        } else if (!validateAadharNumber(aadhar.getText().toString()) || aadhar.getText().toString().length() < 12) {
            Snackbar.make(view, "Please Enter Valid Aadhar Number", Snackbar.LENGTH_SHORT).show();
        } else if (bank.getText().toString().equals("") || bank.getText().toString() == null) {
            Snackbar.make(view, "Select Your Bank", Snackbar.LENGTH_SHORT).show();
        } else {
            // Disabling the button blocks a second capture or request while one is in progress;
            // the result handler and network callbacks re-enable it when an attempt ends.
            proceed_btn.setText("Please Wait....");
            proceed_btn.setEnabled(false);
            maadhar = aadhar.getText().toString();
            mnumber = mobile.getText().toString();
            checkFPSDevices(fps);
        }
    }

    /**
     * Builds an RD service capture intent carrying the PID options XML from API_URLs.inputxml and
     * waits for the result under request code 1. The "morpho" branch targets the com.scl.rdservice
     * package explicitly, while the "mantra" branch leaves the action open to any app that handles
     * it.
     */
    public void checkFPSDevices(String devicename) {
        if(devicename.equals("mantra")){
            Intent intent = new Intent();
            intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
            intent.putExtra("PID_OPTIONS", API_URLs.inputxml);
            startActivityForResult(intent, 1);
        }else if(devicename.equals("morpho")){
            Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
            intent.setPackage("com.scl.rdservice");
            intent.putExtra("PID_OPTIONS", API_URLs.inputxml);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Handles two results: request code 1 carries the fingerprint capture and request code 100 the
     * bank picker's choice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // The capture service may return no intent, e.g. when cancelled
            Bundle bundle = data != null ? data.getExtras() : null;
            if (bundle != null) {
                // PID_DATA is the XML text from the capture service, parsed below with the DOM
                // parser.
                final String PID_DATA = bundle.getString("PID_DATA");
                proceed_btn.setText("Capture Success..Transaction Processing..");
                proceed_btn.setEnabled(false);
                try {
                    Document pidDoc = null;
                    DocumentBuilderFactory dbFactory;
                    DocumentBuilder dBuilder;
                    try {
                        dbFactory = DocumentBuilderFactory.newInstance();
                        dBuilder = dbFactory.newDocumentBuilder();
                        pidDoc = dBuilder.parse(new InputSource(new StringReader(PID_DATA)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                    // Each lookup collects every element with that tag anywhere in the document;
                    // only the first of each is used below.
                    NodeList resp = pidDoc.getElementsByTagName("Resp");
                    NodeList DeviceDetails = pidDoc.getElementsByTagName("DeviceInfo");
                    NodeList addInfo = pidDoc.getElementsByTagName("Param");
                    NodeList skeyDetails = pidDoc.getElementsByTagName("Skey");
                    NodeList hmacPart = pidDoc.getElementsByTagName("Hmac");
                    NodeList PidData = pidDoc.getElementsByTagName("Data");
                    // The request is built only when the document contains a Resp element.
                    if (resp.getLength() > 0) {
                        Element response = (Element) resp.item(0);
                        Element deviceInfo = (Element) DeviceDetails.item(0);
                        Element addinfo = (Element) addInfo.item(0);
                        Element skey = (Element) skeyDetails.item(0);
                        Element hmac = (Element) hmacPart.item(0);
                        Element pids = (Element) PidData.item(0);

                        try {
                            // Maps capture data to the backend's field names: Resp supplies the
                            // counts, types and quality values, DeviceInfo the device identity,
                            // the first Param element deviceSRNO, and Skey, Hmac and Data the
                            // session key, hmac and PID text.
                            JSONObject submitData = new JSONObject();
                            submitData.put("MemberId", SavedPrefs.getMemberId(context));
                            submitData.put("errInfo", "Success");
                            submitData.put("errCode", response.getAttribute("errCode"));
                            submitData.put("fCount", response.getAttribute("fCount"));
                            submitData.put("fType", response.getAttribute("fType"));
                            submitData.put("iCount", response.getAttribute("iCount"));
                            // iType and pType are fixed rather than read from Resp, iType as the
                            // string "0" and pType as the number 0.
                            submitData.put("iType", "0");
                            submitData.put("pCount", response.getAttribute("pCount"));
                            submitData.put("pType", 0);
                            submitData.put("nmPoints", response.getAttribute("nmPoints"));
                            submitData.put("qScore", response.getAttribute("qScore"));
                            submitData.put("dpID", deviceInfo.getAttribute("dpId"));
                            submitData.put("rdsID", deviceInfo.getAttribute("rdsId"));
                            submitData.put("rdsVer", deviceInfo.getAttribute("rdsVer"));
                            submitData.put("dc", deviceInfo.getAttribute("dc"));
                            submitData.put("mi", deviceInfo.getAttribute("mi"));
                            submitData.put("mc", deviceInfo.getAttribute("mc"));
                            submitData.put("deviceSRNO", addinfo.getAttribute("value"));
                            submitData.put("ci", skey.getAttribute("ci"));
                            // Removing all whitespace joins text that the XML may wrap across
                            // lines, so a value spread over several lines is sent as one unbroken
                            // string.
                            submitData.put("sessionKey", skey.getTextContent().replaceAll("\\s", ""));
                            submitData.put("hmac", hmac.getTextContent().replaceAll("\\s", ""));
                            submitData.put("PidDatatype", pids.getAttribute("type"));
                            submitData.put("Piddata", pids.getTextContent().replaceAll("\\s", ""));

                            submitData.put("aadhaarNumber",maadhar );
                            submitData.put("nationalBankIdentificationNumber", iinno);
                            submitData.put("mobileNumber", mnumber);
                            submitData.put("transactionType", "BE");
                            // Two separate random UUIDs, so the merchant and device transaction
                            // ids differ from each other and change on every attempt.
                            submitData.put("merchantTransactionId", UUID.randomUUID().toString());
                            submitData.put("deviceTransactionId",UUID.randomUUID().toString());
                            submitData.put("merchantUserName", SavedPrefs.getMemberCode(context));
                            submitData.put("merchantPin",SavedPrefs.getMemberPhone(context));
                            // transactionAmount and balanceAmount are always zero for this BE
                            // request.
                            submitData.put("transactionAmount",0);
                            submitData.put("balanceAmount", 0);
                            // Fixed coordinates, not read from the device's location.
                            submitData.put("latitude", 26.92207);
                            submitData.put("longitude", 75.778885);
                            submitData.put("BankName", mbank);
                            // The body is serialised once here and captured by getBody, so later
                            // changes to submitData would not reach the request.
                            final String mRequestBody = submitData.toString();
                            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.service.example/api/Masters/Save_as_enq1?", new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.d("LOG_VOLLEY", response);
                                    String res = response.trim();
                                    res = res.substring(1, res.length()-1).replace("\\","");
                                    try {
                                        // The reply must be a JSON object whose Table1 array has
                                        // at least one element; otherwise a JSONException sends
                                        // control to the catch below.
                                        JSONObject ao = new JSONObject(response);
                                        JSONArray jsonArray = ao.getJSONArray("Table1");
                                        JSONObject obj = jsonArray.getJSONObject(0);
                                        // Either MessageType "1" or Code "200" counts as success;
                                        // for example {"MessageType":"0","Code":"200"} still opens
                                        // the report screen.
                                        if (obj.getString("MessageType").equals("1") || obj.getString("Code").equals("200")) {
                                            proceed_btn.setText("PROCEED NOW");
                                            proceed_btn.setEnabled(true);
                                            // The report screen receives the form values, device
                                            // name, bank details and the whole first Table1 object
                                            // as a string under "data".
                                            Intent intent = new Intent(AepsBalanceEnquiryActivity.this,AepsSubmitReportActivity.class);
                                            intent.putExtra("type","Balance Enquiry");
                                            intent.putExtra("tt","BE");
                                            intent.putExtra("mobile",mnumber);
                                            intent.putExtra("aadhar",maadhar);
                                            intent.putExtra("bankname", mbank);
                                            intent.putExtra("device", fps);
                                            intent.putExtra("iino",iinno);
                                            intent.putExtra("data", String.valueOf(obj));
                                            startActivity(intent);
                                        } else {
                                            proceed_btn.setText("PROCEED NOW");
                                            proceed_btn.setEnabled(true);
                                            AlertModel alertModel = new AlertModel();
                                            alertModel.show(AepsBalanceEnquiryActivity.this,obj.getString("Message"));
                                            Toast.makeText(AepsBalanceEnquiryActivity.this, "" + obj.getString("Message"), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        proceed_btn.setText("PROCEED NOW");
                                        proceed_btn.setEnabled(true);
                                    }

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.e("LOG_VOLLEY", error.toString());
                                    proceed_btn.setText("PROCEED NOW");
                                    proceed_btn.setEnabled(true);
                                }
                            }) {
                                // Declares a JSON body in UTF-8, which matches the encoding used
                                // in getBody.
                                @Override
                                public String getBodyContentType() {
                                    return "application/json; charset=utf-8";
                                }
                                // Encodes the JSON text as UTF-8 bytes; every Java platform
                                // supports UTF-8, so the catch branch is not expected to run.
                                @Override
                                public byte[] getBody() throws AuthFailureError {
                                    try {
                                        return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                                    } catch (UnsupportedEncodingException uee) {
                                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                                        return null;
                                    }
                                }
                                // Decodes the body with the charset from the Content-Type header,
                                // which HttpHeaderParser takes as ISO-8859-1 when none is given,
                                // and keeps the cache headers for the queue.
                                @Override
                                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                                    try {
                                        String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                                        return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                                    } catch (UnsupportedEncodingException e) {
                                        return Response.error(new ParseError(e));
                                    }
                                }
                            };
                            // Sets an initial timeout of 0 ms together with Volley's default retry
                            // count and backoff multiplier.
                            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            // Adds the request to the shared queue from VolleySingleton; the
                            // listeners above run when it completes.
                            VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
                        }catch (Exception err){
                            err.printStackTrace();
                            proceed_btn.setText("PROCEED NOW");
                            proceed_btn.setEnabled(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    proceed_btn.setText("PROCEED NOW");
                    proceed_btn.setEnabled(true);
                }
            } else {
                proceed_btn.setText("PROCEED NOW");
                proceed_btn.setEnabled(true);
            }
        } else if(requestCode == 100){
            // Only RESULT_OK updates the bank name, iinno and mbank, so a cancelled picker keeps
            // the previous choice.
            if(resultCode == RESULT_OK){
                String bankname = data.getStringExtra("bn");
                bank.setText(bankname);
                iinno = data.getStringExtra("iinno");
                mbank = bankname;
            }
        }
    }

    /**
     * Opens the BankDetails picker under request code 100; onActivityResult handles its result.
     */
    public void showBankList(View view) {
        Intent i = new Intent(AepsBalanceEnquiryActivity.this, BankDetails.class);
        startActivityForResult(i,100);
    }
}
