/*
 * Gson target for a login reply. It exposes the logged_in_user object as a User, next to the
 * fields inherited from BaseResponse.
 */
package com.branoren.instagramapi.network.response;

import com.google.gson.annotations.SerializedName;
import com.branoren.instagramapi.entity.User;

public class LoginResponse extends BaseResponse {
    @SerializedName("logged_in_user")
    private User logged_in_user;

    public User getLoggedInUser() {
        return logged_in_user;
    }
}
