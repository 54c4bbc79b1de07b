/*
 * Parses productId and purchaseToken out of a purchase's JSON, and keeps that JSON text and its
 * signature unchanged next to the two parsed fields.
 */
package com.branoren.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON and the signature over that JSON.
 */
public class Purchase {
    private String mOriginalJson;
    private String mSignature;
    private String mSku;
    private String mToken;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // Throws JSONException when the text is not a JSON object or either key is missing, so a
        // constructed Purchase has both a SKU and a token.
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        mSku = json.getString("productId");
        mToken = json.getString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
