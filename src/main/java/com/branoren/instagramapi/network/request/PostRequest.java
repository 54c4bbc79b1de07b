/*
 * Builds a signed POST that likes, unlikes or deletes one media item. The path puts the media id
 * before the action, the reverse of the friendship requests, and like and unlike also add a fixed
 * query string. The body is the JSON of the user id, media id, UUID and CSRF token, signed and
 * wrapped in a two-part form. An exception while building leaves the body null.
 */
package com.branoren.instagramapi.network.request;

import com.google.gson.Gson;
import com.branoren.instagramapi.network.parameter.PostActionParameter;
import com.branoren.instagramapi.network.util.SignBodyUtil;

import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest {

    public enum PostActionType {
        LIKE, UNLIKE, DELETE;

        public String getActionPath() {
            String result = null;
            switch (this) {
                case LIKE:
                    result = "like";
                    break;
                case UNLIKE:
                    result = "unlike";
                    break;
                case DELETE:
                    result = "delete";
                    break;
            }
            return result;
        }

        /**
         * Only LIKE and UNLIKE return true; DELETE returns false.
         */
        public boolean shouldAppendSource() {
            boolean result = false;
            switch (this) {
                case LIKE:
                case UNLIKE:
                    result = true;
                    break;
                case DELETE:
                    result = false;
                    break;
            }
            return result;
        }
    }

    private PostActionType type;
    private PostActionParameter postActionPara;


    public PostRequest(String userId, String mediaId, PostActionType type) {
        this.type = type;
        postActionPara = new PostActionParameter(userId, mediaId);
    }


    @Override
    public String getPath() {
        String path = String.format("https://i.instagram.com/api/v1/media/%s/%s/",
                postActionPara.getMediaId(),
                type.getActionPath());
        // For example, LIKE on media m1 gives media/m1/like/?d=1&src=timeline, while DELETE gives
        // media/m1/delete/ with no query.
        if (type.shouldAppendSource()) {
            path += "?d=1&src=timeline";
        }
        return path;
    }

    @Override
    RequestBody getPostBody() {
        MultipartBody body = null;

        try {
            String signedBody = SignBodyUtil.getSignedBody(new Gson().toJson(postActionPara));
            // The part names and the version value 5 are the same as in FriendshipRequest's body.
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
