/*
 * Binds a list of Goods to item_goods rows, labelling amount and price by goods type, and passes a
 * row click to the subclass through onGoodsClick. toastListener gives subclasses a ready-made way
 * to report a purchase result.
 */
package com.branoren.like4like.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.branoren.like4like.R;
import com.branoren.like4like.mode.GoodsManager;
import com.branoren.troyapi.network.entity.Goods;

import java.util.List;

/**
 * One row a goods: what it gives and what it costs. Subclasses decide what choosing it does.
 */
public abstract class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.ViewHolder> {

    /**
     * Looks up the two text views once per inflated row, so binding does not search the layout
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mAmountTextView;
        private TextView mPriceTextView;

        ViewHolder(View itemView) {
            super(itemView);
            mAmountTextView = itemView.findViewById(R.id.goods_amount_text_view);
            mPriceTextView = itemView.findViewById(R.id.goods_price_text_view);
        }
    }

    /**
     * Kept by reference, so later changes to the list appear only after the adapter is notified.
     */
    private List<Goods> mGoodsList;

    public GoodsAdapter(List<Goods> goodsList) {
        mGoodsList = goodsList;
    }

    /**
     * Receives the clicked row view, whose context subclasses can use for toasts.
     */
    protected abstract void onGoodsClick(View view, Goods goods);

    /**
     * Shows the outcome of buying a goods as a toast.
     */
    protected static GoodsManager.BuyGoodsListener toastListener(final Context context) {
        // Both outcomes show their text in a long toast, in the given context.
        return new GoodsManager.BuyGoodsListener() {
            @Override
            public void onFail(String reason) {
                Toast.makeText(context, reason, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String message) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        };
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Goods goods = mGoodsList.get(position);
        Context context = holder.itemView.getContext();
        // Likes and followers cost coins; store goods give coins for money (price in cents).
        if (goods.getGoodsType() == 2) {
            holder.mAmountTextView.setText(context.getString(R.string.goods_likes, goods.getAmount()));
            holder.mPriceTextView.setText(context.getString(R.string.goods_coins, goods.getPrice()));
        } else if (goods.getGoodsType() == 3) {
            holder.mAmountTextView.setText(context.getString(R.string.goods_followers, goods.getAmount()));
            holder.mPriceTextView.setText(context.getString(R.string.goods_coins, goods.getPrice()));
        } else {
            holder.mAmountTextView.setText(context.getString(R.string.goods_coins, goods.getAmount()));
            holder.mPriceTextView.setText(context.getString(R.string.goods_price_usd, goods.getPrice() / 100.0));
        }
        // The click listener is set on every bind, because a recycled row may now show a different
        // goods.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGoodsClick(v, goods);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mGoodsList.size();
    }
}
