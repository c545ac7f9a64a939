/*
 * Shows a dialog titled with the app name and the given message; its OK button has no listener, so
 * tapping it only closes the dialog.
 */
package com.dornevia.digitalservices.constant;

import android.app.AlertDialog;
import android.content.Context;

import com.dornevia.digitalservices.R;

public class AlertModel {

    public void show(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
