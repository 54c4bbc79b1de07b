/*
 * Serializes the username and password held in a LoginParameter to JSON with Gson, signs that JSON
 * with SignBodyUtil, and builds a two-part multipart form for the login endpoint.
 */
package com.branoren.instagramapi.network.request;

import com.google.gson.Gson;
import com.branoren.instagramapi.network.parameter.LoginParameter;
import com.branoren.instagramapi.network.util.SignBodyUtil;

import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Sends the signed LoginParameter the way FriendshipRequest sends its parameter.
 */
public class LoginRequest extends BaseRequest {
    private LoginParameter loginPara;

    public LoginRequest(String username, String password) {
        loginPara = new LoginParameter(username, password);
    }

    @Override
    public String getPath() {
        // The absolute URL starts with the same origin that HttpClient cuts off when instagram.url
        // is set.
        return "https://i.instagram.com/api/v1/accounts/login/";
    }

    @Override
    RequestBody getPostBody() {
        MultipartBody body = null;

        try {
            // Gson writes the parameter's fields under their field names, so those names become
            // the JSON keys that get signed.
            String signedBody = SignBodyUtil.getSignedBody(new Gson().toJson(loginPara));
            // Each part carries only a Content-Disposition header, and its body has no media type.
            body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addPart(Headers.of("Content-Disposition", "form-data; name=\"signed_body\""),
                            RequestBody.create(null, signedBody))
                    .addPart(Headers.of("Content-Disposition", "form-data; name=\"ig_sig_key_version\""),
                            RequestBody.create(null, "5"))
                    .build();
        } catch (Exception ex) {
            // Any failure, including a signing error, leaves body null, and that null is returned.
            ex.printStackTrace();
        }

        return body;
    }
}
