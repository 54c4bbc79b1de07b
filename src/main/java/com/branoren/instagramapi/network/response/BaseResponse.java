/*
 * Holds the status and message of a server answer. isSuccess is true only for the exact text "ok",
 * so a missing status counts as a failure.
 */
package com.branoren.instagramapi.network.response;

/**
 * The `status` ("ok" or "fail") and `message` every answer carries.
 */
public class BaseResponse {
    private String status;
    private String message;

    public boolean isSuccess() {
        return "ok".equals(status);
    }

    public String getMessage() {
        return message;
    }
}
