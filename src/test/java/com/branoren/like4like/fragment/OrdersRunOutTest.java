/*
 * Checks the get-coins screen when no orders are left. frank signs in, five seed orders are
 * skipped directly through TroyApiManager, and only then is MainActivity built. Its board request
 * finds nothing, so the server's message shows as a toast and the loading dialog is no longer
 * showing.
 */
package com.branoren.like4like.fragment;

import static com.branoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.branoren.TestSupport;
import com.branoren.WithStandIns;
import com.branoren.like4like.activity.MainActivity;
import com.branoren.troyapi.TroyApiManager;
import com.branoren.troyapi.network.response.DoOrderResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** Get coins once a tab's orders have run out (a class of its own: OrderManager starts empty). */
@RunWith(RobolectricTestRunner.class)
public class OrdersRunOutTest extends WithStandIns {

    @Test
    public void whenTheOrdersRunOutTheServersMessageShowsAndNoLoadingDialogStays() {
        TestSupport.signIn("frank", "frank-pass");
        AtomicInteger done = new AtomicInteger();
        // Each seed order is skipped with doOrder(true, …) on frank's account; the test relies on
        // these skips leaving the board empty.
        for (String orderId : new String[] {"seed-1", "seed-2", "seed-3", "seed-4", "seed-5"}) {
            TroyApiManager.sharedInstance().doOrder(true, orderId, new TroyApiManager.TroyCallBack<DoOrderResponse>() {
                @Override
                public void onSuccess(DoOrderResponse response) {
                    done.incrementAndGet();
                }

                @Override
                public void onFail(String reason) {
                    fail(reason);
                }
            });
        }
        // All five answers must be in before MainActivity asks for the board; otherwise an order
        // could still be listed.
        waitFor(() -> done.get() == 5);

        // MainActivity is built only now, so its first board request comes after all the skips.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No orders right now. Try again later.", ShadowToast.getTextOfLatestToast());
        // The latest dialog is the loading dialog opened for the board request; it must be
        // dismissed on the empty answer too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
