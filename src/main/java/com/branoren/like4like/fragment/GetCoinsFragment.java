/*
 * Lets the user earn coins by working through orders on two tabs, one for likes and one for
 * follows, each showing a single order in a child fragment inside order_container. Orders come
 * from the shared OrderManager by board type. The skip and action buttons report the shown order
 * to OrderManager, with a skip flag of true or false, and then show the next one. The action
 * button first checks the ActionLimitHelper cool-down and counts the action afterwards. As
 * OrderManager's delegate it shows a progress dialog while orders load and refills the order once
 * loading succeeds.
 */
package com.branoren.like4like.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.branoren.like4like.R;
import com.branoren.like4like.mode.ActionLimitHelper;
import com.branoren.like4like.mode.OrderManager;
import com.branoren.troyapi.TroyApiManager;
import com.branoren.troyapi.network.entity.Order;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 */
public class GetCoinsFragment extends Fragment implements OrderManager.OrderManagerDelegate {

    private static final String TAG = "GetCoinsFragment";
    /**
     * Each constant's ordinal matches both the tab position and the slot in mOrderFragments:
     * Like_Order is 0 and Follow_Order is 1.
     */
    enum OrderFragmentIndex {
        Like_Order,
        Follow_Order;

        /**
         * Maps a tab position to its constant. Any position other than 0 or 1 gives null.
         */
        static OrderFragmentIndex fromInt(int position) {
            OrderFragmentIndex index = null;
            switch (position) {
                case 0: {
                    index = Like_Order;
                    break;
                }

                case 1: {
                    index = Follow_Order;
                    break;
                }
            }

            return index;
        }
    }

    private final OrderFragmentIndex DEFAULT_INDEX = OrderFragmentIndex.Like_Order;

    /**
     * The tab now on screen. getCurrentOrder, currentActionType and getCurrentType all read it, so
     * every button and fetch acts on the same tab.
     */
    private OrderFragmentIndex mCurrentIndex = DEFAULT_INDEX;

    /**
     * Kept across onCreateView calls, so the tabs, buttons, child fragment and delegate are set up
     * only once per fragment instance.
     */
    private View mRootView;

    private Button mSkipButton;
    private Button mActionButton;

    private ProgressDialog mProgressDialog;

    public GetCoinsFragment() {
        // Required empty public constructor
    }


