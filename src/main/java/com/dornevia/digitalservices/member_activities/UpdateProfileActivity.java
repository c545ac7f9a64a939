/*
 * Collects a member's one-time profile update (photo, signature, mother's name, email, address
 * with state, city and pincode, nominee details and two birth dates) and sends it all as form
 * fields in a single Volley POST. Header text views open and close collapsible sections, and date
 * pickers, the gallery and list dialogs write their results into activity fields that validation
 * and the request read later. State, city and relation choices are fetched by GET requests and
 * shown in a RecyclerView inside a shared Dialog. The number 1, 2 or 3 given to the adapter is the
 * same number SetValue uses to decide which id and label to store. The city list cannot be opened
 * until a state has been chosen, and picked images are scaled to 400×400, JPEG-compressed and
 * Base64-encoded before upload.
 */
package com.dornevia.digitalservices.member_activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every view wired in init, and onClick dispatches on the
 * view id.
 */
public class UpdateProfileActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar pu_toolbar;
    Context context;
    Activity activity;
    EditText et_mother, et_email, et_address, et_pincode, et_nom_name, et_nom_contact;
    TextView mem_code, mem_name, tv_dob, tv_personal, tv_communication, tv_nominee, tv_moneyTransfer;
    TextView tv_state, tv_city, tv_nominee_dob, tv_relation;
    ExpandableLayout one, two, three, four;
    Button btn_updateProfile;
    ImageView iv_user, iv_sign;
    /**
     * Kept from the gallery result only to show the picked picture and to open a stream on it for
     * encoding.
     */
    Uri userUri, signUri;
    // "0" marks a value that has not been chosen yet
    String userImage = "0", signImage = "0";
    /**
     * Dates are stored as year-month-day without zero padding, so 7 March 1990 becomes "1990-3-7".
     */
    String mem_dob = "0", nominee_dob = "0";
    /**
     * Ids are the list rows' integer Id values turned into strings, and SetValue is the only place
     * they change.
     */
    String stateId = "0", cityId = "0", relationId = "0";
    /**
     * Holds whichever list dialog was built last, because fillDialog, fillState and fillCity each
     * replace it; SetValue and RecyclerInflater act on this current instance.
     */
    Dialog dialog;
    ArrayList<KeyValue> stateList, cityList, relationList;

    /**
     * Request codes let onActivityResult tell a photo pick from a signature pick.
     */
    private static final int PICK_USER_IMAGE = 100;
    private static final int PICK_SIGN_IMAGE = 101;
    private static final int REQUEST_PERMISSIONS = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        context = this;
        activity = this;
        pu_toolbar = findViewById(R.id.updateProfile_toolbar);
        pu_toolbar.setTitle("Profile Update");
        setSupportActionBar(pu_toolbar);
        // The toolbar was just installed as the action bar, so requireNonNull should pass; if it
        // does not, it fails at once rather than later.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        init();

        // Hides sections one and four and their headers, so only the communication and nominee
        // sections can be reached.
        hideUI();

        // Member code and name come from stored preferences and are only displayed; they are not
        // sent by the update request.
        mem_code.setText(SavedPrefs.getMemberCode(context));
        mem_name.setText(SavedPrefs.getMemberName(context));

    }

    private void init() {
        iv_user = findViewById(R.id.updateProfile_image);
        iv_sign = findViewById(R.id.updateProfile_sign);
        mem_code = findViewById(R.id.updateProfile_member_code);
        mem_name = findViewById(R.id.updateProfile_member_name);
        tv_dob = findViewById(R.id.updateProfile_dob);

        one = findViewById(R.id.ex1);
        two = findViewById(R.id.ex2);
        three = findViewById(R.id.ex3);
        four = findViewById(R.id.ex4);
        tv_personal = findViewById(R.id.updateProfile_personal_details);
        tv_communication = findViewById(R.id.updateProfile_communication_details);
        tv_nominee = findViewById(R.id.updateProfile_nominee_details);
        tv_moneyTransfer = findViewById(R.id.updateProfile_transfer_money);


        et_mother = findViewById(R.id.updateProfile_mother_name);
        et_email = findViewById(R.id.updateProfile_email);
        et_address = findViewById(R.id.updateProfile_permanent_add);
        et_pincode = findViewById(R.id.updateProfile_pincode);
        et_nom_name = findViewById(R.id.updateProfile_nominee_name);
        et_nom_contact = findViewById(R.id.updateProfile_nominee_contact);
        tv_state = findViewById(R.id.updateProfile_state);
        tv_city = findViewById(R.id.updateProfile_city);
        tv_nominee_dob = findViewById(R.id.updateProfile_nominee_dob);
        tv_relation = findViewById(R.id.updateProfile_nominee_relation);
        btn_updateProfile = findViewById(R.id.updateProfile_btn);

        iv_user.setOnClickListener(this);
        iv_sign.setOnClickListener(this);
        tv_dob.setOnClickListener(this);
        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);
        four.setOnClickListener(this);
        tv_personal.setOnClickListener(this);
        tv_communication.setOnClickListener(this);
        tv_nominee.setOnClickListener(this);
        tv_moneyTransfer.setOnClickListener(this);

        tv_state.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tv_nominee_dob.setOnClickListener(this);
        tv_relation.setOnClickListener(this);

        btn_updateProfile.setOnClickListener(this);

    }

    private void hideUI(){
        one.setVisibility(View.GONE);
        four.setVisibility(View.GONE);
        tv_personal.setVisibility(View.GONE);
        tv_moneyTransfer.setVisibility(View.GONE);
    }

    /**
     * Lint is silenced because the switch uses R.id values as case labels.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Communication and nominee sections behave as a pair: opening one collapses the
            // other, and tapping an open header just closes it.
            case R.id.updateProfile_communication_details:
                if (two.isExpanded()) {
                    two.collapse();
                } else {
                    two.expand();
                    three.collapse();
                }
                break;
            // Opening the transfer section collapses all three other sections first.
            case R.id.updateProfile_transfer_money:
                if (four.isExpanded()) {
                    four.collapse();
                } else {
                    one.collapse();
                    two.collapse();
                    three.collapse();
                    four.expand();
                }
                break;
            // Opening the personal section collapses the other three, in the same way as the
            // transfer section.
            case R.id.updateProfile_personal_details:
                if (one.isExpanded()) {
                    one.collapse();
                } else {
                    one.expand();
                    two.collapse();
                    three.collapse();
                    four.collapse();
                }
                break;
            case R.id.updateProfile_nominee_details:
                if (three.isExpanded()) {
                    three.collapse();
                } else {
                    two.collapse();
                    three.expand();
                }
                break;
            case R.id.updateProfile_nominee_dob:
                pickNomineeDob();
                break;
            // The numbers 1, 2 and 3 select state, city and relation, and the same numbers flow
            // through to the adapter and SetValue.
            case R.id.updateProfile_state:
                fillDialog(1);
                break;
            case R.id.updateProfile_city:
                fillDialog(2);
                break;
            case R.id.updateProfile_nominee_relation:
                fillDialog(3);
                break;
            case R.id.updateProfile_dob:
                pickUpdate();
                break;
            // 1 picks the member photo and 2 picks the signature; only the request code differs.
            case R.id.updateProfile_image:
                openGallery(1);
                break;

            case R.id.updateProfile_sign:
                openGallery(2);
                break;

            case R.id.updateProfile_btn:
                checkValidation();
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so exactly one toast is shown per
     * tap. For example, pincode "56001" (5 characters) gives "Valid Pincode Required" even if
     * every later field is filled. The pincode check looks only at its length, and the nominee
     * contact must be exactly 10 characters.
     */
    private void checkValidation() {

        String mother = et_mother.getText().toString().trim();
        String email = et_email.getText().toString().trim();
        String address = et_address.getText().toString().trim();
        String pincode = et_pincode.getText().toString().trim();
        String nomName = et_nom_name.getText().toString().trim();
        String nomContact = et_nom_contact.getText().toString().trim();


        // The images stay "0" until onActivityResult stores an encoded string, including when
        // decoding threw an IOException.
        if (userImage.equals("0")) {
            Toast.makeText(context, "Profile Image Required", Toast.LENGTH_SHORT).show();
        } else if (signImage.equals("0")) {
            Toast.makeText(context, "User Signature Required", Toast.LENGTH_SHORT).show();
        } else if (mother.equals("")) {
            Toast.makeText(context, "Mother Name Required", Toast.LENGTH_SHORT).show();
        } else if (email.equals("")) {
            Toast.makeText(context, "Email Id Required", Toast.LENGTH_SHORT).show();
        } else if (address.equals("")) {
            Toast.makeText(context, "Permanent Address Required", Toast.LENGTH_SHORT).show();
        } else if (pincode.length() != 6) {
            Toast.makeText(context, "Valid Pincode Required", Toast.LENGTH_SHORT).show();
        } else if (nomName.equals("")) {
            Toast.makeText(context, "Nominee Required", Toast.LENGTH_SHORT).show();
        } else if (nomContact.equals("") || nomContact.length() != 10) {
            Toast.makeText(context, "Nominee Contact Required", Toast.LENGTH_SHORT).show();
        } else if (cityId.equals("0")) {
            Toast.makeText(context, "Chose City", Toast.LENGTH_SHORT).show();
        } else if (relationId.equals("0")) {
            Toast.makeText(context, "Choose Relation", Toast.LENGTH_SHORT).show();
        } else if (mem_dob.equals("0") || nominee_dob.equals("0")) {
            Toast.makeText(context, "Choose Date of Birth", Toast.LENGTH_SHORT).show();
        } else {
            showUpdateDialog("You Can not Update Your Profile Again. Check again before submitted.",1);
        }

    }

    /**
     * act picks the dialog: 1 asks for confirmation before sending, 2 reports success and then
     * opens ProfileActivity, and 3 only shows the server's message.
     */
    private void showUpdateDialog(String message, int act) {

        if (act == 1) {
            AlertDialog confirmDialog = new AlertDialog.Builder(context).setTitle("Confirm")
                    .setIcon(R.drawable.ic_question)
                    .setMessage(message)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The progress indicator shown here is hidden by every path of the
                            // request: success, JSON failure or network error.
                            MyProgressBar.showProgress(activity);
                            updateUserProfile();
                        }
                    }).setNegativeButton("No", null).create();
            MyProgressBar.hideProgress(activity);
            confirmDialog.show();

        } else if (act == 2) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.app_name)
                    .setMessage(message)
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startActivity(new Intent(context, ProfileActivity.class));
                            // Finishing removes this screen, so Back from the profile screen does
                            // not return to a form that was already submitted.
                            finish();
                        }
                    }).create().show();

        } else if (act == 3) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.app_name)
                    .setMessage(message)
                    .setNegativeButton("Ok", null).create().show();
        }
    }

    /**
     * Reads the fields again instead of reusing the values checked in checkValidation. These
     * trimmed copies are captured by getParams, while the dates, ids and images are read from
     * activity fields when Volley builds the body.
     */
    private void updateUserProfile() {
        String mn = et_mother.getText().toString().trim();
        String eID = et_email.getText().toString().trim();
        String pAdd = et_address.getText().toString().trim();
        String pin = et_pincode.getText().toString().trim();
        String n_name = et_nom_name.getText().toString().trim();
        String n_contact = et_nom_contact.getText().toString().trim();


        String url = "https://api.portal.example/api/Masters/UpdateMemberProfile?";
        Log.d("Url", url);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    MyProgressBar.hideProgress(activity);
                    Log.d("Get Response", response);
                    // Expects an object with a "Table" array whose first row holds result and
                    // message. optInt gives 0 when result is missing, so that case shows the
                    // failure dialog.
                    JSONObject json = new JSONObject(response);
                    JSONArray arrayJson = json.getJSONArray("Table");
                    JSONObject dataJson = arrayJson.getJSONObject(0);
                    int result = dataJson.optInt("result");
                    String message = dataJson.optString("message");
                    if (result == 1) {
                        showUpdateDialog(message,2);
                    } else {
                        showUpdateDialog(message,3);
                    }

                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Error : " + error, Toast.LENGTH_SHORT).show();
                MyProgressBar.hideProgress(activity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these as a form-encoded POST body. Images travel as Base64 text
                // inside it, and profileCompleted is always "1".
                Map<String, String> params = new HashMap<>();
                params.put("MemberId", SavedPrefs.getMemberId(context));
                params.put("MotherName", mn);
                params.put("MemberDob", mem_dob);
                params.put("Email", eID);
                params.put("Address", pAdd);
                params.put("StateId", stateId);
                params.put("CityId", cityId);
                params.put("Pincode", pin);
                params.put("UserImage", userImage);
                params.put("SignImage", signImage);
                params.put("NomineeName", n_name);
                params.put("NomineeDob", nominee_dob);
                params.put("Contact", n_contact);
                params.put("RelationId", relationId);
                params.put("profileCompleted", "1");
                return params;
            }


        };
        // Allows 10 seconds per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    private void pickNomineeDob() {
        // Opens at today's date because no earlier pick is remembered for the initial position.
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DAY_OF_MONTH);

        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                // DatePicker months are zero-based. For 7 March 1990, m arrives as 2, the label
                // shows "7-3-1990" and the stored value is "1990-3-7".
                m = m + 1;
                String date = d + "-" + m + "-" + y;
                nominee_dob = y + "-" + m + "-" + d;
                tv_nominee_dob.setText(date);
            }
        }, year, month, date).show();
    }

    private void pickUpdate() {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DAY_OF_MONTH);

        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                // Same month shift as the nominee picker, but this one writes the member's own
                // date of birth.
                m = m + 1;
                String date = d + "-" + m + "-" + y;
                mem_dob = y + "-" + m + "-" + d;
                tv_dob.setText(date);
            }
        }, year, month, date).show();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow behaves like the Back key.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void openGallery(int num) {
        if (num == 1) {
            // ACTION_PICK on external images opens the system picker, and the chosen item's Uri
            // returns in onActivityResult.
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(photoPickerIntent, PICK_USER_IMAGE);
        } else if (num == 2) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(photoPickerIntent, PICK_SIGN_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and other request codes change nothing, so earlier images are kept.
        if (resultCode == RESULT_OK && requestCode == PICK_USER_IMAGE) {
            userUri = data.getData();
            iv_user.setImageURI(userUri);
            try (InputStream in = getContentResolver().openInputStream(userUri)) {
                Bitmap image = BitmapFactory.decodeStream(in);
                // Scaling to a fixed 400×400 ignores the aspect ratio, so non-square pictures are
                // stretched before encoding.
                Bitmap userBitMap = Bitmap.createScaledBitmap(image, 400, 400, true);
                userImage = encodeImage(userBitMap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (resultCode == RESULT_OK && requestCode == PICK_SIGN_IMAGE) {
            signUri = data.getData();
            iv_sign.setImageURI(signUri);
            try (InputStream in = getContentResolver().openInputStream(signUri)) {
                Bitmap image = BitmapFactory.decodeStream(in);
                Bitmap bitmap = Bitmap.createScaledBitmap(image, 400, 400, true);
                signImage = encodeImage(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds a dialog with the list layout. fillState and fillCity replace it with their own,
     * while fillRelation fills this one.
     */
    private void fillDialog(int num) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.recycler_keyvalue);

        if (num == 1) {
            fillState();
        } else if (num == 2) {
            // City ids depend on the chosen state, so the city list is refused until stateId has
            // been set.
            if (stateId.equals("0")) {
                Toast.makeText(context, "First Choose State", Toast.LENGTH_SHORT).show();
            } else {
                fillCity();
            }
        } else if (num == 3) {
            fillRelation();
        }
    }

    /**
     * Fetches states, turns each "Table" row into KeyValue(name, id), shows the dialog and then
     * attaches the list. An error only hides progress.
     */
    private void fillState() {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.recycler_keyvalue);

        MyProgressBar.showProgress(activity);
        String url = "https://portal.example/android.asmx/FillState";
        StringRequest request = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A new list is built on each response, so reopening the dialog never duplicates
                // rows.
                stateList = new ArrayList<>();
                Log.d("State List", response);
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray jsonArray = json.getJSONArray("Table");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dataJson = jsonArray.getJSONObject(i);
                        // optInt returns 0 for a missing Id, giving "0", which validation treats
                        // the same as nothing chosen.
                        String id = String.valueOf(dataJson.optInt("Id"));
                        String name = dataJson.optString("Name");
                        stateList.add(new KeyValue(name, id));
                    }
                    MyProgressBar.hideProgress(activity);
                    // Showing the dialog before RecyclerInflater means its content view already
                    // exists when the RecyclerView is looked up.
                    dialog.show();
                    RecyclerInflater(stateList, 1);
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
        });
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Works like fillState, but sends the current stateId as a query parameter so only that
     * state's cities are listed.
     */
    private void fillCity() {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.recycler_keyvalue);

        MyProgressBar.showProgress(activity);
        String url = "https://portal.example/android.asmx/FillCity?StateId=" + stateId;
        Log.d("resonse", url);
        StringRequest request = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cityList = new ArrayList<>();
                Log.d("resonse", response);
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray jsonArray = json.getJSONArray("Table");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dataJson = jsonArray.getJSONObject(i);
                        String id = String.valueOf(dataJson.optInt("Id"));
                        String name = dataJson.optString("Name");
                        cityList.add(new KeyValue(name, id));
                    }
                    MyProgressBar.hideProgress(activity);
                    dialog.show();
                    RecyclerInflater(cityList, 2);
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
        });
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Finds the RecyclerView in the current dialog, so a dialog with the list layout must already
     * exist. num is passed to the adapter so a tapped row can be reported back with the same
     * number.
     */
    private void RecyclerInflater(List<KeyValue> keyValueList, int num) {
        RecyclerView recyclerView = dialog.findViewById(R.id.recycler_data);
        KeyValueAdapter adapter = new KeyValueAdapter(context, keyValueList, num);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // Turns off nested scrolling so the list does not pass scroll gestures on to a parent
        // while it scrolls.
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Public so the adapter can call it. num picks which id field and label to update, and the
     * open list dialog is closed after the choice.
     */
    public void SetValue(int num, String id, String name) {
        if (num == 1) {
            stateId = id;
            dialog.dismiss();
            tv_state.setText(name);
        } else if (num == 2) {
            cityId = id;
            dialog.dismiss();
            tv_city.setText(name);
        } else if (num == 3) {
            relationId = id;
            dialog.dismiss();
            tv_relation.setText(name);
        }
    }


    /**
     * The response is read as a bare JSON array, not wrapped in "Table" as for states and cities.
     * The request also carries login headers taken from saved preferences.
     */
    private void fillRelation() {
        String url = "https://portal.example/android.asmx/RdFillRelation";

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                relationList = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject dataJson = array.getJSONObject(i);
                        String name = dataJson.optString("Name");
                        String id = String.valueOf(dataJson.optInt("Id"));
                        relationList.add(new KeyValue(name, id));
                    }
                    MyProgressBar.hideProgress(activity);
                    dialog.show();
                    RecyclerInflater(relationList, 3);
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
        VolleySingleton.getInstance(context).addToRequestQueue(request);

    }

    /**
     * Quality 100 keeps full JPEG quality. Base64.DEFAULT wraps its output in lines, so the upload
     * string contains newline characters.
     */
    private String encodeImage(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] bytes = outputStream.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

}
