/*
 * Checks the get-likes and get-followers tabs of MainActivity. The post grid loads pages while
 * scrolling until the server has no more. Choosing a post opens PopPostActivity with the post as
 * JSON, and its goods buy likes while the coins suffice; follower goods are bought from the
 * followers list. Each purchase is checked on the troy server and in UserManager's balance.
 */
package com.branoren.like4like.fragment;

import static com.branoren.TestSupport.clickRow;
import static com.branoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.branoren.TestSupport;
import com.branoren.WithStandIns;
import com.branoren.instagramapi.entity.Post;
import com.branoren.like4like.R;
import com.branoren.like4like.activity.MainActivity;
import com.branoren.like4like.activity.PopPostActivity;
import com.branoren.like4like.mode.UserManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** Get likes (the own-posts grid and PopPostActivity) and get followers. */
@RunWith(RobolectricTestRunner.class)
public class PopPostFragmentTest extends WithStandIns {

    private static RecyclerView openTab(MainActivity main, int position, int recyclerViewId) {
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(position).select();
        // The tab's fragment, and with it the RecyclerView, appears only after the tab selection
        // is handled, so the lookup waits for it.
        waitFor(() -> main.findViewById(recyclerViewId) != null);
        return main.findViewById(recyclerViewId);
    }

    @Test
    public void theGridLoadsPageAfterPageUntilThereIsNoMore() {
        MainActivity main = TestSupport.signInToMain("alice", "alice-pass");
        RecyclerView grid = openTab(main, 1, R.id.post_recycler_view);

        // The header row, then alice's nine posts in pages of four, loaded as the end shows.
        waitFor(() -> grid.getAdapter().getItemCount() == 10);
        // Counts onChanged calls from the moment the grid holds its ten rows, to show that further
        // scrolling asks for nothing more.
        AtomicInteger changes = new AtomicInteger();
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes.incrementAndGet();
            }
        });
        // The last page's answer (its posts are added before it reaches the main thread) and the
        // load after it, which finds no more, may still be on their way; after that none is asked for.
        for (int i = 0; i < 10; i++) {
            grid.scrollBy(0, 100);
            waitFor(() -> true);
        }
        // Only the two late updates described above are allowed; a third would mean loading went
        // on past the end.
        assertTrue(changes.get() <= 2);
        assertEquals(10, grid.getAdapter().getItemCount());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void choosingLikeGoodsForAPostBuysLikesUnlessTheCoinsAreTooFew() {
        MainActivity main = TestSupport.signInToMain("carol", "carol-pass");
        RecyclerView grid = openTab(main, 1, R.id.post_recycler_view);
        // Row 0 is the header, so row 2 is the second post, carol's post 2202.
        clickRow(grid, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The post reaches PopPostActivity as Gson JSON in the "post_info" extra.
        Post post = new Gson().fromJson(intent.getStringExtra("post_info"), Post.class);
        assertEquals("2202", post.getPostId());

        PopPostActivity popPost = Robolectric.buildActivity(PopPostActivity.class, intent).setup().get();
        RecyclerView goods = popPost.findViewById(R.id.pop_post_goods_recycler_view);
        clickRow(goods, 0);
        // Goods row 0 costs 20 of carol's 30 coins, leaving 10, and opens a like order for post
        // 2202 on the troy server.
        waitFor(() -> UserManager.sharedInstance().getCoins() == 30 - 20);
        assertTrue(sStandIns.troy.hasOpenOrder("like", "2202"));
        assertEquals("Likes ordered", ShadowToast.getTextOfLatestToast());

        // Row 1 costs more than the 10 coins left, so the purchase is refused: a different toast
        // replaces "Likes ordered" and the balance stays at 10 in the app and on the server.
        clickRow(goods, 1);
        waitFor(() -> !"Likes ordered".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, UserManager.sharedInstance().getCoins());
        assertEquals(10, sStandIns.troy.coins("1003"));
    }

    @Test
    public void choosingFollowerGoodsBuysFollowers() {
        MainActivity main = TestSupport.signInToMain("bob", "bob-pass");
        RecyclerView goods = openTab(main, 2, R.id.get_followers_recycler_view);
        assertFalse(sStandIns.troy.hasOpenOrder("follow", "1002"));

        clickRow(goods, 0);
        // The first follower goods costs 24 of bob's 30 coins. The order is for bob's own id 1002,
        // and the title shows the new balance of 6.
        waitFor(() -> UserManager.sharedInstance().getCoins() == 30 - 24);
        assertTrue(sStandIns.troy.hasOpenOrder("follow", "1002"));
        assertEquals("Coins: 6", main.getTitle().toString());
    }
}
