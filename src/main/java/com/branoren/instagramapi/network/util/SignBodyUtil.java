/*
 * Computes an HMAC-SHA256 with the fixed KEY over the UTF-8 bytes of a JSON text and puts that
 * digest, as hex, in front of the JSON.
 */
package com.branoren.instagramapi.network.util;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a JSON body as `<hex HMAC-SHA256 of json>.<json>`.
 */
public class SignBodyUtil {
    // A placeholder: the real signing key is not known here.
    private static final String KEY = "signing-key-placeholder";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String getSignedBody(String json) throws GeneralSecurityException {
        // A new Mac is made on every call, because a Mac instance holds state and so cannot be
        // shared across threads.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(KEY.getBytes(UTF_8), "HmacSHA256"));
        StringBuilder builder = new StringBuilder();
        for (byte b : mac.doFinal(json.getBytes(UTF_8))) {
            // %02x turns each signed byte into two lowercase hex digits, for example -1 into "ff"
            // and 10 into "0a". The 32-byte digest therefore always gives 64 characters.
            builder.append(String.format("%02x", b));
        }
        return builder.append('.').append(json).toString();
    }
}
