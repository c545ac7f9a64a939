/*
 * Holds one Volley request queue for the application and builds it on first use.
 */
package com.dornevia.digitalservices.helpers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {

    private static VolleySingleton instance;
    private final Context context;
    private final RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        // A call whose application context differs from the stored one replaces the instance and
        // its queue, so later requests go to the new queue.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new VolleySingleton(context.getApplicationContext());
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
