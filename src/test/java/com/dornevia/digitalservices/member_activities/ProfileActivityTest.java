/*
 * Loads the profile of the signed-in member and waits until the backend's record fills the member
 * code. It then checks six fields and toggles the two ExpandableLayout sections by clicking the
 * view placed just before each one in their shared parent. Last, it checks that the update button
 * starts UpdateProfileActivity.
 */
package com.dornevia.digitalservices.member_activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.dornevia.digitalservices.BackendStandIn;
import com.dornevia.digitalservices.R;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        BackendStandIn.start();
    }

    @Test
    public void showsTheRecordTogglesSectionsAndOpensUpdate() {
        BackendStandIn.signInMember(RuntimeEnvironment.getApplication());
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TextView code = a.findViewById(R.id.profile_member_code);
        // The record arrives asynchronously, so the fields are read only once the member code has
        // text.
        BackendStandIn.waitFor(() -> code.length() > 0);
        String[] shown = {"MEM0001", "Ravi Kumar", "Main Branch", "Suresh Kumar", "9876543210", "SB10000011"};
        int[] ids = {R.id.profile_member_code, R.id.profile_member_name, R.id.profile_branch, R.id.profile_fh_name,
                R.id.profile_contact, R.id.profile_sac_number};
        // The expected values and the ids pair by index.
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], ((TextView) a.findViewById(ids[i])).getText().toString());

        ExpandableLayout one = a.findViewById(R.id.ex1), two = a.findViewById(R.id.ex2);
        ViewGroup sections = (ViewGroup) one.getParent();
        // The clickable header of each section is the sibling just before its layout, at index
        // minus one in the parent.
        sections.getChildAt(sections.indexOfChild(two) - 1).performClick();
        assertTrue(two.isExpanded());
        sections.getChildAt(sections.indexOfChild(one) - 1).performClick();
        assertTrue(one.isExpanded());
        // Opening the first section closes the second, so only one of them is expanded at a time.
        assertFalse(two.isExpanded());

        a.findViewById(R.id.profile_update_btn).performClick();
        assertEquals(UpdateProfileActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
