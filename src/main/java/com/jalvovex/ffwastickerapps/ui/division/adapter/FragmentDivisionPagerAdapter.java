/*
 * Feeds a ViewPager from one list of fragment items: the page count, each page's fragment and its
 * tab title all come from that list at the same position, so the list order is the tab order.
 */
package com.jalvovex.ffwastickerapps.ui.division.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jalvovex.ffwastickerapps.entity.FragmentItem;

import java.util.ArrayList;

/**
 * The pages of the pack list, titled for the TabLayout.
 */
public class FragmentDivisionPagerAdapter extends FragmentPagerAdapter {
    /**
     * Kept by reference, so changes made to the list after construction show up in what the pager
     * reports.
     */
    private final ArrayList<FragmentItem> fragmentItems;

    public FragmentDivisionPagerAdapter(FragmentManager fragmentManager, ArrayList<FragmentItem> fragmentItems) {
        super(fragmentManager);
        this.fragmentItems = fragmentItems;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentItems.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return fragmentItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentItems.get(position).getTitle();
    }
}
