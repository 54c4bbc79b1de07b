/*
 * Login form fields that are serialized by field name. Each instance gets its own random _uuid and
 * device_id, and the CSRF token starts as a fixed placeholder string.
 */
package com.branoren.instagramapi.network.parameter;

import java.util.UUID;

public class LoginParameter {
    private String _uuid = UUID.randomUUID().toString();

    private String device_id = UUID.randomUUID().toString();
    private String username;
    private String password;
    private long from_reg = 0;
    private String _csrftoken = "missing";

    public LoginParameter(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
