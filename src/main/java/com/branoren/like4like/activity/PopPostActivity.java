/*
 * Rebuilds a Post from the JSON in the "post_info" extra, loads its image with Glide, and lists
 * the like goods from GoodsManager. Choosing a goods buys likes for that post, and the outcome
 * appears as a toast.
 */
package com.branoren.like4like.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.branoren.instagramapi.entity.Post;
import com.branoren.like4like.R;
import com.branoren.like4like.adapter.GoodsAdapter;
import com.branoren.like4like.helper.SimpleDividerItemDecoration;
import com.branoren.like4like.mode.GoodsManager;
import com.branoren.troyapi.network.entity.Goods;

/**
 * Shows one of the user's posts, from the "post_info" extra, and the like goods to buy for it.
 */
public class PopPostActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_post);
        // The extra must hold JSON that Gson can map onto Post; a missing extra yields a null
        // post, and the calls below then fail.
        final Post post = new Gson().fromJson(getIntent().getStringExtra("post_info"), Post.class);

        // colorHolder fills the view until the image has loaded.
        Glide.with(this)
                .load(post.getPostUrl())
                .placeholder(R.color.colorHolder)
                .into((ImageView) findViewById(R.id.pop_post_image_view));

        RecyclerView recyclerView = findViewById(R.id.pop_post_goods_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        // The anonymous subclass supplies the click action, and as a subclass it may call
        // GoodsAdapter's protected toastListener.
        recyclerView.setAdapter(new GoodsAdapter(GoodsManager.sharedInstance().getLikeGoods()) {
            @Override
            protected void onGoodsClick(View view, Goods goods) {
                // The final post captured here is the one the likes are bought for.
                GoodsManager.sharedInstance().buyLikes(goods, post, toastListener(PopPostActivity.this));
            }
        });
    }
}
