/*
 * Checks that each of the employee home screen's two add buttons starts its own form, and that
 * pressing back on that form starts Main2Activity again and finishes the form. BackendStandIn is
 * started once for the class, and an employee is signed in before any home screen is built. The
 * helper builds a fresh home screen for each button, so the second check never reads an intent
 * left over from the first.
 */
package com.dornevia.digitalservices.employee_activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dornevia.digitalservices.BackendStandIn;
import com.dornevia.digitalservices.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    /**
     * Static and run once before any test in the class, so the backend is already up when the
     * first screen is built.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendStandIn.start();
    }

    @Test
    public void opensBothFormsAndBackReturnsHome() {
        BackendStandIn.signInEmployee(RuntimeEnvironment.getApplication());
        opensAndReturns(R.id.main2_add_dd, AddNewDDActivity.class);
        opensAndReturns(R.id.main2_add_rd, AddNewRDActivity.class);
    }

    /**
     * Gets its result by following the real path: it clicks on a new home screen, reads the intent
     * that the click started, and builds the form from that same intent so the form sees whatever
     * extras the home screen put on it.
     */
    private void opensAndReturns(int button, Class<? extends Activity> form) {
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
        home.findViewById(button).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(form.getName(), next.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(form, next).setup().get();
        // Back must do two things, both asserted below: start Main2Activity and finish the form.
        // Finishing alone would fail the first assertion.
        opened.onBackPressed();
        assertEquals(Main2Activity.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
        assertTrue(opened.isFinishing());
    }
}
