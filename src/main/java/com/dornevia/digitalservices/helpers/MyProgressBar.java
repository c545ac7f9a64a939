/*
 * Shows at most one blocking "Please wait..." dialog per activity and hides it again, remembering
 * each shown dialog in a weak-keyed map from activity to dialog.
 */
package com.dornevia.digitalservices.helpers;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.Map;
import java.util.WeakHashMap;

public class MyProgressBar {

    private static final Map<Activity, ProgressDialog> dialogs = new WeakHashMap<>();

    public static void showProgress(Activity activity) {
        if (dialogs.containsKey(activity)) {
            return;
        }
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        // The back key cannot close this dialog, so every path after showProgress must reach
        // hideProgress.
        progressDialog.setCancelable(false);
        progressDialog.show();
        dialogs.put(activity, progressDialog);
    }

    public static void hideProgress(Activity activity) {
        ProgressDialog progressDialog = dialogs.remove(activity);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
