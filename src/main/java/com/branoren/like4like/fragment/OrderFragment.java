/*
 * Lets the coins screen fill a child fragment with an order and read it back.
 */
package com.branoren.like4like.fragment;

import com.branoren.troyapi.network.entity.Order;

/**
 * GetCoins 页面中订单详情 Fragment需要实现的接口
 */

public interface OrderFragment {
    void onFillOrder(Order order);
    Order getOrder();
}
