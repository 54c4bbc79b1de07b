/*
 * Shows one follow order. The parent screen calls onFillOrder with an Order, which stores it and
 * puts the order's avatar into a circular image and its username into a text view. getOrder hands
 * back the last order filled, or null before the first fill, so the parent can tell whether this
 * view still needs an order.
 */
package com.branoren.like4like.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoren.like4like.R;
import com.branoren.troyapi.network.entity.Order;

import de.hdodenhof.circleimageview.CircleImageView;

public class FollowOrderFragment extends Fragment implements OrderFragment {

    private CircleImageView mImageView;
    private TextView mTextView;

    /**
     * Set only by onFillOrder and stays null until then.
     */
    private Order mOrder;

    public FollowOrderFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_follow_order, container, false);

        mImageView = view.findViewById(R.id.follow_order_image_view);
        mTextView = view.findViewById(R.id.follow_order_name_text_view);
        return view;
    }

    @Override
    public void onFillOrder(Order order) {
        mOrder = order;
        // Glide shows the colorHolder color until the avatar loads. onFillOrder needs onCreateView
        // to have run first, because it writes into mImageView and mTextView.
        Glide.with(this)
                .load(order.getAvatarUrl())
                .placeholder(R.color.colorHolder)
                .into(mImageView);
        mTextView.setText(order.getUsername());
    }

    @Override
    public Order getOrder() {
        return mOrder;
    }
}
