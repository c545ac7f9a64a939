/*
 * Collects a bank account's IFSC code, account number (typed twice) and holder name, and submits
 * them to the server for the signed-in member. A text watcher on each field re-checks all four
 * fields on every keystroke and keeps the confirm button disabled and gray until the entries look
 * complete. On click, the handler checks the trimmed values again and passes them to
 * submitBankAccountDetail. That method sends a Volley GET request and reads the first object of
 * the JSON array reply. showAlertBox turns its result and message into a dialog, and only a result
 * of 1 moves on to KycQrCodeActivity.
 */
package com.dornevia.digitalservices.kyc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.dornevia.digitalservices.R;
import com.dornevia.digitalservices.helpers.MyProgressBar;
import com.dornevia.digitalservices.helpers.VolleySingleton;
import com.dornevia.digitalservices.utils.SavedPrefs;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KycBankAccount extends AppCompatActivity {

    /**
     * Both context and activity hold this activity, so the anonymous listeners below can reach it
     * without their own this getting in the way.
     */
    Context context;
    Activity activity;
    Toolbar addBankToolbar;
    TextInputEditText editIfsc,editAccount,editConfirmAccount,editAccountHolder;
    TextView bankNameView;
    Button btnConfirm;
    /**
     * These four strings are filled only when the button is clicked, from the trimmed field text;
     * the watchers read the fields directly.
     */
    String ifscCode,accountNumber,confirmAccountNumber,accountHolderName;

    /**
     * Binds the views, starts with the button disabled, then adds one watcher per input and the
     * click handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc_bank_account);
        context = this;
        activity =this;
        addBankToolbar = findViewById(R.id.kyc_bank_toolbar);
        editIfsc = findViewById(R.id.kyc_bank_ifsCode);
        editAccount = findViewById(R.id.kyc_bank_an);
        editConfirmAccount = findViewById(R.id.kyc_bank_confirm_an);
        editAccountHolder = findViewById(R.id.kyc_bank_account_holder);
        btnConfirm = findViewById(R.id.kyc_bank_account_button);
        bankNameView = findViewById(R.id.kyc_bank_ifsc_address);




        addBankToolbar.setTitle("Add Bank Account");
        setSupportActionBar(addBankToolbar);
        // All fields are empty at start, so the button begins gray and disabled.
        btnConfirm.setBackgroundColor(getResources().getColor(R.color.gray));
        btnConfirm.setEnabled(false);


        editIfsc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change first resets the button, so it stays enabled only if the checks
                // below pass again.
                btnConfirm.setEnabled(false);
                btnConfirm.setBackgroundColor(getResources().getColor(R.color.gray));

                // The button can be enabled here only once the IFSC reaches exactly 11 characters;
                // the other watchers only require this field to be non-empty, and the click
                // handler checks the length of 11 again.
                if (s.length() == 11) {
                    bankNameView.setVisibility(View.VISIBLE);
                    // The keyboard closes as soon as the 11th IFSC character is typed.
                    hideKeyboard();
                    // The equality test compares untrimmed text, so "123 " and "123" count as
                    // different here even though the click handler trims both.
                    if ( editAccount.length() != 0 &&
                            editConfirmAccount.length() != 0 && editAccountHolder.length() != 0 &&
                            Objects.requireNonNull(editConfirmAccount.getText()).toString().equals( Objects.requireNonNull(editAccount.getText()).toString())){
                        btnConfirm.setBackgroundResource(R.drawable.btn_focus_color_change);
                        btnConfirm.setEnabled(true);
                    }

                }else {
                    bankNameView.setVisibility(View.GONE);
                    btnConfirm.setBackgroundColor(getResources().getColor(R.color.gray));
                    btnConfirm.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                btnConfirm.setEnabled(false);
                btnConfirm.setBackgroundColor(getResources().getColor(R.color.gray));


                // An empty account number always disables the button; otherwise the other three
                // fields must be filled and the confirmation must match.
                if (s.length() != 0) {
                    if (editIfsc.length() != 0 && editConfirmAccount.length() != 0 &&
                            editAccountHolder.length() != 0 && Objects.requireNonNull(editConfirmAccount.getText()).toString().equals(Objects.requireNonNull(editAccount.getText()).toString())) {
                        btnConfirm.setEnabled(true);
                        btnConfirm.setBackgroundResource(R.drawable.btn_focus_color_change);

                    } else {
                        btnConfirm.setEnabled(false);
                        btnConfirm.setEnabled(false);
                        btnConfirm.setBackgroundColor(getResources().getColor(R.color.gray));

                    }
                }else {
                    btnConfirm.setEnabled(false);
                    btnConfirm.setBackgroundColor(getResources().getColor(R.color.gray));
                }




            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        editConfirmAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                btnConfirm.setEnabled(false);
                btnConfirm.setBackgroundColor(getResources().getColor(R.color.gray));

                // While typing the confirmation, the button stays off until it equals the account
                // number exactly; for example, "123" against "1234" stays disabled and "1234"
                // enables it.
                if (s.length() !=0) {
                    if (editIfsc.length() != 0 && editAccount.length() != 0 &&
                            editAccountHolder.length() != 0 && Objects.requireNonNull(editConfirmAccount.getText()).toString().equals(Objects.requireNonNull(editAccount.getText()).toString())) {
                        btnConfirm.setEnabled(true);
                        btnConfirm.setBackgroundResource(R.drawable.btn_focus_color_change);

                    } else {
                        btnConfirm.setEnabled(false);
                        btnConfirm.setEnabled(false);
                        btnConfirm.setBackgroundColor(getResources().getColor(R.color.gray));

                    }
                }else {
                    btnConfirm.setEnabled(false);
                    btnConfirm.setBackgroundColor(getResources().getColor(R.color.gray));
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        editAccountHolder.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Unlike the other watchers, this one does not reset first, so every branch sets
                // the button state itself.
                if (s.length() != 0) {
                    if (editIfsc.length() != 0 && editAccount.length() != 0 &&
                            editConfirmAccount.length() != 0 && Objects.requireNonNull(editConfirmAccount.getText()).toString().equals(Objects.requireNonNull(editAccount.getText()).toString())) {
                        // A short toast shows each time an edit to the holder name leaves all
                        // fields valid.
                        Toast.makeText(context, "yo bro", Toast.LENGTH_SHORT).show();
                        btnConfirm.setEnabled(true);
                        btnConfirm.setBackgroundResource(R.drawable.btn_focus_color_change);
                    } else {
                        btnConfirm.setEnabled(false);
                        btnConfirm.setBackgroundColor(getResources().getColor(R.color.gray));
                    }

                }else {
                    btnConfirm.setEnabled(false);
                    btnConfirm.setBackgroundColor(getResources().getColor(R.color.gray));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });





        // Checks run in a fixed order and stop at the first failing field, which shows its error:
        // IFSC, then account number, then confirmation, then holder name.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ifscCode = editIfsc.getText().toString().trim();
                accountNumber = editAccount.getText().toString().trim();
                confirmAccountNumber = editConfirmAccount.getText().toString().trim();
                accountHolderName = editAccountHolder.getText().toString().trim();

                // An IFSC of any length other than 11 gets the same "Can't be Empty" error as an
                // empty one.
                if (ifscCode.length() != 11 || TextUtils.isEmpty(ifscCode)){
                    editIfsc.setError("Can't be Empty");
                }else {
                    if (TextUtils.isEmpty(accountNumber)){
                        editAccount.setError("Can't be Empty");
                    }else {
                        // The confirmation must be non-empty and equal to the trimmed account
                        // number; a mismatch puts the error on the confirmation field.
                        if (confirmAccountNumber.equals(accountNumber) && !TextUtils.isEmpty(confirmAccountNumber)){
                            if (TextUtils.isEmpty(accountHolderName)){
                                editAccountHolder.setError("Can't be Empty");
                            }else {
                                 // The request gets the trimmed values, not the raw field text.
                                 submitBankAccountDetail(ifscCode,accountNumber,accountHolderName);
                            }
                        }else {
                            editConfirmAccount.setError("Account number not same");
                        }
                    }
                }
            }
        });


    }

    /**
     * Shows the progress indicator and queues one GET request. Each outcome hides the indicator
     * again: a parsed reply through showAlertBox, a JSON failure in the catch block, a network
     * failure in the error listener.
     */
    private void submitBankAccountDetail(String ifscCode, String accountNumber, String accountHolderName) {
        MyProgressBar.showProgress(activity);
        // Uri.encode percent-encodes the user-typed values so they cannot break the query string;
        // for example, a holder name "A B" is sent as "A%20B". The member id comes from SavedPrefs
        // and is not encoded, and the other parameters are fixed.
        String Url = "https://api.example/android.asmx/SubmitNewUserDetails?MemberId="+ SavedPrefs.getMemberId(context)+
                "&MemberName=&FatherName=&GenderId=1&PanNo=&AadharNo=&Step1=1&tag=2&IfscCode="+Uri.encode(ifscCode)
                +"&BankAccount="+Uri.encode(accountNumber)+"&AccountHolderName="+Uri.encode(accountHolderName);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply must be a JSON array whose first element is an object. A
                            // non-array body or an empty array throws JSONException, which the
                            // catch below handles.
                            JSONArray jsonArray = new JSONArray(response);
                            String getResponse = String.valueOf(jsonArray);
                            Log.d("Get Response",getResponse);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            // optInt yields 0 when "result" is missing, so such a reply takes the
                            // failure dialog path; optString yields an empty string for a missing
                            // message.
                            int result = jsonObject.optInt("result");
                            String message = jsonObject.optString("message");
                            showAlertBox(result,message);


                        } catch (JSONException e) {
                            // On a parse failure the indicator is hidden and the stack trace
                            // logged, but no dialog or toast is shown.
                            e.printStackTrace();
                            MyProgressBar.hideProgress(activity);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        volleyError(error);
                        MyProgressBar.hideProgress(activity);

                    }
                });
        // Each attempt waits 10 seconds before timing out, with Volley's default retry count and
        // backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes onto the app-wide queue held by VolleySingleton and runs
        // asynchronously; both callbacks run later.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }


    /**
     * Hides the progress indicator, then builds a dialog that cannot be dismissed by tapping
     * outside or pressing back. For result 1 it shows a check icon, and OK opens
     * KycQrCodeActivity. For result 0 it shows a close icon, and OK only closes the dialog.
     */
    private void showAlertBox(int result, String message) {
        MyProgressBar.hideProgress(activity);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context,R.style.AlertDialogTheme);
          if (result == 1){
            alertDialog.setMessage(message)
                    .setTitle(R.string.app_name)
                    .setIcon(R.drawable.ic_check_24dp)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,  int which) {
                            // finish() removes this screen, so back from the QR code screen does
                            // not return to the filled-in form.
                            Intent intent = new Intent(context, KycQrCodeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
            // The dialog returned by create() is not kept. show() at the end builds and displays a
            // new one from the builder, so setCancelable still applies.
            alertDialog.create();
            alertDialog.setCancelable(false);

        }else if (result == 0){
            alertDialog.setMessage(message)
                    .setTitle(R.string.app_name)
                    .setIcon(R.drawable.ic_close_24dp)
                    .setPositiveButton("OK", null);
            alertDialog.create();
            alertDialog.setCancelable(false);
        }
        // For a result other than 0 or 1, neither branch runs, so the builder is shown with no
        // message, title or button.
        alertDialog.show();
    }



    /**
     * Hides the soft keyboard using the window token of the focused view, and does nothing when no
     * view has focus.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if(view != null) {
            InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The toolbar's home arrow acts as the back button. The item is then still passed to the
     * superclass, whose return value is used.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
        {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps each Volley error subclass to a message and shows it in a short toast after the fixed
     * "Network Error" prefix. NetworkError and AuthFailureError share the same connection text.
     */
    private void volleyError( VolleyError error){

        String message = null;
        if (error instanceof NetworkError) {
            message = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof ServerError) {
            message = "The server could not be found. Please try again after some time!!";
        } else if (error instanceof AuthFailureError) {
            message = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof ParseError) {
            message = "Parsing error! Please try again after some time!!";
        } else if (error instanceof TimeoutError) {
            message = "Connection TimeOut! Please check your internet connection.";
        }
        Toast.makeText(context, "Network Error" + message, Toast.LENGTH_SHORT).show();
    }
}
