/*
 * Singleton queue of orders (tasks to like a post or follow a user) fetched from TroyApiManager's
 * board, plus the code that carries them out. nextOrder pops the head of the queue for a type;
 * when that queue is empty it returns null and starts a fetch, and the caller learns through
 * onLoadSuccess when to ask again. doOrder performs the like or follow through ApiManager, then
 * reports the order to the server, whose coin total is stored in UserManager and passed to the
 * delegate. A single delegate receives everything; load notifications run on whatever thread the
 * callback uses, while order results are posted to the main thread.
 */
package com.branoren.like4like.mode;

import android.os.Handler;
import android.os.Looper;

import com.branoren.instagramapi.ApiCallBack;
import com.branoren.instagramapi.ApiManager;
import com.branoren.instagramapi.network.response.BaseResponse;
import com.branoren.troyapi.TroyApiManager;
import com.branoren.troyapi.network.entity.Order;
import com.branoren.troyapi.network.response.DoOrderResponse;
import com.branoren.troyapi.network.response.GetBoardResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderManager {

    /**
     * The first three methods report board fetches, and the last two report the outcome of
     * doOrder.
     */
    public interface OrderManagerDelegate{
        void onLoadingMore();
        void onLoadSuccess();
        void onLoadError(String reason);
        void onDoOrderError(String error);
        void onDoOrderSuccess(int coins);

    }
    /**
     * Compared against Order.getKind in doOrder to choose the action.
     */
    static final String LIKE_KIND = "like";
    static final String FOLLOW_KIND = "follow";


    /**
     * Eagerly created singleton; the delegate and both queues are shared by every caller.
     */
    private static OrderManager mOrderManager = new OrderManager();
    public static OrderManager sharedInstance(){
        return mOrderManager;
    }
    private OrderManagerDelegate mDelegate;
    private List<Order> mLikeOrderList;
    private List<Order> mFollowOrderList;

    private OrderManager(){
        // Synchronized wrappers make each individual list call thread-safe for network callbacks
        // that append while callers pop.
        mLikeOrderList = Collections.synchronizedList(new ArrayList<Order>());
        mFollowOrderList = Collections.synchronizedList(new ArrayList<Order>());
    }

    /**
     * A null result means the queue was empty and a fetch has been started; every call that finds
     * it empty starts its own request.
     */
    public Order nextOrder(TroyApiManager.GetBoardType type){
        Order nextOrder = tryToGetNextOrder(type);

        if(nextOrder == null){
            fetchMoreOrders(type);
        }
        return nextOrder;
    }

    /**
     * An unrecognised board type yields null, which still makes nextOrder request a fetch for that
     * type.
     */
    private Order tryToGetNextOrder(TroyApiManager.GetBoardType type){
        switch (type){
            case Get_Like_Type:{
                return tryToGetNextLikeOrder();
            }
            case Get_Follow_Type:{
                return tryToGetNextFollowOrder();
            }
            default:{
                return null;
            }
        }
    }



    /**
     * Takes from index 0, so orders are served first-in, first-out in the order the server listed
     * them.
     */
    private Order tryToGetNextLikeOrder(){
        if(mLikeOrderList.size()<1){
            return null;
        }else{
            Order order = mLikeOrderList.get(0);
            mLikeOrderList.remove(0);
            return order;
        }
    }

    private Order tryToGetNextFollowOrder(){
        if(mFollowOrderList.size()<1){
            return null;
        }else{
            Order order = mFollowOrderList.get(0);
            mFollowOrderList.remove(0);
            return order;
        }
    }

    public void setDelegate(OrderManagerDelegate delegate){
        mDelegate = delegate;
    }

    /**
     * onLoadingMore fires synchronously before the request is sent, so the delegate can show
     * progress right away.
     */
    private void fetchMoreOrders(final TroyApiManager.GetBoardType getBoardType){
        notifyStartLoading();
        TroyApiManager.sharedInstance().getBoard(getBoardType, new TroyApiManager.TroyCallBack<GetBoardResponse>() {
            @Override
            public void onFail(String reason) {
                notifyLoadingError(reason);
            }

            @Override
            public void onSuccess(GetBoardResponse getBoardResponse) {

                if(getBoardResponse == null){
                    notifyLoadingError("unknown error");
                }else if(!getBoardResponse.isSuccess()){
                    notifyLoadingError(getBoardResponse.getMessage());
                }else{
                    appendOrders(getBoardType, getBoardResponse);
                    notifySuccess();

                }
            }
        });

    }

    private void notifyStartLoading(){
        if(mDelegate!= null){
            mDelegate.onLoadingMore();
        }
    }

    private void notifyLoadingError(String reason){
        if(mDelegate!= null){
            mDelegate.onLoadError(reason);
        }
    }

    private void notifySuccess(){
        if(mDelegate!= null){
            mDelegate.onLoadSuccess();
        }
    }

    /**
     * fetchMoreOrders calls this only with a successful response, so the assertion is never
     * reached from there; board types other than like or follow append nothing.
     */
    private void appendOrders(TroyApiManager.GetBoardType type, GetBoardResponse response){
        if(response==null||!response.isSuccess()){
            throw new AssertionError("response must be success when get orders");
        }else {
            List<Order> orders = response.getBoardList();
            switch (type){
                case Get_Like_Type:{
                    mLikeOrderList.addAll(orders);
                    break;
                }
                case Get_Follow_Type:{
                    mFollowOrderList.addAll(orders);
                    break;
                }
            }
        }
    }

    /**
     * With skip set, the order is reported to the server as skipped without any like or follow. A
     * kind matching neither constant does nothing and sends no delegate callback. The kind must be
     * non-null.
     */
    public void doOrder(final Order order, final boolean skip){
        String kind = order.getKind();
        if(skip){
            notifyServerDoOrder(order.getOrderId(), true);
        }else if(kind.equals(LIKE_KIND)){
            doLikeOrder(order);
        }else if(kind.equals(FOLLOW_KIND)){
            doFollowOrder(order);
        }
    }

    /**
     * The server is told only after the like succeeds, so a failed like never reaches
     * notifyServerDoOrder and only the error is reported.
     */
    private void doLikeOrder(final Order order){
        ApiManager.sharedInstance().likePost(order.getPostId(), new ApiCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                if(baseResponse == null || !baseResponse.isSuccess()){
                    notifyDoOrderError(baseResponse == null ? "unknown error" : baseResponse.getMessage());
                }else{
                    notifyServerDoOrder(order.getOrderId(), false);
                }
            }

            @Override
            public void onFail(String msg) {
                notifyDoOrderError(msg);
            }
        });
    }

    /**
     * Same flow as doLikeOrder, but it follows the order's user id instead of liking a post.
     */
    private void doFollowOrder(final Order order){
        ApiManager.sharedInstance().follow(order.getUserId(), new ApiCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                if(baseResponse == null || !baseResponse.isSuccess()){
                    notifyDoOrderError(baseResponse == null ? "unknown error" : baseResponse.getMessage());
                }else{
                    notifyServerDoOrder(order.getOrderId(), false);
                }
            }

            @Override
            public void onFail(String msg) {
                notifyDoOrderError(msg);
            }
        });
    }

    /**
     * The skip flag goes to the server as is; the coin total in the response replaces the local
     * balance before the delegate is told.
     */
    private void notifyServerDoOrder(String orderId, boolean skip){
        TroyApiManager.sharedInstance().doOrder(skip, orderId, new TroyApiManager.TroyCallBack<DoOrderResponse>() {
            @Override
            public void onFail(String reason) {
                notifyDoOrderError(reason);
            }

            @Override
            public void onSuccess(DoOrderResponse doOrderResponse) {
                int allCoinsNum = doOrderResponse.getCoinsInAccount();
                UserManager.sharedInstance().setCoins(allCoinsNum);
                notifyDoOrderSuccess(allCoinsNum);
            }
        });
    }



    /**
     * mDelegate is read when the runnable runs, not when it is posted, so a delegate set or
     * cleared in between decides who is notified.
     */
    private void notifyDoOrderError(final String error){
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(mDelegate!=null){
                    mDelegate.onDoOrderError(error);
                }
            }
        });
    }

    private void notifyDoOrderSuccess(final int allCoinsNum){
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(mDelegate!=null){
                    mDelegate.onDoOrderSuccess(allCoinsNum);
                }
            }
        });
    }

    private void runOnMainThread(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }
}
