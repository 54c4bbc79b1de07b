package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the XRecyclerView library, which no registry here serves: a RecyclerView with a
 * header row above the items, pull to refresh at the top and load more at the end of the list.
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();
        void onLoadMore();
    }

    private static final int TYPE_HEADER = Integer.MIN_VALUE;

    private View mHeaderView;
    private LoadingListener mLoadingListener;
    private boolean mLoading;
    private boolean mNoMore;
    private float mDownY;
    private int mLaidOutCount;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        // The library keeps a list of header views and adds each one; this stub holds a single
        // header, so a second call replaces the first.
        mHeaderView = view;
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void refresh() {
        // No refresh header or loading footer is drawn here; the library shows both while a load
        // runs, but this stub only calls the listener.
        mLoading = true;
        mLoadingListener.onRefresh();
    }

    /**
     * The list starts again from its first page, so more may come after it.
     */
    public void refreshComplete() {
        mLoading = false;
        mNoMore = false;
    }

    public void loadMoreComplete() {
        mLoading = false;
    }

    public void setNoMore(boolean noMore) {
        mNoMore = noMore;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(new HeaderAdapter(adapter));
    }

    /**
     * A pull down of a fifth of the view's height, while the list is at its top, refreshes it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && mLoadingListener != null && !mLoading
                && !canScrollVertically(-1) && event.getY() - mDownY > getHeight() / 5) {
            refresh();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        loadMoreIfAtEnd();
    }

    /**
     * A list too short to scroll can't be scrolled to its end, so each time it has grown it asks
     * as if it had been. A page may be laid out before its load completes; the layout that the
     * adapter's change asks for then comes after, and that one asks.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getAdapter() != null && !mLoading && getAdapter().getItemCount() != mLaidOutCount) {
            mLaidOutCount = getAdapter().getItemCount();
            loadMoreIfAtEnd();
        }
    }

    /**
     * Asks for more once the last item shows, unless a load runs or there is no more.
     */
    private void loadMoreIfAtEnd() {
        if (mLoadingListener != null && !mLoading && !mNoMore && getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() == getAdapter().getItemCount() - 1) {
            mLoading = true;
            mLoadingListener.onLoadMore();
        }
    }

    private class HeaderAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> mAdapter;

        @SuppressWarnings("unchecked")
        HeaderAdapter(Adapter adapter) {
            mAdapter = adapter;
            mAdapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        private int headerCount() {
            return mHeaderView == null ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return headerCount() + mAdapter.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position < headerCount() ? TYPE_HEADER : mAdapter.getItemViewType(position - headerCount());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                return new ViewHolder(mHeaderView) {
                };
            }
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position >= headerCount()) {
                mAdapter.onBindViewHolder(holder, position - headerCount());
            }
        }

        /**
         * In a grid the header takes a whole row.
         */
        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return position < headerCount() ? layoutManager.getSpanCount() : 1;
                    }
                });
            }
        }
    }
}
