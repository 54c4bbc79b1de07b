/*
 * Generic listener: onSuccess gets the parsed response, onFail a message.
 */
package com.branoren.instagramapi;

public abstract class ApiCallBack<Response> {
    public abstract void onSuccess(Response response);
    public abstract void onFail(String message);
}
