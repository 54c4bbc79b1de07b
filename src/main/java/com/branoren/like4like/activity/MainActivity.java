/*
 * Hosts four fragments behind a TabLayout and swaps them into main_container as tabs change.
 * Registers itself as UserManager's coins listener, so every setCoins call updates the title. The
 * first fragment and the current balance are shown at once in onCreate, because neither listener
 * fires until something changes.
 */
package com.branoren.like4like.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.branoren.like4like.R;
import com.branoren.like4like.fragment.GetCoinsFragment;
import com.branoren.like4like.fragment.GetFollowersFragment;
import com.branoren.like4like.fragment.PopPostFragment;
import com.branoren.like4like.fragment.StoreFragment;
import com.branoren.like4like.mode.UserManager;

/**
 * Hosts the four screens, one per tab, and shows the coin balance as its title.
 */
public class MainActivity extends AppCompatActivity implements UserManager.CoinsListener {

    /**
     * One instance per screen, created with the activity. Switching tabs puts the same fragment
     * object back rather than a fresh one.
     */
    private final Fragment[] mFragments = new Fragment[]{
            new GetCoinsFragment(), new PopPostFragment(), new GetFollowersFragment(), new StoreFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TabLayout tabLayout = findViewById(R.id.main_tab_layout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The tab that is selected at start triggers no onTabSelected, so the first screen is
        // shown by hand.
        showFragment(0);

        // Replaces any earlier coins listener, because UserManager keeps just one.
        UserManager.sharedInstance().setCoinsListener(this);
        // Shows the current balance now, since the listener is called only on later changes.
        onCoinsChanged(UserManager.sharedInstance().getCoins());
    }

    private void showFragment(int position) {
        // Position 0 to 3 follows the tab order and must match the order of mFragments.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, mFragments[position]).commit();
    }

    @Override
    public void onCoinsChanged(int coins) {
        setTitle(getString(R.string.coins_title, coins));
    }
}
