/*
 * Holds one goods item as Gson reads it from the server's JSON. Snake_case keys map through
 * SerializedName and the other fields by their own names. There are no setters, so values come
 * only from parsing.
 */
package com.branoren.troyapi.network.entity;

import com.google.gson.annotations.SerializedName;

public class Goods {
    @SerializedName("goods_id")
    private String goodsId;

    /**
     * 1 store coins, 2 likes, 3 followers.
     */
    @SerializedName("goods_type")
    private int goodsType;

    private int amount;

    /**
     * Coins for likes and followers, US cents for store goods.
     */
    private int price;

    public String getGoodsId() {
        return goodsId;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public int getAmount() {
        return amount;
    }

    public int getPrice() {
        return price;
    }
}
