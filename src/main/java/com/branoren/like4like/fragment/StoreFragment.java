/*
 * Sells store goods through an in-app billing helper set up in onCreate. Setup success sets
 * hasBindService, which allows a click on a store item to start a purchase. A finished purchase is
 * consumed, and each consumed purchase goes with its SKU, token, JSON and signature to
 * GoodsManager.verifyReceipt. Every result or error is posted to the main thread as a toast. The
 * helper is released in onDestroy.
 */
package com.branoren.like4like.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.branoren.iap.IabHelper;
import com.branoren.iap.IabResult;
import com.branoren.iap.Purchase;
import com.branoren.like4like.R;
import com.branoren.like4like.adapter.StoreAdapter;
import com.branoren.like4like.helper.SimpleDividerItemDecoration;
import com.branoren.like4like.mode.GoodsManager;
import com.branoren.troyapi.network.entity.Goods;

/**
 * A simple {@link Fragment} subclass.
 */
public class StoreFragment extends Fragment implements StoreAdapter.StoreItemClickListener {

    private static final String TAG = "StoreFragment";

    private static final String BASE64_ENCODE_PUBLIC_KEY = "";

    /**
     * Passed to launchPurchaseFlow to tag the result of the purchase activity.
     */
    private static final int REQUEST_CODE = 12345;

    /**
     * Does nothing once onDestroy has released the helper and set it to null. Otherwise a failure
     * is shown as a toast and a success goes on to verification.
     */
    private IabHelper.OnConsumeFinishedListener mOnConsumeFinishListener =
            new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if (mIabHelper != null) {
                        if (result.isFailure()) {
                            makeToast(result.getMessage());
                        } else {
                            verifyPurchase(purchase);
                        }
                    }
                }
            };

    private IabHelper mIabHelper;

    /**
     * Set only when setup reports success. It gates launchPurchase and the release in onDestroy.
     */
    private boolean hasBindService;

    public StoreFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIabHelper = new IabHelper(getActivity(), BASE64_ENCODE_PUBLIC_KEY);

        // Setup runs asynchronously, so purchases are refused until this callback sets
        // hasBindService.
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    hasBindService = true;
                } else {
                    Log.d(TAG, "onIabSetupFinished: failed:" + result.getMessage());
                    makeToast(result.getMessage());
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper only if setup succeeded. Setting it to null turns any later purchase
        // or consume callback into a no-op.
        if (mIabHelper != null && hasBindService) {
            mIabHelper.disposeWhenFinished();
            mIabHelper = null;
            hasBindService = false;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_store, container, false);
        configureRecyclerView(view);
        return view;
    }

    private void configureRecyclerView(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(R.id.store_reycler_view);
        StoreAdapter storeAdapter = new StoreAdapter();
        // Clicks on store rows arrive in onStoreItemClick with the chosen Goods.
        storeAdapter.setStoreItemClickListener(this);
        recyclerView.setAdapter(storeAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
    }

    //StoreItemClickListener
    @Override
    public void onStoreItemClick(Goods goods) {
        Log.d(TAG, "onStoreItemClick: " + goods.getGoodsId());
        launchPurchase(goods.getGoodsId());
    }

    private void launchPurchase(String goodsId) {
        // Before setup succeeds, a click only shows a toast asking the user to try again.
        if (!hasBindService) {
            makeToast("Loading, please try again later");
        } else {
            try {
                mIabHelper.launchPurchaseFlow(getActivity(), goodsId, REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                        // Does nothing if onDestroy has already released the helper.
                        if (mIabHelper != null) {
                            if (result.isFailure()) {
                                makeToast(result.getMessage());
                            } else {
                                // The purchase is consumed before it is verified, which lets the
                                // same item be bought again.
                                consumePurchase(info);
                            }
                        }
                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                // The exception means the helper is already busy, so no purchase starts and the
                // user sees a toast instead.
                e.printStackTrace();
                makeToast("Another purchase is going on...");
            }
        }
    }

    private void consumePurchase(Purchase info) {
        try {
            mIabHelper.consumeAsync(info, mOnConsumeFinishListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            // If the helper is busy the consume does not run, so verifyPurchase is not reached for
            // this purchase.
            e.printStackTrace();
            makeToast("consume error:" + e.getLocalizedMessage());
        }
    }

    private void verifyPurchase(Purchase purchase) {
        // Sends the purchase's SKU, token, JSON and signature to GoodsManager. Either outcome is
        // shown to the user as a toast with the returned message.
        GoodsManager.sharedInstance().verifyReceipt(
                purchase.getSku(),
                purchase.getToken(),
                purchase.getOriginalJson(),
                purchase.getSignature(),
                new GoodsManager.BuyGoodsListener() {
                    @Override
                    public void onSuccess(String message) {
                        makeToast(message);
                    }

                    @Override
                    public void onFail(String errorDesc) {
                        makeToast(errorDesc);
                    }
                }
        );
    }

    private void makeToast(final String text) {
        // Posting to the main looper lets any callback, on whatever thread, show a toast.
        // getActivity is read when the post runs, not when it is made.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
