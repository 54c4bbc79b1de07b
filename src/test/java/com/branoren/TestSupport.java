/*
 * Polls conditions for tests whose answers arrive on other threads. signIn, signInToMain and
 * clickRow all block through waitFor, which fails the test after ten seconds.
 */
package com.branoren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.branoren.like4like.activity.MainActivity;
import com.branoren.like4like.mode.UserManager;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Waits for the stand-ins' answers, running what they post to the main thread meanwhile. */
public final class TestSupport {
    private TestSupport() {}

    public static void waitFor(BooleanSupplier condition) {
        // The ten seconds count from the call. Each round idles, checks and only then sleeps 20
        // ms, so a condition that is already true returns without any sleep.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs what has already been posted to the main looper, where answers are
            // delivered; without it the condition could never become true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in through UserManager, as LoginActivity does, and opens MainActivity. */
    public static MainActivity signInToMain(String account, String password) {
        signIn(account, password);
        // MainActivity is built with no intent and relies on the UserManager state that signIn
        // left behind.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static void signIn(String account, String password) {
        // Set only by onLoginSuccess, so the wait ends only after a successful login.
        AtomicBoolean signedIn = new AtomicBoolean();
        UserManager.sharedInstance().login(account, password, new UserManager.LoginListener() {
            @Override
            public void onLoginSuccess() {
                signedIn.set(true);
            }

            @Override
            public void onLoginFail(String message) {
                fail(message);
            }
        });
        waitFor(signedIn::get);
    }

    /** Taps the row at this adapter position once the list shows it. */
    public static void clickRow(RecyclerView recyclerView, int position) {
        // The view holder exists only once the adapter has bound that position and layout has run.
        waitFor(() -> recyclerView.findViewHolderForAdapterPosition(position) != null);
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
