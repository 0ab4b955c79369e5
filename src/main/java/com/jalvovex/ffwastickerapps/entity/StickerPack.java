/*
 * Describes a pack read from the provider's metadata cursor. The loader later attaches the pack's
 * stickers, and the screens later record whether WhatsApp already holds the pack. The ten metadata
 * strings are final, while the sticker list and the whitelist flag are mutable and set after
 * construction. The pack travels between screens as a Parcelable, so the write order and the read
 * order must stay in step.
 */
package com.jalvovex.ffwastickerapps.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker pack as the provider describes it. A pack with a product id is paid; the product id
 * "add" marks an ad row in the free list.
 */
public class StickerPack implements Parcelable {
    public final String identifier;
    public final String name;
    public final String publisher;
    public final String trayImageFile;
    public final String publisherEmail;
    public final String publisherWebsite;
    public final String privacyPolicyWebsite;
    public final String licenseAgreementWebsite;
    public final String imageDataVersion;
    private final String productId;
    /**
     * Starts empty rather than null, so getStickers and getTotalSize work before setStickers is
     * called; setStickers replaces the list without copying it.
     */
    private List<Sticker> stickers = new ArrayList<>();
    private boolean isWhitelisted;

    public StickerPack(String identifier, String name, String publisher, String trayImageFile,
                       String publisherEmail, String publisherWebsite, String privacyPolicyWebsite,
                       String licenseAgreementWebsite, String imageDataVersion, String productId) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.imageDataVersion = imageDataVersion;
        // A null product id is stored as the empty string, so getProductId and isPaid never see
        // null.
        this.productId = productId == null ? "" : productId;
    }

    private StickerPack(Parcel in) {
        // Passes the ten strings to the public constructor in the order writeToParcel writes them,
        // so the product id read back goes through the same null-to-empty rule.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        stickers = in.createTypedArrayList(Sticker.CREATOR);
        isWhitelisted = in.readByte() != 0;
    }

    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };

    public String getProductId() {
        return productId;
    }

    public boolean isPaid() {
        // A pack whose product id was null or empty is free; any other value makes it paid.
        return !productId.isEmpty();
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    public long getTotalSize() {
        // Sums only the sticker sizes and leaves out the tray image, and an empty list gives 0.
        // For example, stickers of 20000, 30000 and 15000 bytes give 65000.
        long totalSize = 0;
        for (Sticker sticker : stickers) {
            totalSize += sticker.size;
        }
        return totalSize;
    }

    public boolean getIsWhitelisted() {
        return isWhitelisted;
    }

    public void setIsWhitelisted(boolean isWhitelisted) {
        this.isWhitelisted = isWhitelisted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(trayImageFile);
        dest.writeString(publisherEmail);
        dest.writeString(publisherWebsite);
        dest.writeString(privacyPolicyWebsite);
        dest.writeString(licenseAgreementWebsite);
        dest.writeString(imageDataVersion);
        dest.writeString(productId);
        dest.writeTypedList(stickers);
        // Written as a single byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte((byte) (isWhitelisted ? 1 : 0));
    }
}
