package com.branoren.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IabResultTest {
    private IabResult mResult;

    @After
    public void stopSelling() {
        InAppBillingService.setSelling(false);
    }

    @Test
    public void messageIsDescriptionAloneOrAfterText() {
        String desc = IabHelper.getResponseDesc(6);
        assertEquals(desc, new IabResult(6, null).getMessage());
        assertEquals(desc, new IabResult(6, "  ").getMessage());
        assertEquals("Oops (response: " + desc + ")", new IabResult(6, "Oops").getMessage());
    }

    @Test
    public void onlyZeroSucceeds() {
        assertTrue(new IabResult(0, "").isSuccess());
        assertTrue(new IabResult(1, "").isFailure());
        assertTrue(new IabResult(-1003, "").isFailure());
    }

    @Test
    public void purchaseFailsUnpaidAndSoldOneFailsSignatureCheck() throws Exception {
        assertEquals(1, buy().getResponse());
        InAppBillingService.setSelling(true);
        IabResult sold = buy();
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, sold.getResponse());
        assertTrue(sold.getMessage().startsWith("Signature verification failed"));
    }

    private IabResult buy() throws Exception {
        mResult = null;
        IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(), "");
        helper.startSetup(result -> { });
        helper.launchPurchaseFlow(null, "1", 1, (result, info) -> mResult = result);
        shadowOf(Looper.getMainLooper()).idle();
        return mResult;
    }
}
