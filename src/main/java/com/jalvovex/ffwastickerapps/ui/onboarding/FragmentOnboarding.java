/*
 * Shows one onboarding page. A factory stores a page index in the fragment's arguments, onCreate
 * reads it back, and onCreateView uses it to pick the image for the image view. Indexes 0 to 4 map
 * to five images, and any other index leaves the layout's own image in place.
 */
package com.jalvovex.ffwastickerapps.ui.onboarding;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalvovex.ffwastickerapps.R;

public class FragmentOnboarding extends Fragment {
    private int fragmentNumber;
    private static final String BUNDLE_FRAGMENT_POSITION = "bundleFragmentPosition";

    /**
     * Passing the index through arguments rather than a constructor lets the framework restore it
     * when it recreates the fragment.
     */
    public static FragmentOnboarding newInstance(int number) {
        FragmentOnboarding fragment = new FragmentOnboarding();
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_FRAGMENT_POSITION, number);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on newInstance having set the arguments, so a fragment created any other way has
        // none to read here.
        fragmentNumber = getArguments().getInt(BUNDLE_FRAGMENT_POSITION);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding, null);
        ImageView onboardingImageView = view.findViewById(R.id.ivOnboarding);
        Drawable drawable = null;

        // For example, index 2 loads spv3img, while index 5 matches no case, so drawable stays
        // null and the image is left unset.
        switch (fragmentNumber) {
            case 0:
                drawable = getActivity().getResources().getDrawable(R.drawable.spv1img);
                break;
            case 1:
                drawable = getActivity().getResources().getDrawable(R.drawable.spv2img);
                break;
            case 2:
                drawable = getActivity().getResources().getDrawable(R.drawable.spv3img);
                break;
            case 3:
                drawable = getActivity().getResources().getDrawable(R.drawable.spv4img);
                break;
            case 4:
                drawable = getActivity().getResources().getDrawable(R.drawable.spv5img);
                break;
        }

        if (drawable != null) {
            onboardingImageView.setImageDrawable(drawable);
        }
        return view;
    }
}
