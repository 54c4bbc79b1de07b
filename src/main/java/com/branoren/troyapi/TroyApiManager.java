/*
 * Sends the app's coin-exchange requests to a JSON HTTP server and hands the parsed answers back
 * on the main thread. Every public call goes through post, which builds a JSON body from
 * name/value pairs plus the "uid" that the last login saved. post enqueues the request on one
 * shared OkHttp client, parses the reply with Gson into the given BaseResponse subtype and passes
 * it to deliver. deliver chooses onSuccess or onFail and runs it on the main looper, so callers
 * may touch views from their callbacks. login should come first, since every later body carries
 * the uid it stores.
 */
package com.branoren.troyapi;

import android.os.Handler;
import android.os.Looper;

import com.branoren.instagramapi.entity.Post;
import com.branoren.instagramapi.entity.User;
import com.branoren.instagramapi.network.response.BaseResponse;
import com.branoren.troyapi.network.entity.Goods;
import com.branoren.troyapi.network.response.DoOrderResponse;
import com.branoren.troyapi.network.response.GetBoardResponse;
import com.branoren.troyapi.network.response.LoginResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TroyApiManager {
    public enum GetBoardType { Get_Like_Type, Get_Follow_Type }

    public interface TroyCallBack<T> {
        void onFail(String reason);
        void onSuccess(T response);
    }

    public interface ValidReceiptCallBack {
        void onValidFailed(String reason);
        void onValidSuccess(int coins);
    }

    /**
     * Built eagerly, and the constructor is private, so every caller of sharedInstance shares this
     * object's mUserId and client.
     */
    private static final TroyApiManager mInstance = new TroyApiManager();
    private static final MediaType JSON = MediaType.parse("application/json");
    /**
     * The troy stand-in's default address; the system property `troy.url` replaces it.
     */
    private static final String DEFAULT_URL = "http://localhost:8091";

    public static TroyApiManager sharedInstance() {
        return mInstance;
    }

    private final OkHttpClient mClient = new OkHttpClient();
    private final Gson mGson = new Gson();
    /**
     * login sets this before its request is sent and nothing clears it, so it stays set even when
     * that login fails; it is null until the first login.
     */
    private String mUserId;

    private TroyApiManager() {
    }

    public void login(User user, TroyCallBack<LoginResponse> callBack) {
        mUserId = user.getUserId();
        post("login", LoginResponse.class, callBack, "username", user.getUsername());
    }

    public void getBoard(GetBoardType type, TroyCallBack<GetBoardResponse> callBack) {
        // The server can tell the two boards apart only by the "kind" string, "like" or "follow".
        post("board", GetBoardResponse.class, callBack, "kind", type == GetBoardType.Get_Like_Type ? "like" : "follow");
    }

    public void doOrder(boolean skip, String orderId, TroyCallBack<DoOrderResponse> callBack) {
        // post turns each value into a JSON tree with Gson, so skip is sent as a JSON boolean, not
        // a string.
        post("do_order", DoOrderResponse.class, callBack, "order_id", orderId, "skip", skip);
    }

    public void buyLikes(Goods goods, Post post, TroyCallBack<DoOrderResponse> callBack) {
        // Likes and followers share the "buy" path; the fields alone tell them apart: post_id and
        // thumbnail_url here, user_id, username and avatar_url in buyFollowers.
        post("buy", DoOrderResponse.class, callBack, "goods_id", goods.getGoodsId(),
                "post_id", post.getPostId(), "thumbnail_url", post.getPostUrl());
    }

    public void buyFollowers(Goods goods, User user, TroyCallBack<DoOrderResponse> callBack) {
        post("buy", DoOrderResponse.class, callBack, "goods_id", goods.getGoodsId(),
                "user_id", user.getUserId(), "username", user.getUsername(), "avatar_url", user.getAvatarUrl());
    }

    public void validReceipt(String productId, String token, String signedData, String signature, final ValidReceiptCallBack callBack) {
        // Adapts the generic callback: a network error or an unsuccessful answer reaches
        // onValidFailed with its message, and a successful one reports the account's
        // coins_in_account.
        post("receipt", DoOrderResponse.class, new TroyCallBack<DoOrderResponse>() {
            @Override
            public void onFail(String reason) {
                callBack.onValidFailed(reason);
            }

            @Override
            public void onSuccess(DoOrderResponse response) {
                callBack.onValidSuccess(response.getCoinsInAccount());
            }
        }, "product_id", productId, "token", token, "signed_data", signedData, "signature", signature);
    }

    /**
     * fields must alternate a String name and a value: an odd count throws
     * ArrayIndexOutOfBoundsException and a non-String name throws ClassCastException. For example,
     * ("order_id", "x", "skip", true) with uid "1001" gives
     * {"uid":"1001","order_id":"x","skip":true}.
     */
    private <T extends BaseResponse> void post(String path, final Class<T> type, final TroyCallBack<T> callBack, Object... fields) {
        JsonObject body = new JsonObject();
        body.addProperty("uid", mUserId);
        for (int i = 0; i < fields.length; i += 2) {
            body.add((String) fields[i], mGson.toJsonTree(fields[i + 1]));
        }
        // The base URL is read from the troy.url system property on every call, so changing the
        // property affects the next request.
        Request request = new Request.Builder()
                .url(System.getProperty("troy.url", DEFAULT_URL) + "/" + path)
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        // enqueue runs these callbacks on OkHttp's own threads, which is why both of them go
        // through deliver.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network error has no parsed answer, so the exception's message becomes the
                // failure reason.
                deliver(callBack, null, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                T result = mGson.fromJson(response.body().string(), type);
                // An answer whose isSuccess is false is passed on as null, so deliver calls onFail
                // with the server's message.
                deliver(callBack, result.isSuccess() ? result : null, result.getMessage());
            }
        });
    }

    /**
     * A null result always means failure. The callback runs only when the main looper processes
     * the posted Runnable, which tests bring about by idling that looper.
     */
    private <T> void deliver(final TroyCallBack<T> callBack, final T result, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    callBack.onSuccess(result);
                } else {
                    callBack.onFail(message);
                }
            }
        });
    }
}
