/*
 * Shows the signed-in member's profile. onCreate binds the toolbar, four collapsible sections and
 * the text and image views, then calls fetch_data. fetch_data sends one GET for the member id
 * stored in SavedPrefs and fills every view from the reply. The progress overlay is hidden on each
 * outcome of that request: success, a JSON parse failure or a network error. The four
 * expand_toggle methods share the section fields, so opening one section closes the other three,
 * and the update button opens UpdateProfileActivity.
 */
package com.dornevia.digitalservices.member_activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.dornevia.digitalservices.helpers.VolleySingleton;
import com.dornevia.digitalservices.utils.SavedPrefs;

import java.util.HashMap;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Each view is bound once in onCreate and written only by fetch_data's response listener, so
     * it keeps the layout's initial text until the reply arrives.
     */
    TextView back, member_code, branch, member_name, f_h_name, mother_name, doj, dob, age, gender, religion,
    blood_group, nationality, contact, email, save_ac, p_add, state, city, pin, no_name, no_dob, no_contact, no_relation, profile_update;
    ImageView imageView, imageSign;
    Toolbar toolbar;
    /**
     * After any expand_toggle call that opens a section, that section is the only one expanded.
     */
    ExpandableLayout one, two, three, four;
    RelativeLayout progress;

    Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Kept so the anonymous listener and request classes can reach the activity, since inside
        // them this refers to the inner object.
        context = this;
        toolbar = findViewById(R.id.profile_toolbar);
        // The title is cleared before the toolbar becomes the action bar, so no default activity
        // title is drawn next to the back text view.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        back = toolbar.findViewById(R.id.profile_back);

        // Expandible
        one = findViewById(R.id.ex1);
        two = findViewById(R.id.ex2);
        three = findViewById(R.id.ex3);
        four = findViewById(R.id.ex4);

        member_code = findViewById(R.id.profile_member_code);
        branch = findViewById(R.id.profile_branch);
        member_name = findViewById(R.id.profile_member_name);
        f_h_name = findViewById(R.id.profile_fh_name);
        mother_name = findViewById(R.id.profile_mother_name);
        doj = findViewById(R.id.profile_doj);
        dob = findViewById(R.id.profile_dob);
        age = findViewById(R.id.profile_age);
        gender = findViewById(R.id.profile_gender);
        religion = findViewById(R.id.profile_religion);
        blood_group = findViewById(R.id.profile_blood_group);
        nationality = findViewById(R.id.profile_nationality);
        contact = findViewById(R.id.profile_contact);
        email = findViewById(R.id.profile_email);
        save_ac = findViewById(R.id.profile_sac_number);
        p_add = findViewById(R.id.profile_permanent_add);
        state = findViewById(R.id.profile_state);
        city = findViewById(R.id.profile_city);
        pin = findViewById(R.id.profile_pincode);
        no_name = findViewById(R.id.profile_nominee_name);
        no_dob = findViewById(R.id.profile_nominee_dob);
        no_contact = findViewById(R.id.profile_nominee_contact);
        no_relation = findViewById(R.id.profile_nominee_relation);

        // Photo Facility

        imageView = findViewById(R.id.profile_image);
        imageSign = findViewById(R.id.profile_sign);
        progress = findViewById(R.id.profile_progress);

        profile_update = findViewById(R.id.profile_update_btn);

        progress.setClickable(false);

        // Returns at once; Volley delivers the reply later on the main thread, where the listener
        // fills the views bound above.
        fetch_data();


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        profile_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToProfileUpdate();
            }
        });
    }

    /**
     * Starts the edit screen with no extras; this screen does not reload on return, because
     * fetch_data runs only from onCreate.
     */
    private void sendToProfileUpdate() {

        Intent intent = new Intent(context, UpdateProfileActivity.class);
        startActivity(intent);
    }

    /**
     * Closes section one if it is open; otherwise opens it and collapses the rest. For example,
     * with two open, a tap collapses two and expands one. Nothing in this class calls these
     * toggles; the public (View) signature is the one an android:onClick layout attribute needs.
     */
    public void expand_toggle1(View view) {
        if(one.isExpanded()){
            one.collapse();
        } else {
            one.expand();
            two.collapse();
            three.collapse();
            four.collapse();
        }
    }

    public void expand_toggle2(View view) {
        if(two.isExpanded()){
            two.collapse();
        } else {
            one.collapse();
            two.expand();
            three.collapse();
            four.collapse();
        }
    }

    /**
     * The same rule as expand_toggle1 for section three; collapsing the others before expanding
     * does not change the end state.
     */
    public void expand_toggle3(View view) {
        if(three.isExpanded()){
            three.collapse();
        } else {
            one.collapse();
            two.collapse();
            four.collapse();
            three.expand();
        }
    }

    public void expand_toggle4(View view) {
        if(four.isExpanded()){
            four.collapse();
        } else {
            one.collapse();
            two.collapse();
            three.collapse();
            four.expand();
        }
    }

    public void verifyOTP(View view) {
    }

    public void VolleyMethod(final String value) {
        String url = "";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> map = new HashMap<>();
                map.put("name", value);
                return map;

            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    public void addBeneficiary(View view) {

    }

    /**
     * Requests the member's details and renders them. The id travels in the query string and again
     * as the LoginId header, both read from SavedPrefs. The reply must be a JSON array, and each
     * element overwrites every field, so with two rows the second row's values remain. An empty
     * array leaves the views untouched but still hides the progress overlay.
     */
    public void fetch_data() {

        String url = "https://members.example/android.asmx/GetMemberDetails?id=" + SavedPrefs.getMemberId(this);

        StringRequest request=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for(int i=0; i<jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // optString returns an empty string for a missing key, so an absent field
                        // blanks its view instead of throwing.
                        member_code.setText(jsonObject.optString("MemberCode"));
                        branch.setText(jsonObject.optString("BranchName"));
                        member_name.setText(jsonObject.optString("MemberName"));
                        f_h_name.setText(jsonObject.optString("FatherName"));
                        mother_name.setText(jsonObject.optString("MotherName"));
                        doj.setText(jsonObject.optString("JDate") );
                        dob.setText(jsonObject.optString("DOBDate"));
                        age.setText(jsonObject.optString("Age") );
                        gender.setText(jsonObject.optString("GenderName") );
                        // These fields pass through textFormat, which blanks the literal text
                        // "null" that optString yields for a JSON null value.
                        religion.setText(textFormat(jsonObject.optString("ReligionName")));
                        blood_group.setText(textFormat(jsonObject.optString("BloodGroupName")));
                        nationality.setText(textFormat(jsonObject.optString("NationaltyName")));
                        contact.setText(jsonObject.optString("ContactNo"));
                        email.setText(textFormat(jsonObject.optString("Email") ));
                        save_ac.setText(textFormat(jsonObject.optString("SavingAcNo") ));
                        p_add.setText(jsonObject.optString("Address"));
                        state.setText(jsonObject.optString("StateName"));
                        city.setText(jsonObject.optString("CityName"));
                        pin.setText(jsonObject.optString("PinCode"));
                        no_name.setText(jsonObject.optString("NomineeName") );
                        no_dob.setText(jsonObject.optString("NDOB"));
                        no_contact.setText(textFormat(jsonObject.optString("NomineeContactNo")));
                        no_relation.setText(jsonObject.optString("RelationName")) ;

                        // Photo and signature arrive as Base64-encoded image bytes
                        byte[] mphoto = Base64.decode(jsonObject.optString("Photo"), Base64.DEFAULT);
                        byte[] mSign = Base64.decode(jsonObject.optString("Signature"),Base64.DEFAULT);

                        // Glide is bound to the application context, so these loads follow the
                        // app's lifecycle rather than this activity's.
                        Glide.with(getApplicationContext()).load(mphoto).into(imageView);
                        Glide.with(getApplicationContext()).load(mSign).into(imageSign);


                    }
                    // Runs once after the loop, whatever the row count.
                    progress.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body only logs the stack trace; the views keep their earlier
                    // text.
                    progress.setVisibility(View.GONE);
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progress.setVisibility(View.GONE);
                Toast.makeText(ProfileActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }

        }) {
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", SavedPrefs.getMemberId(context));
                return params;
            }
        };
        // The first attempt may take 10000 ms. With Volley's default single retry and multiplier
        // of 1, the timeout grows by 10000 × 1, so the retry may take 20000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(this).addToRequestQueue(request);

    }

    /**
     * Returns "" for the empty string and for the exact text "null", and returns s unchanged
     * otherwise; for example, "NULL" and " null" pass through. s must not be null, which holds
     * here because optString(name) never returns null.
     */
    public String textFormat(String s) {
        if(s.equals("") || s.isEmpty()  || s.equals("null"))
            s = "";
        return s;
    }

}
