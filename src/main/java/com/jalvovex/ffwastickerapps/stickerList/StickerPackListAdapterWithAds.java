/*
 * Binds a list of sticker packs to a RecyclerView, where some list entries stand in for native ad
 * slots instead of packs. getItemViewType picks the row kind from each entry's productId. Pack
 * rows are built and bound in the same way as in StickerPackListAdapter: publisher, size, title,
 * preview images spread over the row width, and an add button. Ad rows are inflated from the
 * native_ad layout with the stored Context and get nothing from onBindViewHolder. Row taps go to
 * OnClicksCounter, and add-button taps go to OnAddButtonClickedListener. Ad entries count toward
 * getItemCount like packs, so positions line up with the pack list as given.
 */
package com.jalvovex.ffwastickerapps.stickerList;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvovex.ffwastickerapps.R;
import com.jalvovex.ffwastickerapps.entity.StickerPack;
import com.jalvovex.ffwastickerapps.provider.StickerPackLoader;
import com.jalvovex.ffwastickerapps.ui.StickerPackListItemViewHolder;
import com.jalvovex.ffwastickerapps.ui.UnifiedNativeAdViewHolder;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

public class StickerPackListAdapterWithAds extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @NonNull
    private List<StickerPack> stickerPacks;
    @NonNull
    private final OnAddButtonClickedListener onAddButtonClickedListener;
    private OnClicksCounter onClicksCounterListener;

    /**
     * View-type codes returned by getItemViewType and switched on when creating and binding
     * holders.
     */
    private static final int STICKER_PACK = 0;
    private static final int UNIFIED_NATIVE_AD_HOLDER = 1;

    private int maxNumberOfStickersInARow;
    /**
     * Passed into each UnifiedNativeAdViewHolder when an ad row is created.
     */
    Context ctx;

    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    private AdLoader adLoader;


    public StickerPackListAdapterWithAds(@NonNull List<StickerPack> stickerPacks, @NonNull OnAddButtonClickedListener onAddButtonClickedListener, OnClicksCounter onClicksCounterListener, Context ctx) {
        this.stickerPacks = stickerPacks;
        this.onAddButtonClickedListener = onAddButtonClickedListener;
        this.onClicksCounterListener = onClicksCounterListener;
        this.ctx = ctx;
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Each view type inflates its own layout. An unknown type falls back to a pack row, so the
        // cast in onBindViewHolder still holds.
        switch(viewType) {
            case STICKER_PACK:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_packs_list_item, parent, false);
                return new StickerPackListItemViewHolder(itemView);

            case UNIFIED_NATIVE_AD_HOLDER:
                View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad, parent, false);
                return new UnifiedNativeAdViewHolder(adView, ctx);

            default:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_packs_list_item, parent, false);
                return new StickerPackListItemViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An entry whose productId equals "add" marks an ad slot. getProductId must be non-null
        // for every entry, or this throws.
        if (stickerPacks.get(position).getProductId().equals("add")) {
            return UNIFIED_NATIVE_AD_HOLDER;
        } else {
            return STICKER_PACK;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // Switches again on the same view type that onCreateViewHolder used, so each cast below
        // matches the holder actually created for this position.
        switch (getItemViewType(position)) {
            case STICKER_PACK:
                StickerPackListItemViewHolder holder = (StickerPackListItemViewHolder) viewHolder;
                final StickerPack stickerPack = stickerPacks.get(position);
                final Context context = holder.publisherView.getContext();
                //set publisher name
                holder.publisherView.setText(stickerPack.publisher);
                //set file size
                holder.filesizeView.setText(Formatter.formatShortFileSize(context, stickerPack.getTotalSize()));

                holder.titleView.setText(stickerPack.name);

                holder.container.setOnClickListener(view -> {
                    onClicksCounterListener.clickCount(stickerPack, true);
                });

                holder.imageRowView.removeAllViews();
                // Stays 0 until setMaxNumberOfStickersInARow is called, and 0 shows no previews.
                int wantedNumberOfItems = Math.min(maxNumberOfStickersInARow, stickerPack.getStickers().size());
                for (int i = 0; i < wantedNumberOfItems; i++) {

                    System.out.println("check spla " + i + " all " + wantedNumberOfItems);

                    // The try covers one preview at a time: if inflating, loading or laying out
                    // one image throws, only that image is skipped. The loop goes on, and the add
                    // button is still set up.
                    if (holder instanceof StickerPackListItemViewHolder) {
                        try {
                            if (holder.imageRowView != null) {
                                System.out.println("check  spla  inside");
                                SimpleDraweeView drawee = (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout.sticker_pack_list_item_image, holder.imageRowView, false);
                                drawee.setImageURI(StickerPackLoader.getStickerAssetUri(stickerPack.identifier, stickerPack.getStickers().get(i).imageFileName));
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) drawee.getLayoutParams();
                                final int maxMarginsInOnePlacePixelSize = holder.imageRowView.getMeasuredWidth() - maxNumberOfStickersInARow * holder.imageRowView.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
                                // Same spacing as in StickerPackListAdapter: spare row width minus
                                // the preview images, split over (limit − 1) gaps, with a divisor
                                // of at least 1.
                                final int maxMarginPixelSize = maxMarginsInOnePlacePixelSize / Math.max(maxNumberOfStickersInARow - 1, 1);
                                final int maxMarginPixelSizeFix = maxMarginPixelSize - layoutParams.leftMargin - layoutParams.rightMargin;
                                // The last preview keeps its layout margins. An unmeasured row
                                // (width 0) gives a negative spare width, so no margin is added.
                                if (i != wantedNumberOfItems - 1 && maxMarginPixelSizeFix > 0) {
                                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin + maxMarginPixelSizeFix, layoutParams.bottomMargin);
                                    drawee.setLayoutParams(layoutParams);
                                }
                                // Only previews that were built without an exception get added, so
                                // a row can show fewer images than wantedNumberOfItems.
                                holder.imageRowView.addView(drawee);
                            }
                        } catch (Exception e) {
                            System.out.println("check  spla  error");
                        }

                    }

                }
                setAddButtonAppearance(holder.addButton, stickerPack);
                break;

            // Ad rows get no binding here; whatever they display is set up when their holder is
            // created.
            case UNIFIED_NATIVE_AD_HOLDER:
                break;

            // Binds a pack row the same way as the STICKER_PACK case, but without the per-image
            // try.
            default:
                StickerPackListItemViewHolder holder2 = (StickerPackListItemViewHolder) viewHolder;
                final StickerPack stickerPack2 = stickerPacks.get(position);
                final Context context2 = holder2.publisherView.getContext();
                //set publisher name
                holder2.publisherView.setText(stickerPack2.publisher);
                //set file size
                holder2.filesizeView.setText(Formatter.formatShortFileSize(context2, stickerPack2.getTotalSize()));

                holder2.titleView.setText(stickerPack2.name);

                holder2.container.setOnClickListener(view -> {
                    onClicksCounterListener.clickCount(stickerPack2, true);
                });

                holder2.imageRowView.removeAllViews();
                int wantedNumberOfItems2 = Math.min(maxNumberOfStickersInARow, stickerPack2.getStickers().size());
                for (int i = 0; i < wantedNumberOfItems2; i++) {
                    SimpleDraweeView drawee = (SimpleDraweeView) LayoutInflater.from(context2).inflate(R.layout.sticker_pack_list_item_image, holder2.imageRowView, false);
                    drawee.setImageURI(StickerPackLoader.getStickerAssetUri(stickerPack2.identifier, stickerPack2.getStickers().get(i).imageFileName));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) drawee.getLayoutParams();
                    final int maxMarginsInOnePlacePixelSize = holder2.imageRowView.getMeasuredWidth() - maxNumberOfStickersInARow * holder2.imageRowView.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
                    final int maxMarginPixelSize = maxMarginsInOnePlacePixelSize / Math.max(maxNumberOfStickersInARow - 1, 1);
                    final int maxMarginPixelSizeFix = maxMarginPixelSize - layoutParams.leftMargin - layoutParams.rightMargin;
                    if (i != wantedNumberOfItems2 - 1 && maxMarginPixelSizeFix > 0) {
                        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin + maxMarginPixelSizeFix, layoutParams.bottomMargin);
                        drawee.setLayoutParams(layoutParams);
                    }
                    holder2.imageRowView.addView(drawee);
                }
                setAddButtonAppearance(holder2.addButton, stickerPack2);
                break;
        }
    }

    private void setAddButtonAppearance(ImageView addButton, StickerPack pack) {
        // Unlike StickerPackListAdapter, this adapter draws no separate paid icon, and a tap does
        // not change the icon.
        if (pack.getIsWhitelisted()) {
            addButton.setImageResource(R.drawable.sticker_3rdparty_added);
            addButton.setClickable(false);
            addButton.setOnClickListener(null);
            setBackground(addButton, null);
        } else {
            // setOnClickListener makes the button clickable again after a whitelisted pack was
            // bound to the same recycled holder.
            addButton.setImageResource(R.drawable.sticker_3rdparty_add);
            addButton.setOnClickListener(view -> {
                onAddButtonClickedListener.onAddButtonClicked(pack);
            });
            final TypedValue rippleEffect = new TypedValue();
            addButton.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, rippleEffect, true);
            addButton.setBackgroundResource(rippleEffect.resourceId);
        }
    }

    /**
     * View.setBackground exists only from API 16; older versions use the deprecated equivalent.
     */
    private void setBackground(View v, Drawable d) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(d);
        } else {
            //noinspection deprecation
            v.setBackgroundDrawable(d);
        }
    }

    @Override
    public int getItemCount() {
        return stickerPacks.size();
    }

    public interface OnAddButtonClickedListener {
        void onAddButtonClicked(StickerPack stickerPack);
    }

    /**
     * Rebinds every row, ad rows included, only when the limit actually changes.
     */
    public void setMaxNumberOfStickersInARow(int maxNumberOfStickersInARow) {
        if (this.maxNumberOfStickersInARow != maxNumberOfStickersInARow) {
            this.maxNumberOfStickersInARow = maxNumberOfStickersInARow;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the list without notifying. The owner must notify the adapter, or rows and view
     * types stay based on the old list.
     */
    public void setStickerPackList(List<StickerPack> stickerPacks) {
        this.stickerPacks = stickerPacks;
    }

    public interface OnClicksCounter {
        void clickCount(StickerPack stickerPack, boolean isClicked);
    }

}
