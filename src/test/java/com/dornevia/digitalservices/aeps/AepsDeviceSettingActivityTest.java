/*
 * Checks the device-setting screen, where a transaction type and a device are picked, proceed is
 * pressed, and RdServiceHost answers the RD service's INFO request. An installed service whose
 * answer names the picked device opens the balance-enquiry or withdrawal form, carrying type and
 * device extras. A service that is not installed opens its store page instead, and an answer from
 * another device shows a not-ready dialog.
 */
package com.dornevia.digitalservices.aeps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dornevia.digitalservices.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AepsDeviceSettingActivityTest {

    /**
     * Clicks run in a fixed order: type, then device, then proceed, so the check runs with both
     * choices set.
     */
    private static Activity proceed(int type, int device) {
        Activity setting = Robolectric.buildActivity(AepsDeviceSettingActivity.class).setup().get();
        setting.findViewById(type).performClick();
        setting.findViewById(device).performClick();
        setting.findViewById(R.id.proceed).performClick();
        return setting;
    }

    @Test
    public void theDeviceNamedByItsServiceOpensTheChosenForm() {
        // Both packages are installed so that each picked device finds its service; Robolectric
        // resets them before the next test.
        RdServiceHost.install("com.mantra.rdservice");
        RdServiceHost.install("com.scl.rdservice");
        Activity setting = proceed(R.id.cw, R.id.mantra);
        // answer replies to the INFO request with device info for this dpId, which matches the
        // picked device.
        RdServiceHost.answer(setting, RdServiceHost.MANTRA);
        Intent form = shadowOf(setting).getNextStartedActivity();
        assertEquals(AepsCashWithdrawalActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("cw", form.getStringExtra("type"));
        assertEquals("mantra", form.getStringExtra("device"));

        setting = proceed(R.id.be, R.id.morpho);
        RdServiceHost.answer(setting, RdServiceHost.MORPHO);
        form = shadowOf(setting).getNextStartedActivity();
        assertEquals(AepsBalanceEnquiryActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("be", form.getStringExtra("type"));
        assertEquals("morpho", form.getStringExtra("device"));
    }

    @Test
    public void aMissingServiceOpensItsStorePage() {
        // No package is installed in this test, so proceed leads to a view intent for the store
        // page rather than an RD request.
        Activity setting = proceed(R.id.be, R.id.mantra);
        Intent store = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.mantra.rdservice&hl=en", store.getDataString());
    }

    @Test
    public void anotherDeviceIsNotReady() {
        RdServiceHost.install("com.scl.rdservice");
        Activity setting = proceed(R.id.be, R.id.morpho);
        // The picked device's service is installed, but the answer carries the other device's
        // dpId.
        RdServiceHost.answer(setting, RdServiceHost.MANTRA);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Device Not Connected / Not Ready", message.getText().toString());
        // The next started intent is still the INFO request, so nothing was started after the
        // refusal.
        assertEquals("in.gov.uidai.rdservice.fp.INFO", shadowOf(setting).getNextStartedActivity().getAction()); // no form
    }
}
