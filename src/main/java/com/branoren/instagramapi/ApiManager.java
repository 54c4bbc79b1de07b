/*
 * Wraps the account's network calls behind one shared instance: each method builds a request
 * object, hands it to HttpClient, and turns the raw OkHttp response into a typed object with Gson
 * in parseResponse. Most methods have a callback form that passes transport errors to
 * ApiCallBack.onFail and parsed bodies to onSuccess. The friendship actions and some post actions
 * also have a blocking form that returns the parsed body or throws IOException. The stored user id
 * is shared state read by the follower, following, feed, friendship and post requests, so
 * setUserId has to run before those calls or they are built with null. Cookies live in HttpClient
 * and are cleared through cleanAllCookies.
 */
package com.branoren.instagramapi;

import android.content.Context;

import com.google.gson.Gson;
import com.branoren.instagramapi.network.HttpClient;
import com.branoren.instagramapi.network.request.FollowerRequest;
import com.branoren.instagramapi.network.request.FollowingRequest;
import com.branoren.instagramapi.network.request.FriendshipRequest;
import com.branoren.instagramapi.network.request.LoginRequest;
import com.branoren.instagramapi.network.request.PostRequest;
import com.branoren.instagramapi.network.request.ProfileRequest;
import com.branoren.instagramapi.network.request.ShowFriendshipRequest;
import com.branoren.instagramapi.network.request.UserFeedRequest;
import com.branoren.instagramapi.network.request.UserLikedRequest;
import com.branoren.instagramapi.network.response.BaseResponse;
import com.branoren.instagramapi.network.response.LoginResponse;
import com.branoren.instagramapi.network.response.PostListResponse;
import com.branoren.instagramapi.network.response.ProfileResponse;
import com.branoren.instagramapi.network.response.ShowFriendshipResponse;
import com.branoren.instagramapi.network.response.UserListResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ApiManager {

    private static final String TAG = "ApiManager";
    /**
     * Created lazily by sharedInstance and never reset, so the one instance and its user id last
     * as long as the class stays loaded.
     */
    private static ApiManager sInstance = null;
    /**
     * Null until setUserId is called; login does not fill it in from its response.
     */
    private String mUserId;

    private ApiManager() {}

    /**
     * Every call after the first returns the same object that the first call created.
     */
    public static ApiManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new ApiManager();
        }
        return sInstance;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * Passes the context straight to HttpClient.initialize; the manager keeps no reference to it.
     */
    public void initialize(Context context) {
        HttpClient.initialize(context);
    }

    /**
     * The username and password go only into the LoginRequest; the body is parsed as LoginResponse
     * whatever its HTTP status, and no id from it is stored here.
     */
    public void login(String username, String password, final ApiCallBack<LoginResponse> callBack) {
        LoginRequest request = new LoginRequest(username,password);
        HttpClient.sendRequest(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getLocalizedMessage can return null, so onFail may receive null instead of text.
                callBack.onFail(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // parseResponse consumes the body, so the response cannot be read a second time
                // after this call.
                callBack.onSuccess(parseResponse(response, LoginResponse.class));
            }
        });
    }

    /**
     * maxId is forwarded unchanged together with the stored user id; unlike getUserFeed, a non-2xx
     * body is still handed to Gson.
     */
    public void getFollowers(String maxId, final ApiCallBack<UserListResponse> callBack) {
        FollowerRequest request = new FollowerRequest(getUserId(), maxId);
        HttpClient.sendRequest(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFail(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callBack.onSuccess(parseResponse(response, UserListResponse.class));
            }
        });
    }

    /**
     * Same flow as getFollowers, with a FollowingRequest and the same UserListResponse type.
     */
    public void getFollowings(String maxId, final ApiCallBack<UserListResponse> callBack) {
        FollowingRequest followingRequest = new FollowingRequest(getUserId(), maxId);
        HttpClient.sendRequest(followingRequest, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFail(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callBack.onSuccess(parseResponse(response, UserListResponse.class));
            }
        });
    }

    /**
     * Of the callback methods here, only this one checks the HTTP status before parsing.
     */
    public void getUserFeed(String maxId, final ApiCallBack<PostListResponse> callBack) {
        UserFeedRequest userFeedRequest = new UserFeedRequest(getUserId(), maxId);
        HttpClient.sendRequest(userFeedRequest, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFail(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only 2xx bodies are parsed here. Other statuses are closed unread and go to
                // onFail with the HTTP reason phrase, which can be empty.
                if (response.isSuccessful()) {
                    callBack.onSuccess(parseResponse(response, PostListResponse.class));
                }
                else {
                    response.close();
                    callBack.onFail(response.message());
                }
            }
        });
    }

    /**
     * Builds its request from maxId alone; the stored user id is not read.
     */
    public void getUserLiked(String maxId, final ApiCallBack<PostListResponse> callBack) {
        UserLikedRequest userLikedRequest = new UserLikedRequest(maxId);
        HttpClient.sendRequest(userLikedRequest, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFail(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callBack.onSuccess(parseResponse(response, PostListResponse.class));
            }
        });
    }

    /**
     * Each public friendship method only picks an action type; the request building and parsing
     * happen in the two friendshipAction overloads.
     */
    public void follow(String targetUserId, ApiCallBack<BaseResponse> callBack) {
        friendshipAction(targetUserId,FriendshipRequest.FriendshipActionType.FOLLOW,callBack);
    }

    /**
     * Blocking form: runs on the calling thread and throws IOException instead of calling onFail.
     */
    public BaseResponse follow(String targetUserId) throws IOException {
        return friendshipAction(targetUserId, FriendshipRequest.FriendshipActionType.FOLLOW);
    }


    public void unfollow(String targetUserId, ApiCallBack<BaseResponse> callBack) {
        friendshipAction(targetUserId,FriendshipRequest.FriendshipActionType.UNFOLLOW,callBack);
    }

    public BaseResponse unfollow(String targetUserId) throws IOException {
        return friendshipAction(targetUserId, FriendshipRequest.FriendshipActionType.UNFOLLOW);
    }

    public void block(String targetUserId, ApiCallBack<BaseResponse> callBack) {
        friendshipAction(targetUserId,FriendshipRequest.FriendshipActionType.BLOCK,callBack);
    }

    public BaseResponse block(String targetUserId) throws IOException {
        return friendshipAction(targetUserId, FriendshipRequest.FriendshipActionType.BLOCK);
    }

    public void unblock(String targetUserId, ApiCallBack<BaseResponse> callBack) {
        friendshipAction(targetUserId,FriendshipRequest.FriendshipActionType.UNBLOCK, callBack);
    }

    public BaseResponse unblock(String targetUserId) throws IOException {
        return friendshipAction(targetUserId, FriendshipRequest.FriendshipActionType.UNBLOCK);
    }

    /**
     * Callback form shared by follow, unfollow, block and unblock; the request carries the stored
     * user id alongside the target id and the action type.
     */
    private void friendshipAction(String targetUserId, FriendshipRequest.FriendshipActionType type,final ApiCallBack<BaseResponse> callBack) {
        FriendshipRequest request = new FriendshipRequest(getUserId(),targetUserId,type);
        HttpClient.sendRequest(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFail(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callBack.onSuccess(parseResponse(response, BaseResponse.class));
            }
        });
    }

    /**
     * sendRequest returns the Response directly here, and the body is parsed as BaseResponse with
     * no status check; an IOException from sending or reading reaches the caller.
     */
    private BaseResponse friendshipAction(String targetUserId, FriendshipRequest.FriendshipActionType type) throws IOException {
        FriendshipRequest request = new FriendshipRequest(getUserId(), targetUserId, type);
        Response response = HttpClient.sendRequest(request);
        return parseResponse(response, BaseResponse.class);
    }

    /**
     * likePost has only a callback form, while unlikePost and deletePost also have blocking ones.
     */
    public void likePost(String postId, ApiCallBack<BaseResponse> callBack) {
        postAction(postId,PostRequest.PostActionType.LIKE,callBack);
    }

    public void unlikePost(String postId, ApiCallBack<BaseResponse> callBack) {
        postAction(postId,PostRequest.PostActionType.UNLIKE,callBack);
    }

    public BaseResponse unlikePost(String postId) throws IOException {
        return postAction(postId,PostRequest.PostActionType.UNLIKE);
    }

    public void deletePost(String postId, ApiCallBack<BaseResponse> callBack) {
        postAction(postId,PostRequest.PostActionType.DELETE,callBack);
    }

    public BaseResponse deletePost(String postId) throws IOException {
        return postAction(postId,PostRequest.PostActionType.DELETE);
    }

    /**
     * Same shape as the callback friendshipAction, pairing the stored user id with the post id and
     * action type.
     */
    private void postAction(String postId, PostRequest.PostActionType type, final ApiCallBack<BaseResponse> callBack) {
        PostRequest postRequest = new PostRequest(getUserId(), postId, type);
        HttpClient.sendRequest(postRequest, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFail(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callBack.onSuccess(parseResponse(response, BaseResponse.class));
            }
        });
    }

    private BaseResponse postAction(String postId, PostRequest.PostActionType type) throws IOException {
        PostRequest request = new PostRequest(getUserId(), postId, type);
        Response response = HttpClient.sendRequest(request);
        return parseResponse(response, BaseResponse.class);
    }

    /**
     * Takes the other user's id as a parameter instead of using the stored one.
     */
    public void showFriendship(String userId, final ApiCallBack<ShowFriendshipResponse> callBack) {
        ShowFriendshipRequest request = new ShowFriendshipRequest(userId);
        HttpClient.sendRequest(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFail(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callBack.onSuccess(parseResponse(response, ShowFriendshipResponse.class));
            }
        });
    }

    /**
     * Fetches the profile for the id passed in; the stored user id is not used.
     */
    public void refreshProfile(String userId, final ApiCallBack<ProfileResponse> callBack) {
        ProfileRequest request = new ProfileRequest(userId);
        HttpClient.sendRequest(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFail(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callBack.onSuccess(parseResponse(response, ProfileResponse.class));
            }
        });
    }

    /**
     * Delegates to HttpClient, which holds the cookies; the stored user id is left as it is.
     */
    public void cleanAllCookies() {
        HttpClient.cleanCookie();
    }

    /**
     * Builds a new Gson per call, reads the whole body into a string (OkHttp closes the body once
     * string() returns) and maps it onto cls; Gson yields null for an empty body, so onSuccess can
     * receive null.
     */
    private <T> T parseResponse(Response response, Class<T> cls) throws IOException {
        Gson gson = new Gson();
        String json = response.body().string();
        return gson.fromJson(json, cls);
    }
}
