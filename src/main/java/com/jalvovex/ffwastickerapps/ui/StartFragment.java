/*
 * Shows a five-page onboarding pager, positions 0 to 4, inside StartActivity. Each page change
 * recolors the status bar, relabels the buttons and pushes the position onto a history stack. When
 * that history shows a move from page 1 to page 2, an interstitial ad is shown. The ad is
 * requested when the view is created and requested again after each close. Next advances one page
 * at a time and, on the last page, exits to EntryActivity through the host; Skip exits at once.
 */
package com.jalvovex.ffwastickerapps.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jalvovex.ffwastickerapps.R;
import com.jalvovex.ffwastickerapps.ui.onboarding.OnboardingPagerAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixidev.gdpr.GDPRChecker;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.Stack;

public class StartFragment extends Fragment{

    private View viewRoot;
    /**
     * The cast in onCreateView requires the host to be a StartActivity; any other host throws
     * ClassCastException.
     */
    private StartActivity activity;
    private ViewPager viewPager;
    private AppCompatButton btnSkip, btnNext;
    private DotsIndicator dotsIndicator;
    private OnboardingPagerAdapter adapter;
    /**
     * Tracks the pager's current page; it is updated both by onPageSelected and by the Next
     * button's pre-increment.
     */
    private int adapterPosition = 0;
    private InterstitialAd mInterstitialAd;
    private int adWaits; // 100 ms waits so far for the interstitial to load
    /**
     * Holds every page selected, in order. It is never popped, so canShowAd can compare the last
     * two entries.
     */
    private Stack<Integer> stack;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        viewRoot = inflater.inflate(R.layout.fragment_start, container, false);
        activity = (StartActivity) getActivity();


        stack = new Stack<Integer>();
        // The seed 0 ensures the first page change leaves two entries; for example, moving to page
        // 1 gives [0, 1].
        stack.push(0);


        // The ad is requested up front so it has time to load before the user reaches page 2.
        preloadInterstitialAds();


        btnNext = viewRoot.findViewById(R.id.btnNext);
        btnSkip = viewRoot.findViewById(R.id.btnSkip);
        dotsIndicator = viewRoot.findViewById(R.id.dots_indicator);
        viewPager = viewRoot.findViewById(R.id.view_pager);

