/*
 * Fills in and submits UpdateProfileActivity for the signed-in member, then opens ProfileActivity
 * from the intent it started and checks that the submitted values came back. A second test checks
 * that a submit without an image is refused before anything is sent. open() gives each test a
 * freshly built screen after signing a member in. Images come from a content URI that the shadow
 * content resolver answers with a small PNG. Dates go through the date picker dialogs, list values
 * through Pick.row, and the confirm and result dialogs are answered with their positive and
 * negative buttons.
 */
package com.dornevia.digitalservices.member_activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dornevia.digitalservices.BackendStandIn;
import com.dornevia.digitalservices.Pick;
import com.dornevia.digitalservices.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateProfileActivityTest {
    /**
     * Set by open() before each test, so no state carries between tests.
     */
    UpdateProfileActivity a;

    @BeforeClass
    public static void backend() throws Exception {
        BackendStandIn.start();
    }

    /**
     * Runs before each test, after the class-wide backend start.
     */
    @Before
    public void open() {
        BackendStandIn.signInMember(RuntimeEnvironment.getApplication());
        a = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
    }

    // The one profile update of the suite (the backend allows one per member).
    @Test
    public void confirmedUpdateShowsOnTheProfile() {
        // An 8 by 8 PNG is encoded into memory. The supplier below hands out a new stream over
        // these bytes each time the URI is opened, so the image can be read more than once.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        // The image and the signature each start a picker on the external images URI.
        // receiveResult then delivers the picked URI as if the user had chosen it.
        for (int id : new int[]{R.id.updateProfile_image, R.id.updateProfile_sign}) {
            a.findViewById(id).performClick();
            Intent asked = shadowOf(a).getNextStartedActivity();
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, asked.getData());
            shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picked));
        }
        // Each row holds the view id, the year, the zero-based month and the day. So 1990, 4, 7 is
        // 7 May 1990, shown on the profile as "07/05/1990", and 1993, 10, 2 shows as "02/11/1993".
        int[][] dates = {{R.id.updateProfile_dob, 1990, 4, 7}, {R.id.updateProfile_nominee_dob, 1993, 10, 2}};
        for (int[] d : dates) {
            a.findViewById(d[0]).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(d[1], d[2], d[3]);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Both sections' views are clicked before their lists are picked from.
        a.findViewById(R.id.updateProfile_communication_details).performClick();
        Pick.row(a.findViewById(R.id.updateProfile_state), "Maharashtra");
        Pick.row(a.findViewById(R.id.updateProfile_city), "Pune");
        a.findViewById(R.id.updateProfile_nominee_details).performClick();
        Pick.row(a.findViewById(R.id.updateProfile_nominee_relation), "Brother");
        int[] fields = {R.id.updateProfile_mother_name, R.id.updateProfile_email, R.id.updateProfile_permanent_add,
                R.id.updateProfile_pincode, R.id.updateProfile_nominee_name, R.id.updateProfile_nominee_contact};
        // These pair with fields by index. The nominee name at index 4 is typed but not checked on
        // the profile below.
        String[] typed = {"Kamla Devi", "ravi.new@example.com", "4 FC Road, Pune", "411004", "Sunita Kumar", "9876500022"};
        for (int i = 0; i < fields.length; i++) ((TextView) a.findViewById(fields[i])).setText(typed[i]);

        // Submit opens a confirmation dialog, and only its positive button sends the update.
        a.findViewById(R.id.updateProfile_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the latest dialog's message reads the success text. message() returns null
        // while the latest dialog has no message view.
        BackendStandIn.waitFor(() -> "Profile Updated Successfully".equals(message()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        TextView email = p.findViewById(R.id.profile_email);
        // The profile reloads from the backend, so its fields are read only after the email has
        // text.
        BackendStandIn.waitFor(() -> email.length() > 0);
        int[] shown = {R.id.profile_mother_name, R.id.profile_email, R.id.profile_permanent_add, R.id.profile_pincode,
                R.id.profile_nominee_contact, R.id.profile_state, R.id.profile_city, R.id.profile_nominee_relation,
                R.id.profile_dob, R.id.profile_nominee_dob};
        // The expected values pair with the profile ids by index. The dates come back zero-padded
        // as day/month/year.
        String[] expected = {typed[0], typed[1], typed[2], typed[3], typed[5], "Maharashtra", "Pune", "Brother",
                "07/05/1990", "02/11/1993"};
        for (int i = 0; i < shown.length; i++) assertEquals(expected[i], ((TextView) p.findViewById(shown[i])).getText().toString());
    }

    @Test
    public void missingImageIsRefusedBeforeAnythingIsSent() {
        // The screen is fresh from open() and no image was picked, so the image check is the first
        // to fail.
        a.findViewById(R.id.updateProfile_btn).performClick();
        assertEquals("Profile Image Required", ShadowToast.getTextOfLatestToast());
        // No dialog at all means the confirmation was never shown, so nothing was sent.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Returns the text of the latest dialog's platform message view, or null when that dialog has
     * no such view.
     */
    private static String message() {
        TextView m = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }
}
