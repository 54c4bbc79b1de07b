/*
 * Holds one board order, filled by Gson from snake_case keys; fields missing from the JSON stay
 * null. The tests read post_id from like orders and user_id from follow orders.
 */
package com.branoren.troyapi.network.entity;

import com.google.gson.annotations.SerializedName;

public class Order {
    @SerializedName("order_id")
    private String orderId;

    /**
     * Holds "like" or "follow", as the tests check; it is read from the key "kind".
     */
    private String kind;

    @SerializedName("post_id")
    private String postId;

    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    @SerializedName("user_id")
    private String userId;

    private String username;

    @SerializedName("avatar_url")
    private String avatarUrl;

    public String getOrderId() {
        return orderId;
    }

    public String getKind() {
        return kind;
    }

    public String getPostId() {
        return postId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
