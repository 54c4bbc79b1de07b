/*
 * Drives the store tab through two purchases against InAppBillingService and checks that neither
 * adds coins. The first click runs while that service refuses to sell, so the toast must show
 * IabHelper's description of the code it returns. The second click comes after setSelling(true)
 * and brings back a purchase with a random signature, so the app's signature check fails. Both the
 * app's balance and TroyStandIn's then stay at 30.
 */
package com.branoren.like4like.fragment;

import static com.branoren.TestSupport.clickRow;
import static com.branoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.android.vending.billing.InAppBillingService;
import com.branoren.TestSupport;
import com.branoren.WithStandIns;
import com.branoren.iap.IabHelper;
import com.branoren.like4like.R;
import com.branoren.like4like.activity.MainActivity;
import com.branoren.like4like.mode.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreFragmentTest extends WithStandIns {

    @After
    public void stopSelling() {
        // The selling flag is static, so leaving it on would let purchases in later tests go
        // through.
        InAppBillingService.setSelling(false);
    }

    @Test
    public void aPurchaseFailsUnpaidAndASoldOneFailsTheSignatureCheck() {
        MainActivity main = TestSupport.signInToMain("erin", "erin-pass");
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(3).select();
        waitFor(() -> main.findViewById(R.id.store_reycler_view) != null);
        RecyclerView store = main.findViewById(R.id.store_reycler_view);

        clickRow(store, 0);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast only has to contain the description, so any extra wording around it still
        // passes.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(IabHelper.getResponseDesc(1)));

        InAppBillingService.setSelling(true);
        clickRow(store, 0);
        String failure = IabHelper.getResponseDesc(IabHelper.IABHELPER_VERIFICATION_FAILED);
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains(failure));
        assertEquals(30, UserManager.sharedInstance().getCoins());
        assertEquals(30, sStandIns.troy.coins("1005"));
    }
}
