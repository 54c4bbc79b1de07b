/*
 * Adds the media id to the shared action fields; it goes into both the JSON body and the request
 * path.
 */
package com.branoren.instagramapi.network.parameter;

public class PostActionParameter extends ActionParameter {

    private String media_id;

    public PostActionParameter(String userId, String mediaId) {
        super(userId);
        this.media_id = mediaId;
    }

    public String getMediaId() {
        return media_id;
    }
}
