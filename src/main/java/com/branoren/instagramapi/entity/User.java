/*
 * Gson target for a user record mapped from snake_case JSON keys, plus a relationship status that
 * is attached after parsing. Counts stay 0 when the JSON lacks them, and the String getters format
 * them with String.valueOf.
 */
package com.branoren.instagramapi.entity;

import com.google.gson.annotations.SerializedName;
import com.branoren.instagramapi.network.response.ShowFriendshipResponse;

public class User {
    @SerializedName("full_name")
    private String fullName;

    @SerializedName("is_private")
    private boolean isPrivate;

    /**
     * pk is the id key, the same key Post uses for postId.
     */
    @SerializedName("pk")
    private String userId;

    private String username;

    @SerializedName("profile_pic_url")
    private String avatarUrl;

    @SerializedName("media_count")
    private int mediaCount;

    @SerializedName("follower_count")
    private int followerCount;

    @SerializedName("following_count")
    private int followingCount;

    /**
     * Has no SerializedName, so Gson matches the key friendshipResponse; otherwise it stays null
     * until setFriendshipResponse stores a ShowFriendshipResponse.
     */
    private ShowFriendshipResponse friendshipResponse;

    public String getUsername() {
        return username;
    }

    public String getUserId() {
        return userId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setFriendshipResponse(ShowFriendshipResponse friendshipResponse) {
        this.friendshipResponse = friendshipResponse;
    }

    public ShowFriendshipResponse getFriendshipResponse() {
        return this.friendshipResponse;
    }

    @Override
    public String toString() {
        return String.format("<User %s, %s>", username, userId);
    }

    public int getMediaCount() {
        return this.mediaCount;
    }

    public int getFollowingCount() {
        return this.followingCount;
    }

    public int getFollowerCount() {
        return this.followerCount;
    }

    /**
     * A mediaCount of 42 becomes "42", and a count missing from the JSON gives "0".
     */
    public String getMediaCountString() {
        return String.valueOf(this.mediaCount);
    }

    public String getFollowingCountString() {
        return String.valueOf(this.followingCount);
    }

    public String getFollowerCountString() {
        return String.valueOf(this.followerCount);
    }
}