        adapter = new OnboardingPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);


        dotsIndicator.setViewPager(viewPager);


        // onPageSelected does not fire for the initial page, so page 0's color and buttons are set
        // here.
        initialSetUp();


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                setStatusBarColor(position);
                manageButtons(position);
                adapterPosition = position;

                stack.push(position);

                canShowAd();


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        btnSkip.setOnClickListener(v -> exit());

        btnNext.setOnClickListener(v -> {
            // Positions 0 to 3 advance; for example, on page 3 the counter becomes 4 and the pager
            // scrolls to the last page. On page 4, Next exits.
            if (adapterPosition < 4) {
                viewPager.setCurrentItem(++adapterPosition, true);
            } else {
                exit();
            }
        });


        return viewRoot;
    }


    /**
     * Shows the ad if it is loaded and resets the wait count. Otherwise it reschedules itself
     * every 100 ms. adWaits++ < 50 allows 50 retries, about 5 seconds; the next call finds 50,
     * gives up and resets to 0. For example, an ad that loads after 1.3 s is shown on about the
     * 13th retry.
     */
    private void showInterstitialAd() {
        System.out.println("xxxxx showInterstitialAd    mInterstitialAd!= null " + (mInterstitialAd != null) + "  isLoaded  " + mInterstitialAd.isLoaded());
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                System.out.println("xxxxx show interstitial");
                adWaits = 0;
                mInterstitialAd.show();

            } else if (adWaits++ < 50) {
                // retry until the ad has loaded, for 5 seconds at most
                final Handler handler = new Handler();
                // Polls every 100 ms while this fragment is added and shows the ad as soon as it
                // reports loaded.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("xxxxx show interstitial DELAYED");
                        // Stops the retry chain once the fragment is removed, so it never reaches
                        // a detached fragment.
                        if (isAdded()) {
                            showInterstitialAd();
                        }
                    }
                }, 100);
            } else {
                adWaits = 0;
            }
        }
    }

    public void preloadInterstitialAds() {
        System.out.println("xxxxx  proload ad");
        // Each call replaces the previous ad object; this method runs at view creation and after
        // each close.
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id_slider));

        AdRequest.Builder adRequest = new AdRequest.Builder();
        // Adding "npa" set to "1" to the AdMob network extras requests non-personalized ads when
        // the GDPR check chose that mode.
        if (GDPRChecker.getRequest() == GDPRChecker.Request.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        // An interstitial can be shown only once, so a new one is requested after each close, while
        // this fragment is added, to have one ready for the next show. A failed load asks for no
        // other: offline each request fails at once, and they would follow without end.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (isAdded()) {
                    preloadInterstitialAds();
                }
            }
        });


        mInterstitialAd.loadAd(adRequest.build());

    }


    // shows the ad when the pager moves from page 1 to page 2
    private boolean canShowAd() {

        Log.i("StartFragment ", " stack.size" + stack.size());
        if (stack.peek() == 2) {
            if (stack.get(stack.size() - 2) == 1) {
                Log.i("StartFragment ", "  last element " + String.valueOf(stack.get(0)) + " previous element " + String.valueOf(stack.get(1)));
                showInterstitialAd();
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }

    }


    /**
     * Skip is visible only on pages 2 and 3; the last page relabels Next as close, and any other
     * position just hides Skip.
     */
    private void manageButtons(int position) {
        Log.i("ffffff", " position " + position);
        switch (position) {

            case 0:
                btnSkip.setVisibility(View.GONE);
                btnNext.setText(getString(R.string.next));
                break;
            case 1:
                btnSkip.setVisibility(View.GONE);
                btnNext.setText(getString(R.string.next));
                break;
            case 2:
                btnSkip.setVisibility(View.VISIBLE);
                btnNext.setText(getString(R.string.next));

                break;
            case 3:
                btnSkip.setVisibility(View.VISIBLE);
                btnNext.setText(getString(R.string.next));

                break;
            case 4:
                btnSkip.setVisibility(View.GONE);
                btnNext.setText(getString(R.string.close));
                break;

            default:
                btnSkip.setVisibility(View.GONE);
                break;

        }
    }


    private void setStatusBarColor(int position) {
        // Page colors are applied only on Lollipop and later, where the window supports a status
        // bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            int colorEnd = ContextCompat.getColor(getContext(), R.color.transparent);
            int colorStart;

            Log.i("ffffff", "status position " + position);

            switch (position) {
                case 0:
                    colorStart = ContextCompat.getColor(getContext(), R.color.colorViolet);
                    break;
                case 1:
                    colorStart = ContextCompat.getColor(getContext(), R.color.colorFaintGreen);
                    break;
                case 2:
                    colorStart = ContextCompat.getColor(getContext(), R.color.colorYellow);
                    break;
                case 3:
                    colorStart = ContextCompat.getColor(getContext(), R.color.colorBrightGreen);
                    break;
                case 4:
                    colorStart = ContextCompat.getColor(getContext(), R.color.colorPink);
                    break;
                default:
                    colorStart = ContextCompat.getColor(getContext(), R.color.transparent);
                    break;
            }
            setStatusBar(colorStart);


        }
    }


    private void initialSetUp() {
        setStatusBar(ContextCompat.getColor(getContext(), R.color.colorViolet));
        manageButtons(0);
    }

    /**
     * The window must stop drawing a translucent status bar and draw system bar backgrounds
     * itself, or setStatusBarColor has no effect. The color belongs to the activity's window, so
     * it stays after the pager is gone unless it is reset.
     */
    private void setStatusBar(int color) {
        Window window = activity.getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        }
    }


    private void exit() {
        // The host opens EntryActivity; this fragment is not removed here.
        activity.openEntryActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Sets the host window's status bar back to transparent, so the last onboarding color does
        // not remain after the view is destroyed.
        setStatusBar(ContextCompat.getColor(getContext(), R.color.transparent));

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

}
