/*
 * Answer to the troy login: the starting coin balance, three goods lists for store coins, likes
 * and followers, and the like and follow limits. Gson fills each field from its snake_case key,
 * and any list missing from the JSON stays null.
 */
package com.branoren.troyapi.network.response;

import com.branoren.instagramapi.network.response.BaseResponse;
import com.branoren.troyapi.network.entity.Goods;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginResponse extends BaseResponse {
    /**
     * No SerializedName, so Gson reads it from the key "coins".
     */
    private int coins;

    @SerializedName("iap_goods")
    private List<Goods> iapGoods;

    @SerializedName("like_goods")
    private List<Goods> likeGoods;

    @SerializedName("follow_goods")
    private List<Goods> followGoods;

    /**
     * Per minute, hour and day.
     */
    @SerializedName("like_limit")
    private List<Integer> likeLimit;

    /**
     * Laid out like likeLimit; LoginActivityTest relies on this list giving a limit of two follows
     * a minute.
     */
    @SerializedName("follow_limit")
    private List<Integer> followLimit;

    public int getCoins() {
        return coins;
    }

    public List<Goods> getIapGoods() {
        return iapGoods;
    }

    public List<Goods> getGetLikeGoods() {
        return likeGoods;
    }

    public List<Goods> getGetFollowGoods() {
        return followGoods;
    }

    public List<Integer> getLikeLimit() {
        return likeLimit;
    }

    public List<Integer> getFollowLimit() {
        return followLimit;
    }
}
