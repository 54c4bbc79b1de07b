/*
 * Signs in through ApiManager and then through TroyApiManager, keeping the Instagram user and the
 * troy server's coin balance. The second step uses mCurrentUser, which is set only after the first
 * succeeds. When the troy login succeeds, goods, action limits and coins are stored before
 * onLoginSuccess is called, so screens opened then find them ready. Coin changes reach a single
 * CoinsListener.
 */
package com.branoren.like4like.mode;

import android.os.Handler;
import android.os.Looper;

import com.branoren.instagramapi.ApiCallBack;
import com.branoren.instagramapi.ApiManager;
import com.branoren.instagramapi.entity.User;
import com.branoren.instagramapi.network.response.LoginResponse;
import com.branoren.troyapi.TroyApiManager;

/**
 * Signs the user in to Instagram and then to the troy server, and keeps the signed-in user and
 * the coin balance.
 */
public class UserManager {
    public interface LoginListener {
        void onLoginSuccess();
        void onLoginFail(String message);
    }

    public interface CoinsListener {
        void onCoinsChanged(int coins);
    }

    /**
     * Created eagerly, so every caller shares one instance and its state.
     */
    private static final UserManager mInstance = new UserManager();

    public static UserManager sharedInstance() {
        return mInstance;
    }

    private User mCurrentUser;
    private int mCoins;
    private CoinsListener mCoinsListener;

    private UserManager() {
    }

    public User getCurrentUser() {
        return mCurrentUser;
    }

    public int getCoins() {
        return mCoins;
    }

    /**
     * The listener is called synchronously, on whatever thread calls setCoins.
     */
    public void setCoins(int coins) {
        mCoins = coins;
        if (mCoinsListener != null) {
            mCoinsListener.onCoinsChanged(coins);
        }
    }

    public void setCoinsListener(CoinsListener listener) {
        mCoinsListener = listener;
    }

    /**
     * The listener is called on the main thread.
     */
    public void login(String username, String password, final LoginListener listener) {
        ApiManager.sharedInstance().login(username, password, new ApiCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                // A null answer and a non-ok status are both sent to the same failure path, with a
                // null message for the null answer.
                if (loginResponse == null || !loginResponse.isSuccess()) {
                    onFail(loginResponse == null ? null : loginResponse.getMessage());
                } else {
                    // Stored before loginTroy, which reads mCurrentUser.
                    mCurrentUser = loginResponse.getLoggedInUser();
                    ApiManager.sharedInstance().setUserId(mCurrentUser.getUserId());
                    loginTroy(listener);
                }
            }

            @Override
            public void onFail(final String message) {
                // The failure is posted to the main looper so the listener can touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoginFail(message);
                    }
                });
            }
        });
    }

    private void loginTroy(final LoginListener listener) {
        TroyApiManager.sharedInstance().login(mCurrentUser, new TroyApiManager.TroyCallBack<com.branoren.troyapi.network.response.LoginResponse>() {
            @Override
            public void onFail(String reason) {
                // The troy reason goes straight to the listener. mCurrentUser and the API user id
                // stay set from the Instagram step.
                listener.onLoginFail(reason);
            }

            @Override
            public void onSuccess(com.branoren.troyapi.network.response.LoginResponse response) {
                // Goods and limits are stored before setCoins and onLoginSuccess, so the listeners
                // they call already see them.
                GoodsManager.sharedInstance().initialize(response);
                ActionLimitHelper.setLikeLimit(response.getLikeLimit());
                ActionLimitHelper.setFollowLimit(response.getFollowLimit());
                setCoins(response.getCoins());
                listener.onLoginSuccess();
            }
        });
    }
}
