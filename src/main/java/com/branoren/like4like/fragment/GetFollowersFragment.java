/*
 * Shows the rows of GetFollowersAdapter in a vertical list with a divider between them.
 */
package com.branoren.like4like.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoren.like4like.R;
import com.branoren.like4like.adapter.GetFollowersAdapter;
import com.branoren.like4like.helper.SimpleDividerItemDecoration;

public class GetFollowersFragment extends Fragment {

    /**
     * Created once with the fragment, so each new RecyclerView built in onCreateView gets the same
     * adapter instance.
     */
    private GetFollowersAdapter mAdapter = new GetFollowersAdapter();

    public GetFollowersFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_get_followers, container, false);
        configureRecyclerView(view);
        return view;
    }

    private void configureRecyclerView(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(R.id.get_followers_recycler_view);
        recyclerView.setAdapter(mAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // setPadding takes raw pixels, so every row is indented 50 px on the left whatever the
        // screen density.
        recyclerView.setPadding(50, 0, 0, 0);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
    }

}
