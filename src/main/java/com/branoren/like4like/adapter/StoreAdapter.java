/*
 * Feeds GoodsAdapter the store goods and forwards a click to whoever registered a
 * StoreItemClickListener.
 */
package com.branoren.like4like.adapter;

import android.view.View;

import com.branoren.like4like.mode.GoodsManager;
import com.branoren.troyapi.network.entity.Goods;

/**
 * Lists the store goods, which are bought with money through billing.
 */
public class StoreAdapter extends GoodsAdapter {
    public interface StoreItemClickListener {
        void onStoreItemClick(Goods goods);
    }

    private StoreItemClickListener mStoreItemClickListener;

    public StoreAdapter() {
        super(GoodsManager.sharedInstance().getStoreGoods());
    }

    public void setStoreItemClickListener(StoreItemClickListener listener) {
        mStoreItemClickListener = listener;
    }

    @Override
    protected void onGoodsClick(View view, Goods goods) {
        // With no listener set, a click does nothing.
        if (mStoreItemClickListener != null) {
            mStoreItemClickListener.onStoreItemClick(goods);
        }
    }
}
