package com.dornevia.digitalservices.aeps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.dornevia.digitalservices.BackendStandIn;
import com.dornevia.digitalservices.R;
import com.dornevia.digitalservices.constant.BankDetails;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import rdservice.RdService;

/** The host's part of the RD service (installed package, answered INFO / CAPTURE intents) and the AEPS form's path. */
final class RdServiceHost {
    static final String MANTRA = "MANTRA.MSIPL", MORPHO = "Morpho.SmartChip";

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Answers the RD service intent the activity started last, as the device dpId does; with no dpId, as a cancel. */
    static void answer(Activity activity, String dpId) {
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (dpId == null) {
            shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
            return;
        }
        boolean info = asked.getAction().endsWith(".INFO");
        Intent data = new Intent().putExtra(info ? "DEVICE_INFO" : "PID_DATA",
                info ? RdService.deviceInfo(dpId) : RdService.pidData(dpId, asked.getStringExtra("PID_OPTIONS")));
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, data);
    }

    /** Fills the form (mobile, Aadhaar, the one bank the search finds), proceeds, captures; returns the next screen or null. */
    static Intent transact(Activity form, String aadhaar, String bankSearch) {
        proceed(form, aadhaar, bankSearch);
        answer(form, MANTRA);
        BackendStandIn.waitFor(() -> form.findViewById(R.id.proceed_btn).isEnabled());
        Intent next = shadowOf(form).getNextStartedActivity(); // the latest: the report screen, or else the capture intent
        return next.getComponent() != null ? next : null;
    }

    /** Fills the form and proceeds: the RD service is asked to capture. */
    static void proceed(Activity form, String aadhaar, String bankSearch) {
        ((EditText) form.findViewById(R.id.mobile)).setText("9123456780");
        ((EditText) form.findViewById(R.id.aadhar)).setText(aadhaar);
        form.findViewById(R.id.bank).performClick();
        ShadowActivity shadow = shadowOf(form);
        Intent asked = shadow.getNextStartedActivityForResult().intent;
        BankDetails banks = Robolectric.buildActivity(BankDetails.class, asked).setup().get();
        ListView list = banks.findViewById(R.id.banklist);
        BackendStandIn.waitFor(() -> list.getAdapter() != null);
        ((SearchView) banks.findViewById(R.id.searchbank)).setQuery(bankSearch, false);
        BackendStandIn.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        shadow.receiveResult(asked, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        form.findViewById(R.id.proceed_btn).performClick();
    }
}
