/*
 * Checks billing support, buys items and consumes them through InAppBillingService, and turns each
 * service answer into an IabResult for a listener. Each call talks to the service synchronously on
 * the caller's thread and then posts the outcome through mHandler. startSetup must run first,
 * because it creates the service that the other calls use. launchPurchaseFlow and consumeAsync
 * share mAsyncOperation, so only one of them can be pending at a time. The posted callback clears
 * it just before the listener runs.
 */
package com.branoren.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Talks to the in-app billing service (API v3). Every result reaches its listener on the main
 * thread. A purchase counts only when its signature verifies against the app's public key.
 */
public class IabHelper {
    /**
     * Zero is the service's success code; the negative codes come from this helper, and
     * getResponseDesc maps them into HELPER_DESCS.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Indexed directly by service response code, so entry 0 describes code 0 and entry 7 describes
     * code 7.
     */
    private static final String[] BILLING_DESCS = {"OK", "User canceled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error",
            "Item already owned", "Item not owned"};
    /**
     * Entry i describes helper code -1001 - i, so -1002 maps to "Bad response" and -1003 to
     * "Signature verification failed".
     */
    private static final String[] HELPER_DESCS = {"Remote exception", "Bad response",
            "Signature verification failed", "Send intent failed", "User cancelled",
            "Unknown purchase response", "Missing token", "Unknown error",
            "Subscriptions not available", "Invalid consumption"};

    private Context mContext;
    private String mPublicKey;
    private InAppBillingService mService;
    /**
     * Bound to the main looper, so posted callbacks run there whichever thread made the call.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Name of the purchase or consume that has not yet reached its listener, or null when none is
     * pending.
     */
    private String mAsyncOperation;

    public IabHelper(Context context, String base64PublicKey) {
        // The application context is kept, so the helper holds no reference to an Activity.
        mContext = context.getApplicationContext();
        mPublicKey = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The service is created here, so launchPurchaseFlow and consumeAsync need this to have
        // run first.
        mService = new InAppBillingService();
        int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(),
                ITEM_TYPE_INAPP);
        // A non-zero response is passed on unchanged as the result code, so the listener can look
        // it up with getResponseDesc.
        final IabResult result = response == BILLING_RESPONSE_RESULT_OK
                ? new IabResult(response, "Setup successful.")
                : new IabResult(response, "Error checking for billing v3 support.");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        // Throws before the service is touched if an earlier purchase or consume has not yet
        // delivered its result.
        flagStartAsync("launchPurchaseFlow");
        Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                ITEM_TYPE_INAPP, "");
        int response = buy.getInt("RESPONSE_CODE");
        String data = buy.getString("INAPP_PURCHASE_DATA");
        String signature = buy.getString("INAPP_DATA_SIGNATURE");
        Purchase purchase = null;
        IabResult result;
        // The checks run in order: response code, then signature, then JSON parsing. Only the last
        // branch sets purchase, so the listener receives null on every failure.
        if (response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response, "Unable to buy item");
        } else if (!verify(data, signature)) {
            result = new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Signature verification failed for sku " + sku);
        } else {
            try {
                purchase = new Purchase(data, signature);
                result = new IabResult(response, "Success");
            } catch (JSONException e) {
                // JSON that lacks productId or purchaseToken also ends here, because Purchase
                // reads both keys with getString.
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        final Purchase finalPurchase = purchase;
        final IabResult finalResult = result;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before the listener runs, so the listener can start the next
                // operation, for example a consume from inside the purchase callback.
                mAsyncOperation = null;
                listener.onIabPurchaseFinished(finalResult, finalPurchase);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        // The token parsed from the purchase JSON identifies what the service consumes.
        int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(),
                purchase.getToken());
        final IabResult result = response == BILLING_RESPONSE_RESULT_OK
                ? new IabResult(response, "Successful consume of sku " + purchase.getSku())
                : new IabResult(response, "Error consuming sku " + purchase.getSku());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAsyncOperation = null;
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * The service is only called synchronously, so nothing pending needs it any more.
     */
    public void disposeWhenFinished() {
        mService = null;
    }

    /**
     * Example: 7 gives "7:Item already owned", -1003 gives "-1003:Signature verification failed",
     * and 42 gives "42:Unknown".
     */
    public static String getResponseDesc(int code) {
        if (code >= 0 && code < BILLING_DESCS.length) {
            return code + ":" + BILLING_DESCS[code];
        }
        // With ten helper descriptions, this accepts -1001 down to -1010; -1011 and lower fall
        // through to Unknown.
        if (code <= -1001 && code > -1001 - HELPER_DESCS.length) {
            return code + ":" + HELPER_DESCS[-1001 - code];
        }
        return code + ":Unknown";
    }

    /**
     * This check and set run on the caller's thread, and the posted callback clears the flag on
     * the main thread.
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start " + operation + " because "
                    + mAsyncOperation + " is in progress.");
        }
        mAsyncOperation = operation;
    }

    /**
     * Returns false when the key or the signature is empty, so an unverifiable purchase is treated
     * as a failed one.
     */
    private boolean verify(String data, String signature) {
        if (TextUtils.isEmpty(mPublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The Base64 key is decoded as an X.509 SubjectPublicKeyInfo for an RSA key.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The check covers the UTF-8 bytes of the JSON text exactly as received, so the data
            // must not be re-serialized before this point.
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
