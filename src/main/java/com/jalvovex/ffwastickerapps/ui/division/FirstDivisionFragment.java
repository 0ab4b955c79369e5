/*
 * Shows a vertical list of sticker packs taken from the fragment arguments, with placeholder packs
 * spliced in for the ad-aware adapter, plus a banner ad. onCreate reads the list and inserts the
 * placeholders before onViewCreated hands that same list to the adapter. When the adapter reports
 * a tap through onClicksCounter, the pack's details open behind an interstitial if it is the first
 * pack opened under this activity's preferences or if checkCounter fires, and open directly
 * otherwise. The interstitial starts loading in onCreateView and is replaced after each display,
 * and onResume refreshes every pack's whitelist flag.
 */
package com.jalvovex.ffwastickerapps.ui.division;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovex.ffwastickerapps.AppMet;
import com.jalvovex.ffwastickerapps.R;
import com.jalvovex.ffwastickerapps.entity.StickerPack;
import com.jalvovex.ffwastickerapps.provider.WhitelistCheck;
import com.jalvovex.ffwastickerapps.stickerList.StickerPackListAdapterWithAds;
import com.jalvovex.ffwastickerapps.ui.StickerPackDetailsActivity;
import com.jalvovex.ffwastickerapps.ui.StickerPackListItemViewHolder;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ixidev.gdpr.GDPRChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FirstDivisionFragment extends BaseFragment {
    private StickerPackListAdapterWithAds allStickerPacksListAdapter;

    private LinearLayoutManager packLayoutManager;
    private RecyclerView packRecyclerView;
    public static final String EXTRA_STICKER_PACK_LIST_DATA = "sticker_pack_list";
    private static final int STICKER_PREVIEW_DISPLAY_LIMIT = 5;
    private ArrayList<StickerPack> stickerPackList = new ArrayList<>();
    private InterstitialAd mInterstitialAd;
    private int adWaits; // 100 ms waits so far for the interstitial to load
    private static final String PREFERENCE_FIRST_PACK_OPEN = "prefFirstPackOpening";
    /**
     * Set by addUnifiedAd so that onCreate inserts placeholders at most once per fragment
     * instance.
     */
    private boolean adsWasAdded;

    /**
     * checkPackFirstLaunch runs first because it records the first opening as a side effect; that
     * first tap shows an ad without advancing the shared counter, and later taps show one only
     * when checkCounter returns true.
     */
    private final StickerPackListAdapterWithAds.OnClicksCounter onClicksCounter =
            (stickerPack, publisherInterstitialAd) -> {
                if (checkPackFirstLaunch(stickerPack)) {
                    showInterstitialAd(stickerPack, publisherInterstitialAd);
                } else {
                    if (checkCounter()) {
                        showInterstitialAd(stickerPack, publisherInterstitialAd);
                    } else
                        StickerPackDetailsActivity.start(getContext(), stickerPack, publisherInterstitialAd, true);
                }
            };
    private final StickerPackListAdapterWithAds.OnAddButtonClickedListener onAddButtonClickedListener = new StickerPackListAdapterWithAds.OnAddButtonClickedListener() {
        @Override
        public void onAddButtonClicked(StickerPack stickerPack) {
            addStickerPackToWhatsApp(stickerPack.identifier, stickerPack.name);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The resource string must parse as an integer or this throws NumberFormatException;
        // barier is static, so the value read by the latest fragment applies to all subclasses.
        barier = Integer.parseInt(getContext().getString(R.string.interstitial_counter));
        if (getArguments() != null) {
            // Copied so the placeholder insertions below leave the list stored in the arguments
            // bundle unchanged; the arguments must hold a list under EXTRA_STICKER_PACK_LIST_DATA,
            // as newInstance sets up.
            stickerPackList = new ArrayList<>(getArguments().getParcelableArrayList(EXTRA_STICKER_PACK_LIST_DATA));
        }
        if (!adsWasAdded)
            addUnifiedAd();
    }
    /**
     * Inserts a placeholder pack, with every field "add", after every third real pack but never
     * after the last one. With 7 packs, positions 3 and 6 are collected; inserting at 3 + 0 and
     * then at 6 + 1 gives p0 p1 p2 ad p3 p4 p5 ad p6, since addedAds shifts each index by the
     * placeholders already inserted before it.
     */
    private void addUnifiedAd() {
        adsWasAdded = true;
        List<Integer> adPositions = new ArrayList<>();
        for(int i = 0; i < stickerPackList.size() - 1; i++) {
            if ((i + 1) % 3 == 0)
                adPositions.add(i + 1);
        }

        int addedAds = 0;
        for(Integer i : adPositions) {
            System.out.println(" CCCC рекламу добавить " + i);
            stickerPackList.add(i + addedAds, new StickerPack("add", "add", "add", "add",
                    "add", "add", "add", "add", "add", "add"));
            addedAds++;
        }
        // Only an original list of exactly 3 packs has this size here, because the loop adds
        // nothing to it; that list gets a trailing placeholder, giving 4 rows.
        if (stickerPackList.size() == 3) {
            stickerPackList.add(3, new StickerPack("add", "add", "add", "add",
                    "add", "add", "add", "add", "add", "add"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first_division, container, false);
        packRecyclerView = view.findViewById(R.id.sticker_pack_list);
        setupAd(view);
        preloadInterstitialAds();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showStickerPackList(stickerPackList);
    }

    @Override
    public void onResume() {
        super.onResume();
        setStickerPack();
    }

    private void setupAd(View view) {
        AdView adView = view.findViewById(R.id.banner);
        adView.loadAd(AppMet.getAdRequest());
    }

    private void showStickerPackList(List<StickerPack> stickerPacks) {
        allStickerPacksListAdapter = new StickerPackListAdapterWithAds(stickerPacks, onAddButtonClickedListener, onClicksCounter, getActivity());
        packRecyclerView.setAdapter(allStickerPacksListAdapter);

        packLayoutManager = new LinearLayoutManager(requireContext());
        packLayoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(packRecyclerView.getContext(), packLayoutManager.getOrientation());
        packRecyclerView.addItemDecoration(dividerItemDecoration);
        packRecyclerView.setLayoutManager(packLayoutManager);
        // The listener fires on every layout pass, so the column count follows size changes;
        // recalculateColumnCount returns early unless row 0 is visible.
        packRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this::recalculateColumnCount);
    }

    private boolean checkPackFirstLaunch(StickerPack stickerPack) {
        // getPreferences is scoped to the hosting activity class, and commit writes synchronously,
        // so a tap right after this one already sees the key. SecondDivisionFragment uses the same
        // key name, so when both are hosted by one activity, only one first opening counts across
        // both.
        if (getActivity().getPreferences(Context.MODE_PRIVATE).contains(PREFERENCE_FIRST_PACK_OPEN)) {
            Log.i("FirstDivisionFragment", " checkPackFirstLaunch  NOT FIRST LAUNCH ");
            return false;
        } else {
            getActivity().getPreferences(Context.MODE_PRIVATE).edit().putBoolean(PREFERENCE_FIRST_PACK_OPEN, true).commit();
            Log.i("FirstDivisionFragment", " checkPackFirstLaunch  FIRST ");
            return true;
        }
    }

    private void showInterstitialAd(StickerPack stickerPack, boolean publisherAd) {
        System.out.println("xxxxx showInterstitialAd    mInterstitialAd!= null " + mInterstitialAd != null + "  isLoaded  " + mInterstitialAd.isLoaded());
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                System.out.println("xxxxx show interstitial");
                // Both exits reset adWaits, so the next tap gets a fresh 5 second window.
                adWaits = 0;
                // The pack opens only once the ad is dismissed, and a new ad object is loaded
                // first so the next qualifying tap has one ready.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        preloadInterstitialAds();
                        StickerPackDetailsActivity.start(getContext(), stickerPack, publisherAd, true);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        preloadInterstitialAds();
                        StickerPackDetailsActivity.start(getContext(), stickerPack, publisherAd, true);
                    }
                });
                mInterstitialAd.show();
            } else if (adWaits++ < 50) {
                // Waits 100 ms at a time, 5 seconds at most, while this fragment is added.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("xxxxx show interstitial DELAYED");
                        // Ends the retry chain once the fragment is detached, when getContext
                        // would return null.
                        if (isAdded()) {
                            showInterstitialAd(stickerPack, publisherAd);
                        }
                    }
                }, 100);
            } else {
                // No ad has loaded, for example offline: the pack opens without one.
                adWaits = 0;
                StickerPackDetailsActivity.start(getContext(), stickerPack, publisherAd, true);
            }
        }
    }

    /**
     * Replaces mInterstitialAd with a new ad object and starts loading it; when GDPRChecker
     * reports a non-personalized choice, the AdMob "npa" extra set to "1" asks for
     * non-personalized ads.
     */
    public void preloadInterstitialAds() {
        System.out.println("xxxxx  proload ad");

        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id_sticker_pack));
        AdRequest.Builder builder = new AdRequest.Builder();
        if (GDPRChecker.getRequest() == GDPRChecker.Request.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        mInterstitialAd.loadAd(builder.build());
    }

    private void recalculateColumnCount() {
        final int previewSize = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        int firstVisibleItemPosition = packLayoutManager.findFirstVisibleItemPosition();
        // Only measured while the list is scrolled to the top
        if (firstVisibleItemPosition != 0) {
            return;
        }
        // Position 0 is always a real pack, because addUnifiedAd inserts placeholders at index 3
        // or later.
        final StickerPackListItemViewHolder viewHolder = (StickerPackListItemViewHolder) packRecyclerView.findViewHolderForAdapterPosition(firstVisibleItemPosition);
        if (viewHolder != null) {
            // Example: a 400 px image row with 96 px previews gives 400 / 96 = 4 columns; a row
            // measured at 0 px still gets 1, and any result above STICKER_PREVIEW_DISPLAY_LIMIT is
            // capped at 5.
            final int max = Math.max(viewHolder.imageRowView.getMeasuredWidth() / previewSize, 1);
            final int numColumns = Math.min(STICKER_PREVIEW_DISPLAY_LIMIT, max);
            allStickerPacksListAdapter.setMaxNumberOfStickersInARow(numColumns);
        }
    }
    /**
     * Runs on every resume, so the flags follow changes made while the fragment was not resumed.
     * The flags are set on the same pack objects held in stickerPackList, placeholders included,
     * and the adapter receives a fixed-size list view over the array. The adapter created in
     * onViewCreated must already exist.
     */
    private void setStickerPack() {
        final StickerPack stickerPack[] = stickerPackList.toArray(new StickerPack[stickerPackList.size()]);
        for (StickerPack pack : stickerPack)
            pack.setIsWhitelisted(WhitelistCheck.isWhitelisted(requireContext(), pack.identifier));
        allStickerPacksListAdapter.setStickerPackList(Arrays.asList(stickerPack));
        allStickerPacksListAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the list in the arguments bundle that onCreate reads, so a recreated fragment gets
     * the same list.
     */
    public static FirstDivisionFragment newInstance(ArrayList<StickerPack> stickerPackList) {
        FirstDivisionFragment fragment = new FirstDivisionFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(EXTRA_STICKER_PACK_LIST_DATA, stickerPackList);
        fragment.setArguments(args);
        return fragment;
    }
}
