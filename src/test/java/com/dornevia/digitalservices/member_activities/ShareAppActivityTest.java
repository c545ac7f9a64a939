/*
 * Checks that the share button wraps a send intent in a chooser whose text holds the member's
 * referral code. It also checks that the share_app_whatsapp button shows a toast when no installed
 * activity can take its intent.
 */
package com.dornevia.digitalservices.member_activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dornevia.digitalservices.BackendStandIn;
import com.dornevia.digitalservices.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareAppActivityTest {

    @Test
    public void sharesTheReferralCodeThroughTheChooserOrTellsWhatsappIsMissing() {
        BackendStandIn.signInMember(RuntimeEnvironment.getApplication());
        ShareAppActivity a = Robolectric.buildActivity(ShareAppActivity.class).setup().get();
        a.findViewById(R.id.share_app_shareApp).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The inner intent is the one the chooser offers to the apps.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Referral code MEM0001"));

        // From here on, Robolectric throws ActivityNotFoundException when no activity resolves a
        // started intent, so the next click takes the screen's not-installed path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        a.findViewById(R.id.share_app_whatsapp).performClick();
        assertEquals("Whatsapp has not been installed.", ShadowToast.getTextOfLatestToast());
    }
}
