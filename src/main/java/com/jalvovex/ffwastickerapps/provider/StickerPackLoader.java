/*
 * Builds StickerPack objects from a metadata URI in two stages: one query for the pack rows, then
 * one stickers query per pack. While the stickers are read, each sticker file is opened to learn
 * its byte size. fetchStickerPacks is the entry point, and it fails with IllegalStateException
 * when the provider returns no cursor, no packs or a pack without stickers. The validator and the
 * details screen also use getStickerAssetUri and fetchAssetSize.
 */
package com.jalvovex.ffwastickerapps.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import com.jalvovex.ffwastickerapps.entity.Sticker;
import com.jalvovex.ffwastickerapps.entity.StickerPack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.jalvovex.ffwastickerapps.provider.StickerContentProvider.*;

/**
 * Reads the sticker packs, their stickers and the stickers' file sizes through the ContentResolver,
 * as WhatsApp reads them.
 */
public class StickerPackLoader {

    public static ArrayList<StickerPack> fetchStickerPacks(Context context, Uri uri) throws IllegalStateException {
        ArrayList<StickerPack> stickerPacks = new ArrayList<>();
        // try-with-resources closes the cursor even when a row fails, and string throws if a
        // column is missing from the cursor.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor == null) {
                throw new IllegalStateException("could not fetch from content provider, " + uri);
            }
            while (cursor.moveToNext()) {
                stickerPacks.add(new StickerPack(string(cursor, STICKER_PACK_IDENTIFIER_IN_QUERY),
                        string(cursor, STICKER_PACK_NAME_IN_QUERY), string(cursor, STICKER_PACK_PUBLISHER_IN_QUERY),
                        string(cursor, STICKER_PACK_ICON_IN_QUERY), string(cursor, PUBLISHER_EMAIL),
                        string(cursor, PUBLISHER_WEBSITE), string(cursor, PRIVACY_POLICY_WEBSITE),
                        string(cursor, LICENSE_AGREEMENT_WEBSITE), string(cursor, IMAGE_DATA_VERSION),
                        string(cursor, PRODUCT_ID)));
            }
        }
        // An empty result is treated as an error rather than returned, so callers never receive
        // zero packs.
        if (stickerPacks.isEmpty()) {
            throw new IllegalStateException("could not find any packs");
        }
        for (StickerPack stickerPack : stickerPacks) {
            // Sticker lists are queried from the authority of the given URI, but sizes are always
            // measured through AUTHORITY, by way of getStickerAssetUri.
            List<Sticker> stickers = fetchStickers(context, uri.getAuthority(), stickerPack.identifier);
            if (stickers.isEmpty()) {
                throw new IllegalStateException("sticker pack " + stickerPack.identifier + " has no stickers");
            }
            stickerPack.setStickers(stickers);
        }
        return stickerPacks;
    }

    private static List<Sticker> fetchStickers(Context context, String authority, String identifier) {
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath(STICKERS).appendPath(identifier).build();
        List<Sticker> stickers = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // A null cursor gives an empty list, which fetchStickerPacks then reports as a pack
            // with no stickers.
            while (cursor != null && cursor.moveToNext()) {
                String fileName = string(cursor, STICKER_FILE_NAME_IN_QUERY);
                // The emoji column is split on commas, so "a,b" gives [a, b] and an empty column
                // gives a one-element list holding an empty string. Arrays.asList returns a
                // fixed-size list.
                stickers.add(new Sticker(fileName, Arrays.asList(string(cursor, STICKER_FILE_EMOJI_IN_QUERY).split(",")),
                        fetchAssetSize(context, identifier, fileName)));
            }
        }
        return stickers;
    }

    /**
     * The size in bytes of a pack's file as the provider opens it; 0 when it is missing.
     */
    static long fetchAssetSize(Context context, String identifier, String fileName) {
        // The descriptor is opened only to read its length. Any IOException, including a missing
        // file, gives 0, and the validator treats 0 as a missing or empty file.
        try (AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(getStickerAssetUri(identifier, fileName), "r")) {
            return descriptor == null ? 0 : descriptor.getLength();
        } catch (IOException e) {
            return 0;
        }
    }

    private static String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public static Uri getStickerAssetUri(String identifier, String fileName) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY)
                .appendPath(STICKERS_ASSET).appendPath(identifier).appendPath(fileName).build();
    }
}
