/*
 * Gson target for a profile reply; the user field maps by its own name.
 */
package com.branoren.instagramapi.network.response;

import com.branoren.instagramapi.entity.User;

public class ProfileResponse extends BaseResponse {
    private User user;

    public User getUser() {
        return user;
    }
}
