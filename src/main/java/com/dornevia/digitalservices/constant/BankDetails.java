/*
 * Downloads a bank list and lets the user pick one, returning the bank name and its "iinno" code
 * to the activity that started it for a result. A single Volley GET fills two parallel lists,
 * names and codes, at matching indexes, and only the names go into the ListView's adapter. The
 * SearchView filters that adapter as the user types. A tap maps the shown name back to its index
 * in the full list to fetch the matching code. The up arrow leaves without setting a result.
 */
package com.dornevia.digitalservices.constant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dornevia.digitalservices.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankDetails extends AppCompatActivity {

    Context context;
    Activity activity;
    ListView banklist;
    Toolbar toolbar;
    SearchView search;
    ArrayAdapter adapter;
    TextWatcher textWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_details);
        context=this;
        activity=this;

        toolbar=findViewById(R.id.bankDetails_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        banklist=findViewById(R.id.banklist);

        search=findViewById(R.id.searchbank);

        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://apiworld.co.in/AEPS/GetBankDetails?tokenkey=YOUR_TOKEN_KEY&password=YOUR_PASSWORD",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // The body nests JSON inside strings: "details" holds JSON text that
                            // is parsed again, and within it "data" holds the array text. Any
                            // missing key or malformed level throws JSONException and shows the
                            // response-error toast.
                            JSONObject jsonObject=new JSONObject(response);

                            JSONObject jsonobject=new JSONObject(jsonObject.getString("details"));
                            final JSONArray jsonArray=new JSONArray(jsonobject.getString("data"));

                            final List<String> name = new ArrayList<>();

                            final ArrayList blist=new ArrayList();
                            final ArrayList biino=new ArrayList();
                            // blist and biino are filled in the same loop, so index i of each
                            // refers to the same bank. An entry lacking either field stops the
                            // whole parse with JSONException.
                            for(int i=0;i<jsonArray.length();i++)
                            {
                                blist.add(jsonArray.getJSONObject(i).getString("bankName"));
                                biino.add(jsonArray.getJSONObject(i).getString("iinno"));
                            }
                            adapter=new ArrayAdapter(context, android.R.layout.simple_list_item_1,blist);
                            banklist.setAdapter(adapter);

                            Log.d("data==",String.valueOf(name));
                            banklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent data = new Intent();
                                    // Positions in a filtered adapter no longer match the full
                                    // list, so the chosen name is looked up in blist and that
                                    // index is used for both extras. Example: with banks A, B, C
                                    // and a filter showing only C at position 0, indexOf gives 2,
                                    // and biino.get(2) is C's code. With duplicate names, indexOf
                                    // returns the first match, so that entry's code is returned.
                                    String text = (String) blist.get(blist.indexOf(adapter.getItem(position)));
                                    data.putExtra("bn",text);
                                    data.putExtra("iinno", (String) biino.get(blist.indexOf(adapter.getItem(position))));
                                    // The caller reads the extras "bn" and "iinno" together with
                                    // RESULT_OK when this activity finishes.
                                    setResult(RESULT_OK, data);
                                    finish();
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Response Error", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // A failed request only shows a toast, so the list stays empty and the adapter
                // stays null.
                Toast.makeText(context, "Server Error,Try Again", Toast.LENGTH_LONG).show();

            }
        });

        // Sets an initial timeout of 0 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Filtering is driven by text changes alone, so submit adds nothing and returns
                // false.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // the adapter exists only once the bank list has loaded
                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                }
                return false;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId()==android.R.id.home)
        {
            // Leaving through back without setResult gives the caller RESULT_CANCELED and no bank
            // extras.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
