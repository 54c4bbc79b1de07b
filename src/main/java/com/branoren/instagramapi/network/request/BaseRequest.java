/*
 * Template for API requests built as OkHttp Requests. Subclasses supply the URL through getPath
 * and may supply a body through getPostBody. buildRequest combines the URL and body with a fixed
 * set of client headers. Subclasses that page through results share pathAppendMaxId to add the
 * cursor.
 */
package com.branoren.instagramapi.network.request;

import android.text.TextUtils;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class BaseRequest {
    private static final String DEFAULT_USER_AGENT =
            "Instagram 7.16.0 (iPhone6,2; iPhone OS 7_1; zh_CN; zh-Hans; scale=2.00; 640x1136) AppleWebKit/420+";

    private static final MediaType FORM = MediaType.parse("multipart/form-data;");

    private static final String X_IG_CAPABILITIES = "X-IG-Capabilities";
    private static final String FW = "Fw==";
    private static final String CONNECT_TYPE = "X-IG-Connection-Type";
    private static final String WIFI = "WiFi";
    private static final String HEADER_USER_AGENT = "User-Agent";
    private static final String HEADER_COOKIE = "Cookie";


    /** Returns the URL for this request. */
    abstract String getPath();

    /** The data that should be in the POST body of the request. */
    RequestBody getPostBody() {
        return null;
    }

    public Request buildRequest() {
        Request.Builder builder =  new Request.Builder().url(getPath());
        addHeaders(builder);
        addPostBody(builder);
        return builder.build();
    }


    private void addHeaders(Request.Builder builder) {
        builder.addHeader(HEADER_USER_AGENT, DEFAULT_USER_AGENT);
        builder.addHeader(X_IG_CAPABILITIES, FW);
        builder.addHeader(CONNECT_TYPE, WIFI);
    }

    private void addPostBody(Request.Builder builder) {
        RequestBody postBody = getPostBody();
        // When getPostBody returns null, which is the default, the builder keeps its default GET
        // method, so a subclass without a body sends a plain GET.
        if (postBody != null) {
            builder.post(postBody);
        }
    }


    String pathAppendMaxId(String basePath, String maxId) {
        String path = basePath;
        // A null or empty maxId means the first page. For example, base .../followers/ with maxId
        // "abc" becomes .../followers/?max_id=abc. This assumes the base path has no query yet.
        if (!TextUtils.isEmpty(maxId)) {
            path += "?max_id=" + maxId;
        }
        return path;
    }
}
