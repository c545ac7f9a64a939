package com.dornevia.digitalservices.wallet;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.digitalservices.BackendStandIn;
import com.dornevia.digitalservices.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WalletReportActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        BackendStandIn.start();
    }

    @Test
    public void serviceWalletTileShowsItsBalance() throws Exception {
        BackendStandIn.signInMember(RuntimeEnvironment.getApplication());
        WalletReportActivity a = Robolectric.buildActivity(WalletReportActivity.class).setup().get();
        BackendStandIn.waitFor(() -> a.serviceWallet != null);
        RecyclerView tiles = a.findViewById(R.id.walletReport_recyclerView);
        tiles.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(800, EXACTLY));
        tiles.layout(0, 0, 480, 800);
        tiles.getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WalletBalanceActivity.class.getName(), next.getComponent().getClassName());
        WalletBalanceActivity b = Robolectric.buildActivity(WalletBalanceActivity.class, next).setup().get();
        // AEPS withdrawals move the service wallet: compare with what the backend holds now.
        String held = BackendStandIn.firstRow("http://bank.example/android.asmx/GetMemberMLMDashBoard?MemberId=1").getString("ServiceWallet");
        assertEquals(" \u20B9 " + Double.parseDouble(held), ((TextView) b.findViewById(R.id.walletBalance_showBalance)).getText().toString());
    }
}
