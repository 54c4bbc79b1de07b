/*
 * Gson target for one media item: JSON keys map onto fields through SerializedName, and the image
 * candidates nest inside ImageInfo.
 */
package com.branoren.instagramapi.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Post {
    @SerializedName("pk")
    private String postId;

    @SerializedName("image_versions2")
    private ImageInfo imageInfo;

    @SerializedName("like_count")
    private int likeCount;

    @SerializedName("has_liked")
    private boolean hasLiked;

    @SerializedName("comment_count")
    private int commentCount;

    @SerializedName("media_type")
    private int mediaType;

    /**
     * Has no annotation, so Gson reads it from the key user.
     */
    private User user;

    public String getPostId() {
        return postId;
    }

    /**
     * Returns the first candidate's url; a post with no image_versions2 or an empty candidates
     * list throws here, and toString does too because it calls this.
     */
    public String getPostUrl() {
        return imageInfo.getImages().get(0).url;
    }

    public User getUser() {
        return user;
    }

    public int getLikeCount() {
        return likeCount;
    }

    @Override
    public String toString() {
        return String.format("<Post id: %s, %s>", postId, getPostUrl());
    }

    private class ImageInfo {
        @SerializedName("candidates")
        private ArrayList<Image> images;

        ArrayList<Image> getImages() {
            return images;
        }
    }

    private class Image {
        private int width;
        private int height;
        private String url;
    }
}
