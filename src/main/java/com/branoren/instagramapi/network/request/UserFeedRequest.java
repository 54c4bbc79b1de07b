/*
 * Builds the URL for one page of a user's post feed. When maxId is not empty, it is appended as
 * the max_id cursor for the next page.
 */
package com.branoren.instagramapi.network.request;

public class UserFeedRequest extends BaseRequest {
    private String userId;
    private String maxId;

    public UserFeedRequest(String userId, String maxId) {
        this.userId = userId;
        this.maxId = maxId;
    }

    @Override
    public String getPath() {
        String base = String.format("https://i.instagram.com/api/v1/feed/user/%s/", userId);
        return pathAppendMaxId(base, maxId);
    }
}
