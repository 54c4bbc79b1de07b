/*
 * Builds a GET URL, with no body, for the friendship status endpoint of the given user id.
 */
package com.branoren.instagramapi.network.request;

public class ShowFriendshipRequest extends BaseRequest {
    private String userId;

    public ShowFriendshipRequest(String userId) {
        this.userId = userId;
    }


    @Override
    public String getPath() {
        return String.format("https://i.instagram.com/api/v1/friendships/show/%s/", userId);
    }
}
