/*
 * Checks TroyStandIn's rules for orders, goods and receipts through the app's own managers, with
 * this class as every listener. Each call goes through await, which waits for a callback to fill
 * result. A success writes "coins N" and a failure writes the server's message, so one string
 * comparison checks both the outcome and the balance. Each test signs in as a different user, so
 * none depends on coins or seen marks that another left behind.
 */
package com.branoren.troyapi;

import static com.branoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.branoren.WithStandIns;
import com.branoren.instagramapi.entity.Post;
import com.branoren.like4like.mode.GoodsManager;
import com.branoren.like4like.mode.OrderManager;
import com.branoren.like4like.mode.UserManager;
import com.branoren.troyapi.network.entity.Goods;
import com.branoren.troyapi.network.entity.Order;
import com.branoren.troyapi.network.response.DoOrderResponse;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TroyServerRulesTest extends WithStandIns implements UserManager.LoginListener, OrderManager.OrderManagerDelegate,
        GoodsManager.BuyGoodsListener, TroyApiManager.TroyCallBack<DoOrderResponse> {
    /**
     * Only onLoadSuccess sets this, and nothing resets it, since only one test waits on it.
     */
    private boolean loaded;
    private String result;

    private String await(Runnable call) {
        // Clearing first matters, or a value left by the previous call would end the wait at once.
        result = null;
        call.run();
        waitFor(() -> result != null);
        return result;
    }

    private void signIn(String name) {
        assertEquals("signed in", await(() -> UserManager.sharedInstance().login(name, name + "-pass", this)));
    }

    @Test
    public void boardLeavesOutOwnAndDoneOrders() {
        signIn("alice");
        // Doing seed-1 without skipping earns its reward, from 30 to 32, and marks alice as having
        // seen it.
        assertEquals("coins 32", await(() -> TroyApiManager.sharedInstance().doOrder(false, "seed-1", this)));
        OrderManager orders = OrderManager.sharedInstance();
        orders.setDelegate(this);
        // Drains the orders the manager already holds until nextOrder returns null, then waits for
        // onLoadSuccess before reading the board again.
        while (orders.nextOrder(TroyApiManager.GetBoardType.Get_Like_Type) != null) {
        }
        waitFor(() -> loaded);
        orders.setDelegate(null);
        Set<String> board = new HashSet<>();
        for (Order o; (o = orders.nextOrder(TroyApiManager.GetBoardType.Get_Like_Type)) != null; ) {
            board.add(o.getOrderId());
        }
        // The server's board leaves out orders the caller owns, has already seen or that are full,
        // so seed-1 is missing.
        assertEquals(Set.of("seed-2", "seed-3", "seed-4"), board);
    }

    @Test
    public void skipEarnsNothingAndDoneOrderEarnsReward() {
        signIn("bob");
        // A skip marks the order as seen but pays nothing, so only the second call moves the
        // balance from 30 to 32.
        assertEquals("coins 30", await(() -> TroyApiManager.sharedInstance().doOrder(true, "seed-2", this)));
        assertEquals("coins 32", await(() -> TroyApiManager.sharedInstance().doOrder(false, "seed-4", this)));
    }

    @Test
    public void buyingLikesWithTooFewCoinsIsRefused() {
        signIn("carol");
        Post post = new Gson().fromJson("{pk:'2202',image_versions2:{candidates:[{url:'/media/2202.jpg'}]}}", Post.class);
        Goods likes50 = GoodsManager.sharedInstance().getLikeGoods().get(1);
        assertEquals("likes_50", likes50.getGoodsId());
        // likes_50 costs 90 and carol holds 30, so the buy is refused before any coins are taken
        // or an order for post 2202 is opened.
        assertEquals("Not enough coins: 90 needed", await(() -> GoodsManager.sharedInstance().buyLikes(likes50, post, this)));
        assertEquals(30, sStandIns.troy.coins("1003"));
        assertFalse(sStandIns.troy.hasOpenOrder("like", "2202"));
    }

    @Test
    public void receiptCreditsCoins() {
        signIn("dave");
        sStandIns.troy.setAcceptingReceipts(true);
        // onSuccess(String) reports the app's balance, so this checks that the app's count, not
        // only the server's, rose from 30 to 130.
        assertEquals("coins 130", await(() -> GoodsManager.sharedInstance().verifyReceipt("coins_100", "token-dave", "{}", "sig", this)));
        sStandIns.troy.setAcceptingReceipts(false);
    }

    @Override
    public void onLoginSuccess() {
        result = "signed in";
    }

    @Override
    public void onLoginFail(String message) {
        result = message;
    }

    @Override
    public void onLoadingMore() {
    }

    @Override
    public void onLoadSuccess() {
        loaded = true;
    }

    @Override
    public void onLoadError(String reason) {
        result = reason;
    }

    @Override
    public void onDoOrderError(String error) {
        result = error;
    }

    @Override
    public void onDoOrderSuccess(int coins) {
        result = "coins " + coins;
    }

    @Override
    public void onFail(String reason) {
        result = reason;
    }

    @Override
    public void onSuccess(String message) {
        result = "coins " + UserManager.sharedInstance().getCoins();
    }

    @Override
    public void onSuccess(DoOrderResponse response) {
        result = "coins " + response.getCoinsInAccount();
    }
}
