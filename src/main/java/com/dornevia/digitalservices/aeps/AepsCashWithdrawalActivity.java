/*
 * Collects a cash withdrawal request, captures a fingerprint through an external RD service app,
 * and posts the captured PID data with the form values to a backend. The user picks a bank through
 * showBankList, which returns the bank name and IIN to onActivityResult under request code 100.
 * proceedTransaction validates the form, copies the inputs into fields and calls checkFPSDevices,
 * which starts the capture under request code 1. onActivityResult then parses the returned PID
 * XML, builds a JSON body and queues a Volley POST. The response either opens
 * AepsSubmitReportActivity or shows the server message. The proceed button doubles as a busy
 * indicator: it is disabled while capture or the request is pending and re-enabled on the failure
 * and response paths handled below.
 */
package com.dornevia.digitalservices.aeps;

import android.annotation.SuppressLint;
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

public class AepsCashWithdrawalActivity extends AppCompatActivity {

    /**
     * Both context and activity point at this activity once onCreate runs; the Volley callbacks
     * use context to start activities and show messages.
     */
    Context context;
    Activity activity;
    /**
     * Fingerprint device choice. The default is replaced in getDataFromActivity by the "device"
     * extra, and checkFPSDevices acts only on "mantra" or "morpho".
     */
    String fps = "mantra";
    Button proceed_btn;
    Toolbar toolbar;
    /**
     * iinno and mbank stay empty until the bank picker returns under request code 100; both go
     * into the request body and the report intent.
     */
    String type = "cw",iinno="",mbank="";
    EditText bank,mobile,aadhar,amount;
    /**
     * Copies of the form taken when validation passes, so the request built after the capture
     * returns uses the values the user submitted.
     */
    String maadhar,mnumber,tamount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps_cash_withdrawal);
        context = this;
        activity = this;

        toolbar = findViewById(R.id.aeps_cash_withdrawal_toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        getDataFromActivity();
        initViews();
    }

    private void getDataFromActivity() {
        // Both extras overwrite the field defaults, so if the launching intent lacks "device", fps
        // becomes null.
        type = getIntent().getStringExtra("type");
        fps = getIntent().getStringExtra("device");

    }

    public void initViews() {
        bank = findViewById(R.id.bank);
        mobile = findViewById(R.id.mobile);
        aadhar = findViewById(R.id.aadhar);
        amount = findViewById(R.id.amount);
        proceed_btn = findViewById(R.id.proceed_btn);

    }

    /**
     * Returns true only for exactly twelve ASCII digits that also pass
     * VerhoeffAlgorithm.validateVerhoeff. The checksum is skipped when the format fails, so an
     * 11-digit input returns false at once.
     */
    public static boolean validateAadharNumber(String aadharNumber){
        //Validate Aadhar Number Format

        Pattern aadharPattern = Pattern.compile("\\d{12}");
        boolean isValidAadhar = aadharPattern.matcher(aadharNumber).matches();
        if(isValidAadhar){
            isValidAadhar = VerhoeffAlgorithm.validateVerhoeff(aadharNumber);
        }
        return isValidAadhar;
    }


    /**
     * Checks the form in a fixed order: mobile, amount present, amount at least 50, Aadhaar, bank.
     * A Snackbar anchored on the given view reports only the first failure. When every check
     * passes, it locks the button, copies the inputs and starts fingerprint capture.
     */
    public void proceedTransaction(View view) {

        String nmobile = mobile.getText().toString();
        // Only a lower bound is checked, so any input of ten or more characters passes this step.
        if (nmobile.length() < 10) {
           Snackbar.make(view,"Please Enter Valid Mobile Number",Snackbar.LENGTH_SHORT).show();
        } else if (amount.getText().toString().equals(null) || amount.getText().toString().isEmpty()) {
           Snackbar.make(view,"Please Enter Amount",Snackbar.LENGTH_SHORT).show();
        } else if (Integer.parseInt(amount.getText().toString()) < 50) {
           Snackbar.make(view,"Amount should be Rs.50 or more",Snackbar.LENGTH_SHORT).show();
        } else if (!validateAadharNumber(aadhar.getText().toString()) || !(aadhar.getText().toString().length() >= 12)) {
           Snackbar.make(view,"Please Enter Valid Aadhar Number",Snackbar.LENGTH_SHORT).show();
        }  else if (bank.getText().toString().equals("") || bank.getText().toString() == null) {
           Snackbar.make(view,"Select Your Bank",Snackbar.LENGTH_SHORT).show();
        }
        else{

            // The button stays disabled until a capture or network path below resets it, which
            // blocks a second submission in the meantime.
            proceed_btn.setText("Please Wait..");
            proceed_btn.setEnabled(false);

            maadhar = aadhar.getText().toString();
            mnumber = mobile.getText().toString();
            tamount = amount.getText().toString();

            checkFPSDevices(fps);
        }

    }

    /**
     * Starts the RD capture under request code 1, passing the PID options from API_URLs.inputxml.
     * For "mantra" the intent is resolved by its action alone; for "morpho" it is pinned to one
     * package. Any other value starts nothing, so the button keeps its waiting text and stays
     * disabled.
     */
    public void checkFPSDevices(final String fps) {
        if (fps.equals("mantra")) {
            Intent intent = new Intent();
            intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
            intent.putExtra("PID_OPTIONS", API_URLs.inputxml);
            startActivityForResult(intent, 1);
        } else if (fps.equals("morpho")) {
            Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
            intent.setPackage("com.scl.rdservice");
            intent.putExtra("PID_OPTIONS", API_URLs.inputxml);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the fingerprint capture and 100 is the bank picker. The capture branch
        // does not look at resultCode and relies only on whether extras came back.
        if (requestCode == 1) {
            // The capture service may return without a result intent
            Bundle bundle = data != null ? data.getExtras() : null;
            if(bundle != null){
                // PID_DATA holds the device's XML reply; each element below is read from its first
                // occurrence only.
                String result = bundle.getString("PID_DATA");
                proceed_btn.setText("Capture Success ... Transaction Processing.");
                proceed_btn.setEnabled(false);

                try {
                    Document doc = null;
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        // If parsing fails, the exception is only printed and doc stays null. The
                        // next lookup then throws, and the outer catch restores the button.
                        doc = db.parse(new InputSource(new StringReader(result)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }

                    NodeList nl = doc.getElementsByTagName("Resp");
                    NodeList nlDeviceInfo = doc.getElementsByTagName("DeviceInfo");
                    NodeList nlPi = doc.getElementsByTagName("Param");
                    NodeList nlskey = doc.getElementsByTagName("Skey");
                    NodeList nlhmac = doc.getElementsByTagName("Hmac");
                    NodeList nlData = doc.getElementsByTagName("Data");

                    // Only the presence of Resp is checked. When Resp is absent, nothing is sent
                    // and the button keeps its capture-success text. A missing DeviceInfo, Param,
                    // Skey, Hmac or Data element gives a null element, and the inner catch then
                    // restores the button.
                    if (nl.getLength() > 0) {
                        Element e = (Element) nl.item(0);
                        Element dinfo = (Element) nlDeviceInfo.item(0);
                        Element ePi = (Element) nlPi.item(0);
                        Element eskey = (Element) nlskey.item(0);
                        Element ehmac = (Element) nlhmac.item(0);
                        Element eData = (Element) nlData.item(0);

                        try {
                            // The body mixes Resp attributes, device info, session key, HMAC and
                            // PID block with the copied form values and saved member details.
                            // iType and pType are fixed values rather than read from the XML.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("MemberId", SavedPrefs.getMemberId(context));
                            jsonObject.put("errInfo", "Success");
                            jsonObject.put("errCode", e.getAttribute("errCode"));
                            jsonObject.put("fCount", e.getAttribute("fCount"));
                            jsonObject.put("fType", e.getAttribute("fType"));
                            jsonObject.put("iCount", e.getAttribute("iCount"));
                            jsonObject.put("iType", "0");
                            jsonObject.put("pCount", e.getAttribute("pCount"));
                            jsonObject.put("pType", 0);
                            jsonObject.put("nmPoints", e.getAttribute("nmPoints"));
                            jsonObject.put("qScore", e.getAttribute("qScore"));
                            jsonObject.put("dpID", dinfo.getAttribute("dpId"));
                            jsonObject.put("rdsID", dinfo.getAttribute("rdsId"));
                            jsonObject.put("rdsVer", dinfo.getAttribute("rdsVer"));
                            jsonObject.put("dc", dinfo.getAttribute("dc"));
                            jsonObject.put("mi", dinfo.getAttribute("mi"));
                            jsonObject.put("mc", dinfo.getAttribute("mc"));
                            jsonObject.put("deviceSRNO", ePi.getAttribute("value"));
                            jsonObject.put("ci", eskey.getAttribute("ci"));
                            // Every whitespace character, including line breaks inside the element
                            // text, is stripped from the session key, HMAC and PID data before
                            // sending.
                            jsonObject.put("sessionKey", eskey.getTextContent().replaceAll("\\s", ""));
                            jsonObject.put("hmac", ehmac.getTextContent().replaceAll("\\s", ""));
                            jsonObject.put("PidDatatype", eData.getAttribute("type"));
                            jsonObject.put("Piddata", eData.getTextContent().replaceAll("\\s", ""));
                            jsonObject.put("aadhaarNumber", maadhar);
                            jsonObject.put("nationalBankIdentificationNumber", iinno);
                            jsonObject.put("mobileNumber", mnumber);
                            jsonObject.put("transactionType", "CW");
                            // The two ids come from two separate random UUIDs, so the merchant and
                            // device transaction ids differ from each other and on every
                            // submission.
                            jsonObject.put("merchantTransactionId", UUID.randomUUID().toString());
                            jsonObject.put("deviceTransactionId", UUID.randomUUID().toString());
                            jsonObject.put("merchantUserName", SavedPrefs.getMemberCode(context));
                            jsonObject.put("merchantPin", SavedPrefs.getMemberPhone(context));
                            jsonObject.put("transactionAmount", tamount);
                            jsonObject.put("balanceAmount", 0);
                            jsonObject.put("latitude", 26.922070);
                            jsonObject.put("longitude", 75.778885);
                            jsonObject.put("BankName",mbank);

                            final String mRequestBody = jsonObject.toString();

                            // POSTs the JSON body. Volley delivers both listeners on the main
                            // thread, so they update the button directly.
                            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.service.example/api/Masters/Save_as_enq1?", new Response.Listener<String>() {
                                @SuppressLint("SetTextI18n")
                                @Override
                                public void onResponse(String response) {
                                    Log.d("LOG_VOLLEY", response);

                                    String trimmedString = response.trim();
                                    String replaced = trimmedString.substring(1, trimmedString.length() - 1).replace("\\", "");
                                    JSONObject obj, my_obj = null;
                                    try {
                                        // The raw response is parsed as a JSON object. The first
                                        // row of its Table1 array carries MessageType, Code and
                                        // Message; a missing key throws into the catch below.
                                        obj = new JSONObject(response);
                                        JSONArray my_array = obj.getJSONArray("Table1");
                                        my_obj = my_array.getJSONObject(0);

                                        // Either MessageType "1" or Code "200" counts as success.
                                        // For example, MessageType "0" with Code "200" still opens
                                        // the report screen.
                                        if (((my_obj.getString("MessageType").equals("1")) || (my_obj.getString("Code").equals("200")))) {
                                            proceed_btn.setText("PROCEED NOW");
                                            proceed_btn.setEnabled(true);

                                            // The report screen receives the form copies, bank,
                                            // device, IIN, and the whole response row as a string
                                            // under "data".
                                            Intent intent1 = new Intent(context, AepsSubmitReportActivity.class);
                                            intent1.putExtra("type","Cash Withdrawal");
                                            intent1.putExtra("tt","CW");
                                            intent1.putExtra("mobile",mnumber);
                                            intent1.putExtra("aadhar",maadhar);
                                            intent1.putExtra("bankname",mbank);
                                            intent1.putExtra("device",fps);
                                            intent1.putExtra("iino",iinno);
                                            intent1.putExtra("data",String.valueOf(my_obj));
                                            startActivity(intent1);
                                        }
                                        else {
                                            proceed_btn.setText("PROCEED NOW");
                                            proceed_btn.setEnabled(true);

                                            // The failure message is shown twice, as an AlertModel
                                            // dialog and as a long Toast.
                                            new AlertModel().show(context, my_obj.getString("Message"));

                                            Toast.makeText(context, "" + my_obj.getString("Message"), Toast.LENGTH_LONG).show();
                                        }

                                    } catch (JSONException err) {
                                        // A response that lacks the expected JSON shape only logs
                                        // the error and resets the button; the user sees no
                                        // message.
                                        err.printStackTrace();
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

                                @Override
                                public String getBodyContentType() {
                                    // Declares JSON with the same UTF-8 charset that getBody uses
                                    // to encode the body.
                                    return "application/json; charset=utf-8";
                                }

                                @Override
                                public byte[] getBody() throws AuthFailureError {
                                    try {
                                        // Encodes the body as UTF-8. Returning null sends the
                                        // request without a body.
                                        return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                                    } catch (UnsupportedEncodingException uee) {
                                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                                        return null;
                                    }
                                }

                                @Override
                                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                                    try {
                                        // Decodes the raw bytes with the charset named in the
                                        // response headers, falling back to Volley's default when
                                        // none is given. The cache headers are kept with the
                                        // result.
                                        String responseString = new String(response.data,
                                                HttpHeaderParser.parseCharset(response.headers));
                                        return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                                    } catch (UnsupportedEncodingException uee) {
                                        return Response.error(new ParseError(uee));
                                    }
                                }
                            };

                            // Sets an initial timeout of zero milliseconds, with the library's
                            // default retry count and backoff multiplier.
                            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                                    0,
                                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                            // Queued on the shared queue from VolleySingleton. The response
                            // arrives asynchronously, after onActivityResult has returned.
                            VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            proceed_btn.setText("PROCEED NOW");
                            proceed_btn.setEnabled(true);
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    proceed_btn.setText("PROCEED NOW");
                    proceed_btn.setEnabled(true);
                }
            } else {
                // No result intent or no extras came back, so the button is reset and the user can
                // start again.
                proceed_btn.setText("PROCEED NOW");
                proceed_btn.setEnabled(true);
            }
        } else if (requestCode == 100) {
            // Only RESULT_OK updates the form. The "bn" extra fills both the visible bank text and
            // mbank, and "iinno" sets the IIN sent with the request.
            if (resultCode == Activity.RESULT_OK) {
                String bankname = data.getStringExtra("bn");
                bank.setText(bankname);
                iinno=data.getStringExtra("iinno");
                mbank = bankname;
            }
        }
    }

    /**
     * Opens BankDetails for a result under request code 100; onActivityResult handles the returned
     * bank name and IIN.
     */
    public void showBankList(View view) {
        Intent intent = new Intent(this, BankDetails.class);
        startActivityForResult(intent, 100);
    }

}
