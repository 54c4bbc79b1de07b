/*
 * Builds a signed POST that follows, unfollows, blocks or unblocks a target user. The enum maps
 * each action to a path segment. The constructor wraps both user ids in a parameter object.
 * getPostBody serializes that object to JSON with Gson, signs it, and sends it as a two-part form.
 * If signing or building throws, the body stays null and the request goes out as a GET.
 */
package com.branoren.instagramapi.network.request;

import com.google.gson.Gson;
import com.branoren.instagramapi.network.parameter.FriendshipParameter;
import com.branoren.instagramapi.network.util.SignBodyUtil;

import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FriendshipRequest extends BaseRequest {

    public enum FriendshipActionType {
        FOLLOW, UNFOLLOW, BLOCK, UNBLOCK;

        public String getActionPath() {
            String result = null;
            switch (this) {
                case FOLLOW:
                    result = "create";
                    break;
                case UNFOLLOW:
                    result = "destroy";
                    break;
                case BLOCK:
                    result = "block";
                    break;
                case UNBLOCK:
                    result = "unblock";
                    break;
            }
            return result;
        }
    }

    private FriendshipActionType type;
    private FriendshipParameter friendshipPara;


    public FriendshipRequest(String userId, String targetUserId, FriendshipActionType type) {
        this.type = type;
        friendshipPara = new FriendshipParameter(userId, targetUserId);
    }


    @Override
    public String getPath() {
        // The action segment comes first, then the target id; for example, FOLLOW with target 42
        // gives friendships/create/42/.
        return String.format("https://i.instagram.com/api/v1/friendships/%s/%s/",
                type.getActionPath(),
                friendshipPara.getTargetUserId());
    }

    @Override
    RequestBody getPostBody() {
        MultipartBody body = null;

        try {
            String signedBody = SignBodyUtil.getSignedBody(new Gson().toJson(friendshipPara));
            // The form carries the signed JSON under signed_body and the fixed key version 5 under
            // ig_sig_key_version. Passing null as the media type leaves each part without a
            // Content-Type.
            body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addPart(Headers.of("Content-Disposition", "form-data; name=\"signed_body\""),
                            RequestBody.create(null, signedBody))
                    .addPart(Headers.of("Content-Disposition", "form-data; name=\"ig_sig_key_version\""),
                            RequestBody.create(null, "5"))
                    .build();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return body;
    }
}
