/*
 * Shows posts in a three-column grid backed by PostAdapter, with a tip header above it and
 * pull-to-refresh and load-more through XRecyclerView. The root view is built once and reused when
 * the view is recreated, and the first load starts as soon as it is built. Tapping a post turns it
 * into JSON with Gson and opens PopPostActivity with it as the "post_info" extra.
 */
package com.branoren.like4like.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.branoren.instagramapi.entity.Post;
import com.branoren.like4like.R;
import com.branoren.like4like.activity.PopPostActivity;
import com.branoren.like4like.adapter.PostAdapter;
import com.branoren.like4like.helper.SpaceItemDecoration;

/**
 * A simple {@link Fragment} subclass.
 */
public class PopPostFragment extends Fragment implements PostAdapter.PostItemOnClickListener {

    private static final String TAG = "PopPostFragment";

    /**
     * Cached so configureRecyclerView, and with it the initial refresh, runs only once per
     * fragment instance.
     */
    private View mRootView;
    private XRecyclerView mRecyclerView;

    private PostAdapter mPostAdapter = new PostAdapter(this);

    public PopPostFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_pop_post, container, false);
            configureRecyclerView(mRootView);
        }

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Detaches the cached root so a later onCreateView can attach it to a new container.
        if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        super.onDestroyView();
    }

    private void configureRecyclerView(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.post_recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mPostAdapter);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(3));

        View tipHeader = LayoutInflater.from(getActivity()).inflate(R.layout.pop_post_header, (ViewGroup) rootView, false);
        // The header is added through XRecyclerView rather than the adapter, so it sits above the
        // post grid.
        mRecyclerView.addHeaderView(tipHeader);

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refreshing restarts loading in the adapter and ends the refresh indicator when
                // the data changes.
                mPostAdapter.startLoad(new PostAdapter.PostAdapterCallBack() {
                    @Override
                    public void onDataSetChanged(boolean isNoMoreData) {
                        mRecyclerView.refreshComplete();
                    }
                });
            }

            @Override
            public void onLoadMore() {
                mPostAdapter.loadMore(new PostAdapter.PostAdapterCallBack() {
                    @Override
                    public void onDataSetChanged(boolean isNoMoreData) {
                        // Each load-more ends its indicator. setNoMore is called only once the
                        // adapter reports no more data.
                        mRecyclerView.loadMoreComplete();
                        if (isNoMoreData) {
                            mRecyclerView.setNoMore(isNoMoreData);
                        }
                    }
                });
            }
        });
        // Triggers onRefresh above to load the first page.
        mRecyclerView.refresh();
    }

    //PostItemOnClickListener
    @Override
    public void onClick(View view) {
        // The adapter passes the tapped item view here, and its view holder supplies the post. A
        // null post opens nothing.
        PostAdapter.ViewHolder vh = (PostAdapter.ViewHolder) mRecyclerView.getChildViewHolder(view);
        startIntentForPopPost(vh.getPost());
    }

    private void startIntentForPopPost(Post post) {
        if (post != null) {
            Intent intent = new Intent(getActivity(), PopPostActivity.class);
            Gson gson = new Gson();
            String json = gson.toJson(post);
            intent.putExtra("post_info", json);
            startActivity(intent);
        }
    }
}
