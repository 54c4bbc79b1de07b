/*
 * Feeds GoodsAdapter the follower goods from GoodsManager and, on a click, asks GoodsManager to
 * buy the chosen one.
 */
package com.branoren.like4like.adapter;

import android.view.View;

import com.branoren.like4like.mode.GoodsManager;
import com.branoren.troyapi.network.entity.Goods;

/**
 * Lists the follower goods; choosing one buys followers for the signed-in user.
 */
public class GetFollowersAdapter extends GoodsAdapter {

    public GetFollowersAdapter() {
        super(GoodsManager.sharedInstance().getFollowerGoods());
    }

    @Override
    protected void onGoodsClick(View view, Goods goods) {
        // The toast uses the clicked row's context, because the adapter keeps none of its own.
        GoodsManager.sharedInstance().buyFollowers(goods, toastListener(view.getContext()));
    }
}
