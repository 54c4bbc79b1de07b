package com.branoren.troyapi.network.response;

import com.branoren.instagramapi.network.response.BaseResponse;
import com.branoren.troyapi.network.entity.Order;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer to getBoard. Gson parses the board_list array into Order objects; the list stays null,
 * not empty, when the key is missing.
 */
public class GetBoardResponse extends BaseResponse {
    @SerializedName("board_list")
    private List<Order> boardList;

    public List<Order> getBoardList() {
        return boardList;
    }
}
