package com.jalvovex.ffwastickerapps.entity;

import androidx.fragment.app.Fragment;

/**
 * A page of the pack list's pager and its tab title.
 */
public class FragmentItem {
    private final Fragment fragment;
    private final String title;

    public FragmentItem(Fragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }
}
