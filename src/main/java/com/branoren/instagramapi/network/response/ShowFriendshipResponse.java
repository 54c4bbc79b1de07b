/*
 * Gson target for a friendship status reply. Fields without an annotation map by their own names,
 * and the others take snake_case keys.
 */
package com.branoren.instagramapi.network.response;

import com.google.gson.annotations.SerializedName;

public class ShowFriendshipResponse extends BaseResponse {
    private boolean following;

    private boolean blocking;

    @SerializedName("followed_by")
    private boolean followedBy;

    @SerializedName("outgoing_request")
    private boolean outgoingRequest;

    @SerializedName("incoming_request")
    private boolean incomingRequest;

    @SerializedName("is_blocking_reel")
    private boolean isBlockingReel;

    @SerializedName("is_muting_reel")
    private boolean isMutingReel;

    @SerializedName("is_private")
    private boolean isPrivate;

    /**
     * True only when both directions hold; for example, following true and followed_by false gives
     * false.
     */
    public boolean isMutual() {
        return followedBy && following;
    }

    @Override
    public String toString() {
        // Shows only the two follow flags and leaves out the rest.
        return String.format("<friendship: following: %b, follow by:%b>", following, followedBy);
    }
}
