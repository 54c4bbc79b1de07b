/*
 * Holds the fields shared by signed action bodies: a random UUID and the CSRF token, both fixed at
 * construction, plus the acting user id.
 */
package com.branoren.instagramapi.network.parameter;

import com.branoren.instagramapi.network.HttpClient;

import java.util.UUID;

public class ActionParameter {
    private String _uuid = UUID.randomUUID().toString();

    private String _csrftoken = HttpClient.getCSRFToken();

    private String _uid;

    public ActionParameter(String userId) {
        _uid = userId;
    }
}
