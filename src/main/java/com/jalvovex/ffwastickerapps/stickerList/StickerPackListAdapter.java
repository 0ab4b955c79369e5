/*
 * Binds a list of sticker packs to RecyclerView rows. Each row shows the publisher, the formatted
 * total size, the title, a row of preview images and an add button. A tap on the row goes to
 * OnClicksCounter, and a tap on the add button goes to OnAddButtonClickedListener. How many
 * previews a row shows comes from setMaxNumberOfStickersInARow, which the owner sets after
 * measuring; until then it is 0 and rows have no previews.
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

import java.util.List;

public class StickerPackListAdapter extends RecyclerView.Adapter<StickerPackListItemViewHolder> {

    @NonNull
    private List<StickerPack> stickerPacks;
    @NonNull
    private final OnAddButtonClickedListener onAddButtonClickedListener;
    private OnClicksCounter onClicksCounterListener;

    /**
     * Defaults to 0, which shows no preview images in any row.
     */
    private int maxNumberOfStickersInARow;

    public StickerPackListAdapter(@NonNull List<StickerPack> stickerPacks, @NonNull OnAddButtonClickedListener onAddButtonClickedListener, OnClicksCounter onClicksCounterListener) {
        this.stickerPacks = stickerPacks;
        this.onAddButtonClickedListener = onAddButtonClickedListener;
        this.onClicksCounterListener = onClicksCounterListener;
    }

    @NonNull
    @Override
    public StickerPackListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_packs_list_item, parent, false);

        return new StickerPackListItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerPackListItemViewHolder holder, int position) {
        final StickerPack stickerPack = stickerPacks.get(position);
        final Context context = holder.publisherView.getContext();
        //set publisher name
        holder.publisherView.setText(stickerPack.publisher);
        //set file size
        holder.filesizeView.setText(Formatter.formatShortFileSize(context, stickerPack.getTotalSize()));

        holder.titleView.setText(stickerPack.name);

        // Holders are recycled, so each bind replaces the row listener and captures this
        // position's pack.
        holder.container.setOnClickListener(view -> {
            onClicksCounterListener.clickCount(stickerPack, true);
        });

        // Clears the previews a recycled holder kept from its previous pack; without this, new
        // previews would be added after the old ones.
        holder.imageRowView.removeAllViews();
        // A row shows as many previews as the pack has stickers, capped at the row limit: with a
        // limit of 5 and a 3-sticker pack, it shows 3.
        int wantedNumberOfItems = Math.min(maxNumberOfStickersInARow, stickerPack.getStickers().size());
        for (int i = 0; i < wantedNumberOfItems; i++) {
            SimpleDraweeView drawee = (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout.sticker_pack_list_item_image, holder.imageRowView, false);
            drawee.setImageURI(StickerPackLoader.getStickerAssetUri(stickerPack.identifier, stickerPack.getStickers().get(i).imageFileName));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) drawee.getLayoutParams();
            // Spreads leftover width across the gaps. Example: width 1000 px, limit 5, image size
            // 160 → 200 px spare, divided over 4 gaps = 50 px; if the layout margins already total
            // 10, then 40 px is added to the right margin. Math.max keeps the divisor at least 1
            // when the limit is 1.
            final int maxMarginsInOnePlacePixelSize = holder.imageRowView.getMeasuredWidth() - maxNumberOfStickersInARow * holder.imageRowView.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
            final int maxMarginPixelSize = maxMarginsInOnePlacePixelSize / Math.max(maxNumberOfStickersInARow - 1, 1);
            final int maxMarginPixelSizeFix = maxMarginPixelSize - layoutParams.leftMargin - layoutParams.rightMargin;
            // The last image gets no extra margin. If the row has not been measured yet (width 0),
            // the spare width is negative and no margin is added.
            if (i != wantedNumberOfItems - 1 && maxMarginPixelSizeFix > 0) {
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin + maxMarginPixelSizeFix, layoutParams.bottomMargin);
                drawee.setLayoutParams(layoutParams);
            }
            holder.imageRowView.addView(drawee);
        }
        setAddButtonAppearance(holder.addButton, stickerPack);
    }

    private void setAddButtonAppearance(ImageView addButton, StickerPack pack) {
        System.out.println("bbbbbbbb setAddButtonAppearance");
        // Whitelisted packs show the added icon and lose their listener and background, so taps do
        // nothing.
        if (pack.getIsWhitelisted()) {
            addButton.setImageResource(R.drawable.sticker_3rdparty_added);
            addButton.setClickable(false);
            addButton.setOnClickListener(null);
            setBackground(addButton, null);
            System.out.println("bbbbbbbb getIsWhitelisted");
        } else {
            // Paid packs that are not yet added show a money icon; free ones show the plain add
            // icon.
            if ( pack.isPaid()){
                addButton.setImageResource(R.drawable.ic_attach_money_24dp);
            } else {
                addButton.setImageResource(R.drawable.sticker_3rdparty_add);
            }
            // setOnClickListener also makes the view clickable again, undoing setClickable(false)
            // left on a recycled holder by a whitelisted pack. A tap switches the icon to the add
            // image before the listener is called.
            addButton.setOnClickListener(view -> {
                addButton.setImageResource(R.drawable.sticker_3rdparty_add);
                onAddButtonClickedListener.onAddButtonClicked(pack);
            });
            // Resolves the theme's selectableItemBackground so the button shows the standard touch
            // ripple.
            final TypedValue rippleEffect = new TypedValue();
            addButton.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, rippleEffect, true);
            addButton.setBackgroundResource(rippleEffect.resourceId);
            System.out.println("bbbbbbbb getIsWhitelisted NOT");
        }
    }

    private void setBackground(View v, Drawable d) {
        // View.setBackground exists only from API 16; older versions use the deprecated
        // equivalent.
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

    public void setMaxNumberOfStickersInARow(int maxNumberOfStickersInARow) {
        // Rebinds every row only when the value actually changes, so calling it again on each
        // layout pass with the same width costs nothing.
        if (this.maxNumberOfStickersInARow != maxNumberOfStickersInARow) {
            this.maxNumberOfStickersInARow = maxNumberOfStickersInARow;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Swaps the list without notifying, so visible rows keep showing the old data until the caller
     * triggers a notify.
     */
    public void setStickerPackList(List<StickerPack> stickerPacks) {
        this.stickerPacks = stickerPacks;
    }

    public interface OnClicksCounter {
        void clickCount(StickerPack stickerPack, boolean isClicked);
    }

}
