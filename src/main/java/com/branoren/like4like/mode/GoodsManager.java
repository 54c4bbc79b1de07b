/*
 * Eager singleton holding three goods catalogues taken from the login response, and forwarding
 * purchases to TroyApiManager. initialize must run before the getters or findStoreGoodsForSku,
 * which otherwise see null lists. The buy methods first check the goods type, then call the
 * server, and on success store the returned coin total in UserManager before notifying the
 * listener. Every listener call, including an immediate type rejection, is posted to the main
 * thread, so the listener never runs synchronously inside the buy call.
 */
package com.branoren.like4like.mode;

import android.os.Handler;
import android.os.Looper;

import com.branoren.instagramapi.entity.Post;
import com.branoren.instagramapi.entity.User;
import com.branoren.like4like.R;
import com.branoren.like4like.application.MyApplication;
import com.branoren.troyapi.TroyApiManager;
import com.branoren.troyapi.network.entity.Goods;
import com.branoren.troyapi.network.response.DoOrderResponse;
import com.branoren.troyapi.network.response.LoginResponse;

import java.util.List;

public class GoodsManager {
    public interface BuyGoodsListener {
        void onFail(String reason);
        void onSuccess(String message);
    }

    private static final GoodsManager mInstance = new GoodsManager();

    private static final String TAG = "GoodsManager";

    public static GoodsManager sharedInstance(){
        return mInstance;
    }

    private GoodsManager() {
    }

    private List<Goods> mLikeGoods;
    private List<Goods> mStoreGoods;
    private List<Goods> mFollowerGoods;

    /**
     * Package-private and keeps the response's list references directly; calling it again replaces
     * all three catalogues.
     */
    void initialize(LoginResponse loginResponse) {
        mStoreGoods = loginResponse.getIapGoods();
        mFollowerGoods = loginResponse.getGetFollowGoods();
        mLikeGoods = loginResponse.getGetLikeGoods();
    }

    public List<Goods> getFollowerGoods() {
        return mFollowerGoods;
    }

    public List<Goods> getStoreGoods() {
        return mStoreGoods;
    }

    public List<Goods> getLikeGoods() {
        return mLikeGoods;
    }

    /**
     * Linear scan comparing each goods id with the sku and returning the first match; a null sku
     * returns null before touching mStoreGoods.
     */
    public Goods findStoreGoodsForSku(String sku) {
        if (sku == null)
            return null;
        for (Goods g : mStoreGoods) {
            if (!g.getGoodsId().equals(sku))
                continue;
            return g;
        }
        return null;
    }


    /**
     * Only goods type 2 is accepted for likes; any other type is rejected locally with no network
     * request.
     */
    public void buyLikes(Goods likeGood, Post post, final BuyGoodsListener listener) {
        if (likeGood.getGoodsType() != 2)
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFail(MyApplication.getResourceString(R.string.goods_type_error));
                }
            });
        else
            TroyApiManager.sharedInstance().buyLikes(likeGood, post, new TroyApiManager.TroyCallBack<DoOrderResponse>() {
                @Override
                public void onFail(final String reason) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(reason);
                        }
                    });
                }

                @Override
                public void onSuccess(final DoOrderResponse response) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The balance is updated before onSuccess so a listener that reads
                            // coins from UserManager sees the new total.
                            UserManager.sharedInstance().setCoins(response.getCoinsInAccount());
                            listener.onSuccess(MyApplication.getResourceString(R.string.buy_likes_success));
                        }
                    });
                }
            });
    }

    /**
     * Only goods type 3 is accepted here, and the order targets the current user rather than a
     * post.
     */
    public void buyFollowers(Goods followGood, final BuyGoodsListener listener) {
        if (followGood.getGoodsType() != 3)
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFail(MyApplication.getResourceString(R.string.goods_type_error));
                }
            });
        else {
            User self = UserManager.sharedInstance().getCurrentUser();
            TroyApiManager.sharedInstance().buyFollowers(followGood, self, new TroyApiManager.TroyCallBack<DoOrderResponse>() {
                @Override
                public void onFail(final String reason) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(reason);
                        }
                    });
                }

                @Override
                public void onSuccess(final DoOrderResponse response) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            UserManager.sharedInstance().setCoins(response.getCoinsInAccount());
                            listener.onSuccess(MyApplication.getResourceString(R.string.buy_followers_success));
                        }
                    });
                }
            });
        }
    }

    /**
     * Sends the purchase receipt fields to the server for validation; on success the returned
     * value replaces the stored coin balance, and the listener gets a fixed message instead of a
     * resource string.
     */
    public void verifyReceipt(String productId, String token, String androidSignedData, String androidSignature, final BuyGoodsListener listener) {
        TroyApiManager.sharedInstance().validReceipt(productId, token, androidSignedData, androidSignature, new TroyApiManager.ValidReceiptCallBack() {
            @Override
            public void onValidFailed(final String reason) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFail(reason);
                    }
                });
            }

            @Override
            public void onValidSuccess(final int coins) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        UserManager.sharedInstance().setCoins(coins);
                        listener.onSuccess("Purchase success");
                    }
                });
            }
        });
    }

    private void runOnMainThread(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }
}
