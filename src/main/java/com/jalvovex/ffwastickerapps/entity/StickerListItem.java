/*
 * Holds two pack lists that a caller builds; the constructor stores the given references without
 * copying or null checks, so a change made through a getter changes the list held here.
 */
package com.jalvovex.ffwastickerapps.entity;

import java.util.ArrayList;

/**
 * The loaded packs, split into the free and the paid list.
 */
public class StickerListItem {
    private final ArrayList<StickerPack> freeStickerList;
    private final ArrayList<StickerPack> paidStickerList;

    public StickerListItem(ArrayList<StickerPack> freeStickerList, ArrayList<StickerPack> paidStickerList) {
        this.freeStickerList = freeStickerList;
        this.paidStickerList = paidStickerList;
    }

    public ArrayList<StickerPack> getFreeStickerList() {
        return freeStickerList;
    }

    public ArrayList<StickerPack> getPaidStickerList() {
        return paidStickerList;
    }
}
