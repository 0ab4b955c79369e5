/*
 * Finds a row's child views once, when the holder is created, so an adapter can bind each pack
 * through these public final fields without calling findViewById again.
 */
package com.jalvovex.ffwastickerapps.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvovex.ffwastickerapps.R;

/**
 * A row of a pack list: name, publisher, size, sticker previews and the add button.
 */
public class StickerPackListItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * The whole row view, kept so the row itself can be given a click handler or other settings.
     */
    public final View container;
    public final TextView titleView;
    public final TextView publisherView;
    public final TextView filesizeView;
    /**
     * The LinearLayout found by id that holds the row's sticker preview images.
     */
    public final LinearLayout imageRowView;
    public final ImageView addButton;

    public StickerPackListItemViewHolder(View itemView) {
        super(itemView);
        container = itemView;
        titleView = itemView.findViewById(R.id.sticker_pack_title);
        publisherView = itemView.findViewById(R.id.sticker_pack_publisher);
        filesizeView = itemView.findViewById(R.id.sticker_pack_filesize);
        imageRowView = itemView.findViewById(R.id.sticker_packs_list_item_image_list);
        addButton = itemView.findViewById(R.id.add_button_on_list);
    }
}
