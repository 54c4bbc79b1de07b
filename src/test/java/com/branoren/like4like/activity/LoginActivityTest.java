/*
 * Drives LoginActivity's form end to end against the StandIns servers. On success the activity
 * finishes, and the intent it launched builds MainActivity, whose title and GoodsManager lists
 * reflect the troy login answer; the follow limit from that answer is checked through
 * ActionLimitHelper. On a wrong password the server's message appears as a toast and nothing is
 * launched.
 */
package com.branoren.like4like.activity;

import static com.branoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.branoren.WithStandIns;
import com.branoren.like4like.R;
import com.branoren.like4like.mode.ActionLimitHelper;
import com.branoren.like4like.mode.GoodsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends WithStandIns {

    /**
     * Returns right after the click; the answer arrives later, so each caller waits on isFinishing
     * or on a toast.
     */
    private static LoginActivity signIn(String account, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username_edit_text)).setText(account);
        ((EditText) login.findViewById(R.id.password_edit_text)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void signingInOpensMainActivityWithTheTroyBalanceGoodsAndLimits() {
        LoginActivity login = signIn("alice", "alice-pass");
        // isFinishing becomes true only when LoginActivity ends itself after a successful sign-in.
        waitFor(login::isFinishing);

        Intent next = shadowOf(login).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // alice's balance of 30 on the troy server shows up as the title "Coins: 30".
        assertEquals("Coins: 30", main.getTitle().toString());
        assertEquals(2, GoodsManager.sharedInstance().getStoreGoods().size());
        assertEquals(2, GoodsManager.sharedInstance().getLikeGoods().size());
        assertEquals(2, GoodsManager.sharedInstance().getFollowerGoods().size());
        // The troy sign-in's limit: two follows a minute.
        ActionLimitHelper.addActionCount(ActionLimitHelper.Action_Type.FOLLOW);
        // checkActionCoolDown is negative while under every limit and positive once a limit is
        // reached: one follow stays under the limit, and the second reaches it.
        assertTrue(ActionLimitHelper.checkActionCoolDown(ActionLimitHelper.Action_Type.FOLLOW) < 0);
        ActionLimitHelper.addActionCount(ActionLimitHelper.Action_Type.FOLLOW);
        assertTrue(ActionLimitHelper.checkActionCoolDown(ActionLimitHelper.Action_Type.FOLLOW) > 0);
    }

    @Test
    public void aWrongPasswordShowsTheServerMessageAndStays() {
        LoginActivity login = signIn("alice", "wrong");
        waitFor(() -> ShadowToast.getLatestToast() != null);

        // Lower-casing makes the check independent of how the server capitalises its message.
        assertTrue(ShadowToast.getTextOfLatestToast().toLowerCase().contains("password"));
        assertFalse(login.isFinishing());
        // A null next started activity proves that no other screen was opened.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
