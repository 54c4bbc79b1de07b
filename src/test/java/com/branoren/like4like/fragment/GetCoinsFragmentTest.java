/*
 * Checks the get-coins screen after signing in as alice, user id 1001, before every test. The
 * tests cover earning by liking or following an order, skipping, a like that Instagram refuses,
 * and the per-action limits that ActionLimitHelper keeps in SharedPreferences. The troy server's
 * answer sets the balance through UserManager's coins listener. Assertions compare that balance
 * with both servers' state read through sStandIns.
 */
package com.branoren.like4like.fragment;

import static com.branoren.TestSupport.waitFor;
import static com.branoren.like4like.mode.ActionLimitHelper.Action_Type.FOLLOW;
import static com.branoren.like4like.mode.ActionLimitHelper.Action_Type.LIKE;
import static com.branoren.like4like.mode.ActionLimitHelper.addActionCount;
import static com.branoren.like4like.mode.ActionLimitHelper.checkActionCoolDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.widget.Button;
import android.widget.TextView;

import com.branoren.TestSupport;
import com.branoren.instagramapi.ApiManager;
import com.branoren.WithStandIns;
import com.branoren.like4like.R;
import com.branoren.like4like.activity.MainActivity;
import com.branoren.like4like.application.MyApplication;
import com.branoren.like4like.mode.UserManager;
import com.branoren.troyapi.network.entity.Order;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class GetCoinsFragmentTest extends WithStandIns {
    private MainActivity mMain;

    @Before
    public void signIn() {
        mMain = TestSupport.signInToMain("alice", "alice-pass");
    }

    private OrderFragment shown() {
        // Looked up on every call rather than kept, so each check sees whatever fragment
        // order_container holds at that moment.
        return (OrderFragment) mMain.getSupportFragmentManager().findFragmentById(R.id.order_container);
    }

    private Order waitForOrder() {
        waitFor(() -> shown().getOrder() != null);
        return shown().getOrder();
    }

    /** Clicks the button and returns the balance that the troy server's answer sets. */
    private int clickAndWaitForBalance(int buttonId) {
        // -1 means no answer yet; any balance the listener sets, 0 included, is at least 0 and
        // ends the wait.
        AtomicInteger balance = new AtomicInteger(-1);
        UserManager.sharedInstance().setCoinsListener(balance::set);
        mMain.findViewById(buttonId).performClick();
        waitFor(() -> balance.get() >= 0);
        return balance.get();
    }

    @Test
    public void likingAnOrderEarnsItsRewardAndShowsTheNextOrder() {
        Order order = waitForOrder();
        assertEquals("like", order.getKind());
        int before = UserManager.sharedInstance().getCoins();

        // A like order pays 2 coins here, so the balance reported to the app and the balance
        // stored on the troy server must both be before + 2.
        assertEquals(before + 2, clickAndWaitForBalance(R.id.action_button));
        assertTrue(sStandIns.instagram.hasLiked("1001", order.getPostId()));
        assertEquals(before + 2, sStandIns.troy.coins("1001"));
        // The finished order is compared by identity, so the wait ends once the fragment shows any
        // other order object.
        waitFor(() -> shown().getOrder() != order);
    }

    @Test
    public void aLikeThatInstagramRefusesEarnsNothing() {
        waitForOrder();
        int before = UserManager.sharedInstance().getCoins();
        // With the Instagram cookies cleared the like fails: the toast reads "login_required" and
        // the troy balance stays unchanged.
        ApiManager.sharedInstance().cleanAllCookies();

        mMain.findViewById(R.id.action_button).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("login_required", ShadowToast.getTextOfLatestToast());
        assertEquals(before, sStandIns.troy.coins("1001"));
    }

    @Test
    public void followingAnOrderEarnsItsReward() {
        waitForOrder();
        ((TabLayout) mMain.findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertEquals("Follow", ((Button) mMain.findViewById(R.id.action_button)).getText().toString());
        Order order = waitForOrder();
        assertEquals("follow", order.getKind());

        int before = UserManager.sharedInstance().getCoins();
        // A follow order pays 4 coins, twice a like order's reward.
        assertEquals(before + 4, clickAndWaitForBalance(R.id.action_button));
        assertTrue(sStandIns.instagram.isFollowing("1001", order.getUserId()));
    }

    @Test
    public void skippingAnOrderEarnsNothingAndLikesNothing() {
        Order order = waitForOrder();
        int before = UserManager.sharedInstance().getCoins();

        // Skipping still gets an answer that reports a balance, so the listener fires, with the
        // balance unchanged.
        assertEquals(before, clickAndWaitForBalance(R.id.skip_button));
        assertFalse(sStandIns.instagram.hasLiked("1001", order.getPostId()));
        waitFor(() -> shown().getOrder() != order);
    }

    @Test
    public void pastTheLimitPerMinuteTheSlowDownDialogShowsAndNothingIsSent() {
        Order order = waitForOrder();
        // Three likes recorded directly pass the per-minute like limit, so the next tap must show
        // the slow-down dialog and send nothing.
        for (int i = 0; i < 3; i++) {
            addActionCount(LIKE);
        }

        mMain.findViewById(R.id.action_button).performClick();
        // The click shows the dialog synchronously, so it can be read without waiting.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("like posts too fast"));
        // A condition that is always true runs exactly one idle of the main looper, letting any
        // answer already posted arrive before the order is compared.
        waitFor(() -> true);
        // assertSame proves the very same order object is still shown, so nothing advanced it.
        assertSame(order, shown().getOrder());
        assertFalse(sStandIns.instagram.hasLiked("1001", order.getPostId()));
    }

    @Test
    public void theLongestWaitWinsAndEachWindowResetsAfterItsInterval() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        addActionCount(FOLLOW);
        addActionCount(FOLLOW);
        // Two follows reach the minute limit. The wait is in seconds and at most 60, because that
        // window started just now.
        long minuteWait = checkActionCoolDown(FOLLOW);
        assertTrue(minuteWait > 55 && minuteWait <= 60);

        // Counts are stored under keys made of the action, the window and the user id. An hour
        // count of 30 passes that window's limit, and its wait of over 3500 seconds outranks the
        // minute's.
        prefs.edit().putLong("followCountKey_hour_1001", 30).commit();
        assertTrue(checkActionCoolDown(FOLLOW) > 3500);

        long now = System.currentTimeMillis() / 1000;
        // Moving both window starts back past their intervals, by 61 s and 3601 s, lets them
        // reset, so the cool-down turns negative even though the hour count was 30.
        prefs.edit().putLong("followStartTimeKey_min_1001", now - 61)
                .putLong("followStartTimeKey_hour_1001", now - 3601).commit();
        assertTrue(checkActionCoolDown(FOLLOW) < 0);
        // After the reset, the next follow starts the minute count at 1, while the day window,
        // which was not moved, goes from 2 to 3.
        addActionCount(FOLLOW);
        assertEquals(1, prefs.getLong("followCountKey_min_1001", 0));
        assertEquals(3, prefs.getLong("followCountKey_day_1001", 0));
    }
}
