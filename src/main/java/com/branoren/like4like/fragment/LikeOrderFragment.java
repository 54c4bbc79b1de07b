/*
 * Shows one like order as its thumbnail. onFillOrder stores the order and loads the image with
 * Glide. getOrder returns the stored order, or null before the first fill, which tells the parent
 * screen to fetch one.
 */
package com.branoren.like4like.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.branoren.like4like.R;
import com.branoren.troyapi.network.entity.Order;

public class LikeOrderFragment extends Fragment implements OrderFragment{

    private ImageView mImageView;

    private Order mOrder;

    public LikeOrderFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_like_order, container, false);
        mImageView = view.findViewById(R.id.like_order_image_view);

        return view;
    }

    @Override
    public void onFillOrder(Order order) {
        mOrder = order;
        // No placeholder is set, so the view shows nothing until the thumbnail arrives.
        // onFillOrder needs the view from onCreateView to exist.
        Glide.with(this).load(order.getThumbnailUrl()).into(mImageView);
    }

    @Override
    public Order getOrder() {
        return mOrder;
    }
}
