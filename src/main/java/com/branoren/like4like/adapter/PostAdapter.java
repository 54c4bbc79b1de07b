/*
 * Shows the signed-in user's posts from a DataSourceHelper of post type and loads them with Glide.
 * startLoad and loadMore go to the same data source, and their common callback refreshes the list,
 * toasts real errors and tells the caller whether paging has ended.
 */
package com.branoren.like4like.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.branoren.instagramapi.entity.Post;
import com.branoren.like4like.R;
import com.branoren.like4like.application.MyApplication;
import com.branoren.like4like.mode.DataSourceHelper;

/**
 * The signed-in user's own posts, loaded page by page through DataSourceHelper.
 */
public class PostAdapter extends RecyclerView.Adapter<PostAdapter.ViewHolder> {

    /**
     * Receives the clicked row view; ViewHolder.getPost gives the post bound to that row.
     */
    public interface PostItemOnClickListener {
        void onClick(View view);
    }

    /**
     * Told after every load whether the data source has run out of pages.
     */
    public interface PostAdapterCallBack {
        void onDataSetChanged(boolean isNoMoreData);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImageView;
        /**
         * Set on each bind, so it always matches what the row currently shows.
         */
        private Post mPost;

        ViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.post_image_view);
        }

        public Post getPost() {
            return mPost;
        }
    }

    private PostItemOnClickListener mListener;
    /**
     * Owns the list the adapter displays; getItemCount and onBindViewHolder both read it.
     */
    private DataSourceHelper mDataSource = new DataSourceHelper(DataSourceHelper.DataSourceType.DATA_SOURCE_TYPE_POST);

    public PostAdapter(PostItemOnClickListener listener) {
        mListener = listener;
    }

    public void startLoad(PostAdapterCallBack callBack) {
        mDataSource.startLoad(dataSourceCallBack(callBack));
    }

    public void loadMore(PostAdapterCallBack callBack) {
        mDataSource.loadMore(dataSourceCallBack(callBack));
    }

    /**
     * No more data is passed on to the caller; any other failure is shown to the user.
     */
    private DataSourceHelper.DataSourceCallBack dataSourceCallBack(final PostAdapterCallBack callBack) {
        return new DataSourceHelper.DataSourceCallBack() {
            @Override
            public void onDataLoadFinished(String reason) {
                // Example: a null reason means success, so there is no toast and the flag is
                // false; NO_MORE_DATA gives no toast and true; any other reason is toasted and
                // gives false.
                boolean isNoMoreData = mDataSource.NO_MORE_DATA.equals(reason);
                if (reason != null && !isNoMoreData) {
                    // The application context is used because the adapter holds no Activity.
                    Toast.makeText(MyApplication.getContext(), reason, Toast.LENGTH_SHORT).show();
                }
                // The list is refreshed even after a failure, so rows already loaded stay in step
                // with the data source.
                notifyDataSetChanged();
                callBack.onDataSetChanged(isNoMoreData);
            }
        };
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post, parent, false);
        // Set once per inflated view, not per bind, because the listener takes the view and looks
        // up the post from there.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(v);
            }
        });
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The post is stored on the holder for getPost and then used for the image URL.
        holder.mPost = mDataSource.getDataList().get(position);
        Glide.with(holder.itemView.getContext())
                .load(holder.mPost.getPostUrl())
                .placeholder(R.color.colorHolder)
                .into(holder.mImageView);
    }

    @Override
    public int getItemCount() {
        return mDataSource.getDataList().size();
    }
}
