/*
 * Adds the target user's id to the shared action fields; it is serialized as user_id and also used
 * to build the request path.
 */
package com.branoren.instagramapi.network.parameter;

public class FriendshipParameter extends ActionParameter {
    private String user_id;

    public FriendshipParameter(String userId, String targetUserId) {
        super(userId);
        this.user_id = targetUserId;
    }

    public String getTargetUserId() {
        return user_id;
    }
}
