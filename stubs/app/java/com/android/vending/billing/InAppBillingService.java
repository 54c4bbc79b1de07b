package com.android.vending.billing;

import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Google Play in-app billing service (API v3). No Play store exists here, so a
 * purchase comes back unpaid unless a test calls setSelling(true). It holds no Google key, so what
 * it sells carries a random signature.
 */
public class InAppBillingService {
    private static boolean sSelling;
    private static final Set<String> sSoldTokens = new HashSet<>();

    public static void setSelling(boolean selling) {
        sSelling = selling;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) {
        Bundle bundle = new Bundle();
        if (!sSelling) {
            bundle.putInt("RESPONSE_CODE", 1);
            return bundle;
        }
        // Unlike Play billing, whose getBuyIntent returns only a BUY_INTENT for the purchase
        // screen and hands the purchase data over in the activity result, this stub puts the data
        // and signature straight into the returned bundle.
        String token = UUID.randomUUID().toString();
        sSoldTokens.add(token);
        Map<String, Object> purchase = new LinkedHashMap<>();
        purchase.put("orderId", "GPA." + UUID.randomUUID());
        purchase.put("packageName", packageName);
        purchase.put("productId", sku);
        purchase.put("purchaseTime", System.currentTimeMillis());
        purchase.put("purchaseState", 0);
        purchase.put("developerPayload", developerPayload);
        purchase.put("purchaseToken", token);
        byte[] signature = new byte[256];
        new Random().nextBytes(signature);
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putString("INAPP_PURCHASE_DATA", new JSONObject(purchase).toString());
        bundle.putString("INAPP_DATA_SIGNATURE", Base64.encodeToString(signature, Base64.NO_WRAP));
        return bundle;
    }

    public int consumePurchase(int apiVersion, String packageName, String token) {
        return sSoldTokens.remove(token) ? 0 : 8;
    }
}
