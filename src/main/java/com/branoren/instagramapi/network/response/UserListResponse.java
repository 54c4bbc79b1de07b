/*
 * Gson target for a page of users. The users field maps by its own name, and next_max_id is the
 * cursor to pass as maxId for the following page.
 */
package com.branoren.instagramapi.network.response;

import com.google.gson.annotations.SerializedName;
import com.branoren.instagramapi.entity.User;

import java.util.ArrayList;

public class UserListResponse extends BaseResponse {
    private ArrayList<User> users;

    @SerializedName("big_list")
    private boolean isBigList;

    @SerializedName("next_max_id")
    private String nextMaxId;

    public boolean isBigList() {
        return isBigList;
    }

    public String getNextMaxId() {
        return nextMaxId;
    }

    public ArrayList<User> getUsers() {
        return users;
    }
}