    /**
     * Built lazily with one fragment per enum value, in ordinal order. The same instances are
     * reused, so each tab keeps its order when the user switches away and back.
     */
    private List<Fragment> mOrderFragments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On later calls the cached view is returned with none of the setup repeated.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_coins, container, false);
            TabLayout tabLayout = mRootView.findViewById(R.id.tab_layout);
            configureTabLayout(tabLayout);

            configureOrderView();

            mSkipButton = mRootView.findViewById(R.id.skip_button);
            mActionButton = mRootView.findViewById(R.id.action_button);
            configureButtons();

            configureOrderManager();
        }
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Detaches the cached root from its old parent so the next onCreateView can return it into
        // a new container. A view that still has a parent cannot be added again.
        if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        super.onDestroyView();
    }

    private void configureTabLayout(TabLayout tabLayout) {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d(TAG, "onTabSelected: " + tab.getText());
                // A tab change swaps the child fragment and relabels the action button. It also
                // fetches an order if the new tab's fragment has none yet.
                OrderFragmentIndex index = OrderFragmentIndex.fromInt(tab.getPosition());
                updateFragmentAtIndex(index);
                updateActionTitle(index);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.d(TAG, "onTabUnselected: " + tab.getText());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.d(TAG, "onTabReselected: " + tab.getText());
            }
        });
    }

    private void configureOrderView() {
        updateFragmentAtIndex(DEFAULT_INDEX);
    }

    /**
     * Shows the fragment for this tab and records the tab. It fetches an order only when that
     * fragment holds none, so returning to a tab keeps the order it was showing.
     */
    private void updateFragmentAtIndex(OrderFragmentIndex index) {
        Fragment currentFragment = fetchFragmentAtIndex(index);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.order_container, currentFragment);
        transaction.commit();
        // Must be set before fetchNextOrder below, which takes the board type and the target
        // fragment from mCurrentIndex.
        mCurrentIndex = index;

        if (currentFragment instanceof OrderFragment) {
            OrderFragment orderFragment = (OrderFragment) currentFragment;
            if (orderFragment.getOrder() == null) {
                fetchNextOrder();
            }
        }
    }

    /**
     * Makes sure the list exists, then picks by ordinal. For example, Follow_Order has ordinal 1
     * and gives the FollowOrderFragment.
     */
    private Fragment fetchFragmentAtIndex(OrderFragmentIndex index) {
        initOrderFragments();

        return mOrderFragments.get(index.ordinal());
    }

    private void initOrderFragments() {
        if (mOrderFragments == null) {
            mOrderFragments = new ArrayList<>();
            mOrderFragments.add(new LikeOrderFragment());
            mOrderFragments.add(new FollowOrderFragment());
        }
    }

    private void configureButtons() {
        assert mActionButton != null;
        assert mSkipButton != null;

        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipCurrent();
            }
        });

        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionCurrent();
            }
        });
    }

    private void updateActionTitle(OrderFragmentIndex index) {
        switch (index) {
            case Like_Order: {
                mActionButton.setText(R.string.like_button_title);
                break;
            }

            case Follow_Order: {
                mActionButton.setText(R.string.follow_button_title);
                break;
            }
        }
    }

    /**
     * Skipping needs no cool-down check and adds nothing to the action count. With no order shown
     * it still tries to fetch one.
     */
    private void skipCurrent() {
        Log.d(TAG, "skipCurrent: ");

        Order currentOrder = getCurrentOrder();
        if (currentOrder != null) {
            OrderManager.sharedInstance().doOrder(currentOrder, true);
        }
        fetchNextOrder();
    }

    /**
     * Runs only when no cool-down is active. It then reports the order with a false skip flag,
     * moves on, and adds one to the count for this tab's action type. The count is added even when
     * no order was shown.
     */
    private void actionCurrent() {
        Log.d(TAG, "actionCurrent: " + mCurrentIndex);
        if (checkActionLimit()) {
            Order currentOrder = getCurrentOrder();
            if (currentOrder != null) {
                OrderManager.sharedInstance().doOrder(currentOrder, false);
            }
            fetchNextOrder();
            ActionLimitHelper.addActionCount(currentActionType());
        }
    }

    private ActionLimitHelper.Action_Type currentActionType() {
        ActionLimitHelper.Action_Type action_type = ActionLimitHelper.Action_Type.LIKE;
        switch (mCurrentIndex) {
            case Like_Order: {
                action_type = ActionLimitHelper.Action_Type.LIKE;
                break;
            }

            case Follow_Order: {
                action_type = ActionLimitHelper.Action_Type.FOLLOW;
                break;
            }
        }
        return action_type;
    }

    /**
     * Returns true when the helper reports a cool-down of 0 or less. Otherwise it shows the
     * waiting dialog and returns false.
     */
    private boolean checkActionLimit() {
        boolean hasCoolDown = false;

        long coolDown = ActionLimitHelper.checkActionCoolDown(currentActionType());
        if (coolDown > 0) {
            hasCoolDown = true;
            showWaitingDialog(coolDown, currentActionType());
        }

        return !hasCoolDown;
    }

    /**
     * The cool-down is printed in seconds. It switches to minutes only above 60, using integer
     * division: 90 shows "1 minutes", while 60 shows "60 seconds".
     */
    private void showWaitingDialog(long coolDown, ActionLimitHelper.Action_Type type) {
        String actionTitle = type == ActionLimitHelper.Action_Type.LIKE ? "like" : "follow";
        String coolDownStr = String.format(Locale.US, "%d seconds", coolDown);
        if (coolDown > 60) {
            coolDown /= 60;
            coolDownStr = String.format(Locale.US, "%d minutes", coolDown);
        }
        String msg = String.format(Locale.US,
                "You may get your account banned by Instagram if you %s posts too fast. Wait %s to continue",
                actionTitle,
                coolDownStr);
        new AlertDialog.Builder(getActivity())
                .setTitle("Slow down")
                .setMessage(msg)
                .setPositiveButton("Ok", null)
                .show();
    }

    /**
     * Gives the order held by the current tab's fragment, or null if that fragment has not been
     * filled yet.
     */
    private Order getCurrentOrder() {
        Fragment currentOrderFragment = fetchFragmentAtIndex(mCurrentIndex);
        return currentOrderFragment instanceof OrderFragment ?
                ((OrderFragment) currentOrderFragment).getOrder() : null;
    }

    /**
     * Makes this fragment OrderManager's delegate so load and order callbacks arrive here, then
     * fetches an order for the current tab.
     */
    private void configureOrderManager() {
        OrderManager.sharedInstance().setDelegate(this);
        fetchNextOrder();
    }

    private TroyApiManager.GetBoardType getCurrentType() {
        return typeForIndex(mCurrentIndex);
    }

    /**
     * Maps the like tab to Get_Like_Type and the follow tab to Get_Follow_Type.
     */
    private TroyApiManager.GetBoardType typeForIndex(OrderFragmentIndex index) {
        TroyApiManager.GetBoardType type = null;
        switch (index) {
            case Like_Order: {
                type = TroyApiManager.GetBoardType.Get_Like_Type;
                break;
            }

            case Follow_Order: {
                type = TroyApiManager.GetBoardType.Get_Follow_Type;
                break;
            }
        }
        return type;
    }

    //OrderManagerDelegate
    @Override
    public void onLoadingMore() {
        Log.d(TAG, "onLoadingMore: ");
        // An indeterminate dialog with no message. It is kept in mProgressDialog so the success
        // and error callbacks can dismiss it.
        mProgressDialog = ProgressDialog.show(getContext(), "Loading order...", null, true);
    }

    @Override
    public void onLoadSuccess() {
        // Once loading finishes, fetches again for the current tab so the fresh orders appear,
        // then closes the dialog.
        fetchNextOrder();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onLoadError(String errorDesc) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        Toast.makeText(getContext(), errorDesc, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDoOrderError(String errorDesc) {
        Toast.makeText(getContext(), errorDesc, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDoOrderSuccess(int newCoinsNum) {
        Log.d(TAG, "onDoOrderSuccess: " + newCoinsNum);
    }

    /**
     * Asks OrderManager for the next order of the current tab's board type. A null result leaves
     * the order on screen unchanged.
     */
    private void fetchNextOrder() {
        final Order order = OrderManager.sharedInstance().nextOrder(getCurrentType());
        if (order != null) {
            fillDataWithOrder(order);
        }
    }

    /**
     * The target fragment is chosen now, so the order goes to the tab that was current at call
     * time even if the tab changes before the post runs. Posting to the main looper puts the view
     * update on the UI thread whichever thread called in.
     */
    private void fillDataWithOrder(final Order order) {
        final Fragment fragment = fetchFragmentAtIndex(mCurrentIndex);

        if (fragment instanceof OrderFragment) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    OrderFragment orderFragment = (OrderFragment) fragment;
                    orderFragment.onFillOrder(order);
                }
            });
        }
    }
}
