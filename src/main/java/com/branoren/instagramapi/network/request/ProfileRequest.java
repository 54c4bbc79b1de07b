/*
 * Builds the profile-info URL for one user by putting userId into the path. String.format turns a
 * null userId into the text "null".
 */
package com.branoren.instagramapi.network.request;

/**
 * Has no post body, so it is sent as a GET.
 */
public class ProfileRequest extends BaseRequest {
    private String userId;

    public ProfileRequest(String userId) {
        this.userId = userId;
    }

    @Override
    public String getPath() {
        return String.format("https://i.instagram.com/api/v1/users/%s/info/", userId);
    }
}
