/*
 * Opens RechargeActivity the way the home screen does, with a "type" extra of 1 for mobile or 2
 * for DTH. pick opens the operator dialog, checks the list the backend supplied in order, and taps
 * one operator. The tests then wait for that operator's code to appear. The mobile test goes on
 * through validation, a nine-digit number and then an amount of ".", before a valid recharge. It
 * checks that the last URL sent carries the operator code and a request id that parses as the
 * current time.
 */
package com.dornevia.digitalservices.member_activities;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.digitalservices.BackendStandIn;
import com.dornevia.digitalservices.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        BackendStandIn.start();
    }

    @Test
    public void mobileOperatorShowsItsCodeAndAValidNumberRecharges() throws Exception {
        RechargeActivity a = pick(1, "Jio", "[Airtel, Jio, Vi, BSNL]");
        // The operator code is filled asynchronously after the tap, so the test waits for it.
        BackendStandIn.waitFor(() -> ((TextView) a.findViewById(R.id.TxtOperatorCode)).getText().toString().equals("JO"));
        ((TextView) a.findViewById(R.id.re_mobile)).setText("987654321");
        ((TextView) a.findViewById(R.id.re_amount)).setText("10");
        // A nine-digit number is refused with a toast and the screen stays open.
        a.findViewById(R.id.re_button).performClick();
        assertEquals("Enter a Valid Operator Number", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        ((TextView) a.findViewById(R.id.re_mobile)).setText("9876543210");
        ((TextView) a.findViewById(R.id.re_amount)).setText(".");
        a.findViewById(R.id.re_button).performClick();
        // An amount of "." is refused with its own toast.
        assertEquals("Enter a Valid Amount", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.re_amount)).setText("10");
        // The list is taken before the click and read after it. Its last entry is the recharge
        // request.
        List<String> sent = BackendStandIn.sentUrls(a);
        a.findViewById(R.id.re_button).performClick();
        BackendStandIn.waitFor(a::isFinishing);
        // The amount typed as "10" is reported with two decimals, "10.00", and the screen finishes
        // once the request succeeds.
        assertEquals("Recharge of Rs. 10.00 to 9876543210 Successful", ShadowToast.getTextOfLatestToast());
        Uri asked = Uri.parse(sent.get(sent.size() - 1));
        assertEquals("JO", asked.getQueryParameter("opid"));
        // The request id is the time of asking, day month year hour (0-23) minute second
        SimpleDateFormat requestId = new SimpleDateFormat("ddMMyyyyHHmmss");
        // Strict parsing, so an id with an out-of-range field such as month 13 throws instead of
        // rolling over into the next year.
        requestId.setLenient(false);
        // The id must parse to within two minutes of now, in either direction. For example, an id
        // 30 seconds old gives 30000, which is under 120000.
        assertTrue(Math.abs(requestId.parse(asked.getQueryParameter("urid")).getTime() - System.currentTimeMillis()) < 120_000);
    }

    @Test
    public void dthOperatorShowsItsCode() {
        RechargeActivity a = pick(2, "Dish TV", "[Tata Play, Dish TV, Airtel Digital TV]");
        // The DTH list supplies its own operator code, and the chosen name is shown on the select
        // field.
        BackendStandIn.waitFor(() -> ((TextView) a.findViewById(R.id.TxtOperatorCode)).getText().toString().equals("DT"));
        assertEquals("Dish TV", ((TextView) a.findViewById(R.id.re_select_op)).getText().toString());
    }

    // Opens the screen as the home screen does, checks the backend's operator list and taps one.
    private static RechargeActivity pick(int type, String name, String listed) {
        BackendStandIn.signInMember(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class).putExtra("type", type);
        RechargeActivity a = Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
        a.findViewById(R.id.re_select_op).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recycler);
        // The operator list loads asynchronously, so the test waits until the adapter is set.
        BackendStandIn.waitFor(() -> list.getAdapter() != null);
        // Measuring and laying out the list, 480 by 4000 pixels, makes the RecyclerView create a
        // child view per visible row. The tall height lets every operator show, so getChildCount
        // counts them all.
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(((TextView) list.getChildAt(i)).getText().toString());
        // The names are compared in order as one list string such as "[A, B, C]".
        assertEquals(listed, names.toString());
        list.getChildAt(names.indexOf(name)).performClick();
        return a;
    }
}
