/*
 * Builds the URL for a page of liked posts. It takes no user id, only an optional max_id cursor.
 */
package com.branoren.instagramapi.network.request;

public class UserLikedRequest extends BaseRequest {
    private String maxId;

    public UserLikedRequest(String maxId) {
        this.maxId = maxId;
    }

    @Override
    public String getPath() {
        String path = "https://i.instagram.com/api/v1/feed/liked/";
        return pathAppendMaxId(path, maxId);
    }
}
