/*
 * Feeds the onboarding pager five pages, each a FragmentOnboarding built for its position.
 */
package com.jalvovex.ffwastickerapps.ui.onboarding;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class OnboardingPagerAdapter extends FragmentPagerAdapter {
    /**
     * Positions run 0 to 4, matching the five indexes FragmentOnboarding has images for.
     */
    private static final int PAGE_COUNT = 5;

    public OnboardingPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return FragmentOnboarding.newInstance(position);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
