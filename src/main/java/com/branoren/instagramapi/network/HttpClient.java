/*
 * Builds the shared OkHttpClient and sends BaseRequest objects through it, either queued with a
 * Callback or blocking. Every cookie the server sets goes into the static sCookies list.
 * initialize must run before either sendRequest, since both use sClient. All access to sCookies
 * locks on the list itself, because OkHttp calls the cookie jar from its own threads while
 * getCSRFToken and cleanCookie run on the caller's thread.
 */
package com.branoren.instagramapi.network;

import android.content.Context;

import com.branoren.instagramapi.network.request.BaseRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one OkHttp client of the Instagram API, with an in-memory cookie jar. The system property
 * `instagram.url`, when set, replaces the `https://i.instagram.com` origin of every request.
 */
public class HttpClient {
    private static final String ORIGIN = "https://i.instagram.com";
    /**
     * Holds at most one cookie per name, whatever its domain or path, because saveFromResponse
     * removes any older cookie with the same name first.
     */
    private static final List<Cookie> sCookies = new ArrayList<>();
    private static OkHttpClient sClient;
    private static String sBaseUrl;

    public static void initialize(Context context) {
        sBaseUrl = System.getProperty("instagram.url");
        sClient = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                synchronized (sCookies) {
                    for (Cookie cookie : cookies) {
                        // removeCookie takes no lock of its own, so it relies on this block
                        // already holding sCookies.
                        removeCookie(cookie.name());
                        sCookies.add(cookie);
                    }
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                // Matches are copied into a new list while the lock is held, so OkHttp never
                // iterates sCookies itself.
                List<Cookie> result = new ArrayList<>();
                synchronized (sCookies) {
                    for (Cookie cookie : sCookies) {
                        // OkHttp's Cookie.matches compares domain, path and the secure flag
                        // against the request URL.
                        if (cookie.matches(url)) {
                            result.add(cookie);
                        }
                    }
                }
                return result;
            }
        }).build();
    }

    public static void sendRequest(BaseRequest request, Callback callback) {
        sClient.newCall(buildRequest(request)).enqueue(callback);
    }

    public static Response sendRequest(BaseRequest request) throws IOException {
        return sClient.newCall(buildRequest(request)).execute();
    }

    public static void cleanCookie() {
        synchronized (sCookies) {
            sCookies.clear();
        }
    }

    public static String getCSRFToken() {
        synchronized (sCookies) {
            for (Cookie cookie : sCookies) {
                if (cookie.name().equals("csrftoken")) {
                    return cookie.value();
                }
            }
        }
        // Null until a response has set csrftoken, and again after cleanCookie.
        return null;
    }

    /**
     * The caller must hold the sCookies lock.
     */
    private static void removeCookie(String name) {
        Iterator<Cookie> iterator = sCookies.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().name().equals(name)) {
                iterator.remove();
            }
        }
    }

    private static Request buildRequest(BaseRequest request) {
        Request result = request.buildRequest();
        if (sBaseUrl != null) {
            String url = result.url().toString();
            result = result.newBuilder().url(sBaseUrl + url.substring(ORIGIN.length())).build();
        }
        return result;
    }
}
