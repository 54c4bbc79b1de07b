/*
 * Builds the URL for one page of the users a user follows. A null or empty maxId asks for the
 * first page; otherwise the URL asks for the page after that cursor.
 */
package com.branoren.instagramapi.network.request;

public class FollowingRequest extends BaseRequest {
    private String userId;
    private String maxId;

    public FollowingRequest(String userId, String maxId) {
        this.userId = userId;
        this.maxId = maxId;
    }

    @Override
    public String getPath() {
        String base = String.format("https://i.instagram.com/api/v1/friendships/%s/following/", userId);
        return pathAppendMaxId(base, maxId);
    }
}
