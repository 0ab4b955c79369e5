package com.jalvovex.ffwastickerapps.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalvovex.ffwastickerapps.AppMet;
import com.jalvovex.ffwastickerapps.R;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

public class SplashFragment extends Fragment {

    StartActivity activity;
    private View viewRoot;
    ShimmerTextView shimmerTextView;
    Shimmer shimmer;
    private Thread splashTread;
    private boolean navigated; // the splash has opened the next screen, once

    protected long _splashTime = 4000; // time to display the splash screen in ms


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.fragment_splash, container, false);
        activity = (StartActivity) getActivity();
        return viewRoot;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        shimmerTextView = viewRoot.findViewById(R.id.shimmer_tv);
        // A shimmer that is already animating is cancelled; otherwise a new one starts on the text
        // view.
        if (shimmer != null && shimmer.isAnimating()) {
            shimmer.cancel();
        } else {
            shimmer = new Shimmer();
            shimmer.start(shimmerTextView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (navigated) {
            return;
        }

        // waited starts at 100 and steps by 100 while below 4000, so the thread sleeps 39 times,
        // about 3.9 seconds, before navigating.
        splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    long waited = 100;
                    while (waited < _splashTime) {
                        sleep(100);
                        waited += 100;
                    }
                    Log.i("SplashFragment", "is first Launch " + AppMet.getFirstLaunchStatus());
                    // The choice of the next screen is handed to the main thread, where the
                    // activity changes fragments or starts EntryActivity, if the splash is still
                    // shown.
                    SplashFragment.this.activity.runOnUiThread(()->{
                        if (!isResumed()) {
                            return;
                        }
                        navigated = true;
                        if (AppMet.getFirstLaunchStatus()) {
                            activity.showStartFragment();
                        } else {
                           activity.openEntryActivity();
                        }
                    });


                } catch (InterruptedException e) {
                    // If the sleep is interrupted, as onPause does, no navigation happens.
                    e.printStackTrace();
                }
            }
        };
        splashTread.start();

    }

    /** The timer starts again on resume. */
    @Override
    public void onPause() {
        super.onPause();
        if (splashTread != null) {
            splashTread.interrupt();
        }
    }
}
