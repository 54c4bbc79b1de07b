/*
 * Gson target for a page of posts. When isMoreAvailable is true, getNextMaxId gives the cursor to
 * pass as maxId for the next page. numResults is parsed but has no getter.
 */
package com.branoren.instagramapi.network.response;

import com.google.gson.annotations.SerializedName;
import com.branoren.instagramapi.entity.Post;

import java.util.ArrayList;

public class PostListResponse extends BaseResponse {
    @SerializedName("items")
    private ArrayList<Post> posts;

    @SerializedName("num_results")
    private int numResults;

    @SerializedName("more_available")
    private boolean moreAvailable;

    @SerializedName("next_max_id")
    private String nextMaxId;

    public String getNextMaxId() {
        return nextMaxId;
    }

    public boolean isMoreAvailable() {
        return moreAvailable;
    }

    public ArrayList<Post> getPosts() {
        return posts;
    }
}
