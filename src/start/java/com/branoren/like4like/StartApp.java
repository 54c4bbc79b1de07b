/*
 * Runs LoginActivity under Robolectric, fills in the account and password system properties and
 * taps the login button. It then waits until the activity finishes or a toast appears; a toast
 * without finishing means the sign-in failed, and its text is printed. Otherwise it builds
 * MainActivity from the intent LoginActivity launched, waits for the order fragment to load an
 * order and prints the balance, the title and that order.
 */
package com.branoren.like4like;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.branoren.TestSupport;
import com.branoren.WithStandIns;
import com.branoren.like4like.activity.LoginActivity;
import com.branoren.like4like.activity.MainActivity;
import com.branoren.like4like.fragment.OrderFragment;
import com.branoren.like4like.mode.UserManager;
import com.branoren.troyapi.network.entity.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app: the stand-ins from stubs/, then LoginActivity under Robolectric, signed in with
 * -Daccount and -Dpassword; prints the screen it reaches. Run by name, see README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends WithStandIns {

    @Test
    public void start() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username_edit_text)).setText(System.getProperty("account"));
        ((EditText) login.findViewById(R.id.password_edit_text)).setText(System.getProperty("password"));
        login.findViewById(R.id.login_button).performClick();
        // Both outcomes must be waited for: a failed sign-in never finishes the activity, so
        // waiting on isFinishing alone would run into waitFor's ten-second timeout.
        TestSupport.waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        if (!login.isFinishing()) {
            System.out.println("Showing LoginActivity, message: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        // Building from getNextStartedActivity hands MainActivity the intent LoginActivity sent,
        // as a real launch would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity())
                .setup().get();
        OrderFragment shown = (OrderFragment) main.getSupportFragmentManager().findFragmentById(R.id.order_container);
        // getOrder stays null until the board answer has been delivered, so the print has to wait
        // for it.
        TestSupport.waitFor(() -> shown.getOrder() != null);
        Order order = shown.getOrder();
        System.out.println("Showing MainActivity, balance: " + UserManager.sharedInstance().getCoins()
                + " coins, title: " + main.getTitle()
                + ", first order: " + order.getKind() + " " + order.getUsername() + " " + order.getPostId());
    }
}
