/*
 * Holds the ad row of the free pack list: constructing the holder finds the row's AdView and
 * starts loading an ad with AppMet's request, so each new holder makes its own request.
 */
package com.jalvovex.ffwastickerapps.ui;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.jalvovex.ffwastickerapps.AppMet;
import com.jalvovex.ffwastickerapps.R;

/**
 * The ad row of the free pack list.
 */
public class UnifiedNativeAdViewHolder extends RecyclerView.ViewHolder {

    public UnifiedNativeAdViewHolder(View view, Context context) {
        super(view);
        AdView adView = view.findViewById(R.id.ad_view);
        adView.loadAd(AppMet.getAdRequest());
    }
}
