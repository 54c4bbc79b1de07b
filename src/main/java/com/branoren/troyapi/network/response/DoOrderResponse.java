package com.branoren.troyapi.network.response;

import com.branoren.instagramapi.network.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to order, purchase and receipt calls: BaseResponse's status plus the account balance from
 * coins_in_account, left at 0 when that key is absent.
 */
public class DoOrderResponse extends BaseResponse {
    @SerializedName("coins_in_account")
    private int coinsInAccount;

    public int getCoinsInAccount() {
        return coinsInAccount;
    }
}
