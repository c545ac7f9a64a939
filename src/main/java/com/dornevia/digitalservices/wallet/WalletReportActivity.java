/*
 * Shows the member's wallets as a two-column grid and loads their balances from the server.
 * onCreate builds the tile list, binds it to the RecyclerView, then starts an asynchronous Volley
 * GET for the member's dashboard; the response fills four balance fields that onSelectService
 * later passes to WalletBalanceActivity as intent extras. The member id from SavedPrefs goes into
 * the URL query, and together with the auth name and login type into the request headers. The
 * balance fields stay null until the response is parsed, so a wallet chosen before that is opened
 * with a null balance.
 */
package com.dornevia.digitalservices.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dornevia.digitalservices.R;
import com.dornevia.digitalservices.e_service.eadapter.EServiceAdapter;
import com.dornevia.digitalservices.e_service.epojo.EServiceData;
import com.dornevia.digitalservices.helpers.VolleySingleton;
import com.dornevia.digitalservices.utils.SavedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletReportActivity extends AppCompatActivity {

    Context context;
    Activity activity;
    Toolbar mToolbar;
    String bonusWallet, mainWallet, incomeWallet, serviceWallet;
    ArrayList<EServiceData> wrList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_report);

        context = this;
        activity = this;
        mToolbar = findViewById(R.id.walletReport_toolbar);
        mToolbar.setTitle("All Wallet");
        setSupportActionBar(mToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // fillWalletType must run before walletRecyclerInflater, because the adapter is built from
        // wrList; in the other order it would receive null.
        fillWalletType();
        walletRecyclerInflater();
        fetchWalletData("https://bank.example/android.asmx/GetMemberMLMDashBoard?MemberId="+ SavedPrefs.getMemberId(WalletReportActivity.this));

    }

    private void fetchWalletData(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Fetch Wallet Data", response);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // An empty object {} skips parsing and leaves all balances null; a missing or
                    // empty "Table" array makes getJSONArray or getJSONObject(0) throw
                    // JSONException, which the catch shows as a toast.
                    if (jsonObject.length() != 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Table");
                        JSONObject obj = jsonArray.getJSONObject(0);
                        // optDouble gives NaN when the key is missing or not numeric, and
                        // String.valueOf of a double always has a decimal point: a BonusWallet of
                        // 100 becomes "100.0", while a missing one becomes "NaN" and then "0"
                        // through isNullCheck.
                        bonusWallet = isNullCheck(String.valueOf(obj.optDouble("BonusWallet")));
                        mainWallet = isNullCheck(String.valueOf(obj.optDouble("MainWallet")));
                        incomeWallet = isNullCheck(String.valueOf(obj.optDouble("IncomeWallet")));
                        serviceWallet = isNullCheck(String.valueOf(obj.optDouble("ServiceWallet")));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Error : " + e.toString(), Toast.LENGTH_SHORT).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Error : " + error.toString(), Toast.LENGTH_SHORT).show();

            }
        }) {
            // Volley asks for the headers when it sends the request, so these SavedPrefs values
            // are read at send time, not when the request object is built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                map.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                map.put("LoginId", SavedPrefs.getMemberId(context));
                return map;
            }
        };
        // The first attempt may wait 30 seconds before timing out; the retry count and backoff
        // multiplier stay at Volley's defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // This only queues the request; the listeners above run later, after onCreate has
        // returned.
        VolleySingleton.getInstance(WalletReportActivity.this).addToRequestQueue(stringRequest);

    }


    private void walletRecyclerInflater() {
        RecyclerView wrRecycler = findViewById(R.id.walletReport_recyclerView);
        EServiceAdapter wrAdapter = new EServiceAdapter(context, wrList);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        wrRecycler.setLayoutManager(manager);
        wrRecycler.setNestedScrollingEnabled(false);
        wrRecycler.setAdapter(wrAdapter);

    }


    /**
     * Builds the tiles shown in the grid, here a single Service Wallet entry.
     */
    private void fillWalletType() {
        wrList = new ArrayList<>();
        wrList.add(new EServiceData("Service Wallet", R.drawable.mall, 4));

    }

    /**
     * Maps positions 1 to 4 to the bonus, main, income and service balances, each sent with the
     * title and position as extras; any other position only shows a "Coming Soon" toast.
     */
    public void onSelectService(int position, String title, int repCode) {

        Intent intentWR = new Intent(context, WalletBalanceActivity.class);
        switch (position) {
            case 1:
                intentWR.putExtra("id", position);
                intentWR.putExtra("title", title);
                intentWR.putExtra("balance", bonusWallet);
                startActivity(intentWR);
                break;
            case 2:
                intentWR.putExtra("id", position);
                intentWR.putExtra("title", title);
                intentWR.putExtra("balance", mainWallet);
                startActivity(intentWR);
                break;
            case 3:
                intentWR.putExtra("id", position);
                intentWR.putExtra("title", title);
                intentWR.putExtra("balance", incomeWallet);
                startActivity(intentWR);
                break;
            case 4:
                intentWR.putExtra("id", position);
                intentWR.putExtra("title", title);
                intentWR.putExtra("balance", serviceWallet);
                startActivity(intentWR);
                break;
            default:
                Toast.makeText(context, "Coming Soon", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen the same way the back button does.
        if (id == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns "NaN", null, empty and single-space input into "0" and returns anything else
     * unchanged, so "250.5" stays "250.5".
     */
    private String isNullCheck(String input) {
        if (input == null || input.equals("NaN") || input.equals(""))
            return "0";
        else if (input.equals(" "))
            return "0";
        else
            return input;
    }

}
