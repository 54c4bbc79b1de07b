/*
 * Keeps a paged list of feed posts fetched through ApiManager.getUserFeed. startLoad replaces the
 * list with the first page and stores the next-page cursor, and loadMore appends the page at that
 * cursor. Both report through DataSourceCallBack posted to the main thread: a null reason means
 * success, and any other value is an error or end-of-feed message.
 */
package com.branoren.like4like.mode;

import android.os.Handler;
import android.os.Looper;

import com.branoren.instagramapi.ApiCallBack;
import com.branoren.instagramapi.ApiManager;
import com.branoren.instagramapi.entity.Post;
import com.branoren.instagramapi.network.response.PostListResponse;
import com.branoren.like4like.R;
import com.branoren.like4like.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class DataSourceHelper {
    public enum DataSourceType {
        DATA_SOURCE_TYPE_POST,
    }

    public interface DataSourceCallBack {
        void onDataLoadFinished(String reason);
    }

    /**
     * The same list object is always returned by getDataList and mutated in place, so callers
     * holding it see new pages without refetching it.
     */
    private List<Post> mDataList = new ArrayList<>();
    /**
     * Next-page cursor from the last successful response; null before any load or after the last
     * page, which makes loadMore report NO_MORE_DATA without a request.
     */
    private String mMaxId;
    /**
     * Public so callers can compare a reason against it to tell end-of-feed apart from a failure.
     */
    public final String NO_MORE_DATA = MyApplication.getResourceString(R.string.no_more_data);
    private final String UNKNOWN_ERROR = MyApplication.getResourceString(R.string.unknown_error);
    private DataSourceType mType;

    public DataSourceHelper(DataSourceType type) {
        mType = type;
    }

    public List<Post> getDataList() {
        return mDataList;
    }

    /**
     * A null cursor requests the first page, and the list is cleared only on success, so a failed
     * refresh keeps the posts already shown.
     */
    public void startLoad(final DataSourceCallBack callBack) {
        ApiManager.sharedInstance().getUserFeed(null, new ApiCallBack<PostListResponse>() {
            @Override
            public void onSuccess(PostListResponse postListResponse) {
                if (postListResponse == null)
                    postCallbackOnMainThread(callBack, UNKNOWN_ERROR);
                else if (!postListResponse.isSuccess())
                    postCallbackOnMainThread(callBack, postListResponse.getMessage());
                else {
                    mMaxId = postListResponse.getNextMaxId();
                    mDataList.clear();
                    mDataList.addAll(postListResponse.getPosts());
                    postCallbackOnMainThread(callBack, null);
                }
            }

            @Override
            public void onFail(String reason) {
                postCallbackOnMainThread(callBack, reason);
            }
        });
    }

    /**
     * Unlike startLoad, this appends without clearing, so the pages accumulate in request order.
     */
    public void loadMore(final DataSourceCallBack callBack) {
        if (mMaxId == null)
            postCallbackOnMainThread(callBack, NO_MORE_DATA);
        else
            ApiManager.sharedInstance().getUserFeed(mMaxId, new ApiCallBack<PostListResponse>() {
                @Override
                public void onSuccess(PostListResponse postListResponse) {
                    if (postListResponse == null)
                        postCallbackOnMainThread(callBack, UNKNOWN_ERROR);
                    else if (!postListResponse.isSuccess())
                        postCallbackOnMainThread(callBack, postListResponse.getMessage());
                    else {
                        mMaxId = postListResponse.getNextMaxId();
                        mDataList.addAll(postListResponse.getPosts());
                        postCallbackOnMainThread(callBack, null);
                    }
                }

                @Override
                public void onFail(String reason) {
                    postCallbackOnMainThread(callBack, reason);
                }
            });
    }

    /**
     * A new main-looper Handler per call means the callback always runs later on the main thread,
     * even for the immediate NO_MORE_DATA case.
     */
    private void postCallbackOnMainThread(final DataSourceCallBack callBack, final String reason) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onDataLoadFinished(reason);
            }
        });
    }
}
