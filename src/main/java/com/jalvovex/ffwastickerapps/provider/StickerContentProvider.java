/*
 * Answers queries for pack metadata and sticker lists by reading and parsing contents.json from
 * the assets again on every call, and opens pack files straight from the assets. A UriMatcher maps
 * each URI shape to a code. For the metadata codes, query builds a pack cursor, and for the
 * stickers code it builds a file-name and emoji cursor. openAssetFile serves only the asset shape.
 * Nothing is cached between calls, and insert, update and delete always throw.
 */
package com.jalvovex.ffwastickerapps.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the sticker packs of assets/contents.json, and their files from assets/<identifier>/, to
 * this app's loader and to WhatsApp, under WhatsApp's column names.
 */
public class StickerContentProvider extends ContentProvider {

    /**
     * The resolver routes URIs to this provider by this value, and the loader, the add intent and
     * the whitelist query all send it, so it must equal the authority declared for the provider.
     */
    public static final String AUTHORITY = "com.jalvovex.ffwastickerapps.stickercontentprovider";
    static final String METADATA = "metadata";
    static final String STICKERS = "stickers";
    static final String STICKERS_ASSET = "stickers_asset";
    public static final Uri AUTHORITY_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(METADATA).build();

    /**
     * These are the column names of the cursors built below; StickerPackLoader looks each one up
     * with getColumnIndexOrThrow, so changing a value changes the name every reader must use.
     */
    public static final String STICKER_PACK_IDENTIFIER_IN_QUERY = "sticker_pack_identifier";
    public static final String STICKER_PACK_NAME_IN_QUERY = "sticker_pack_name";
    public static final String STICKER_PACK_PUBLISHER_IN_QUERY = "sticker_pack_publisher";
    public static final String STICKER_PACK_ICON_IN_QUERY = "sticker_pack_icon";
    public static final String ANDROID_APP_DOWNLOAD_LINK_IN_QUERY = "android_play_store_link";
    public static final String IOS_APP_DOWNLOAD_LINK_IN_QUERY = "ios_app_download_link";
    public static final String PUBLISHER_EMAIL = "sticker_pack_publisher_email";
    public static final String PUBLISHER_WEBSITE = "sticker_pack_publisher_website";
    public static final String PRIVACY_POLICY_WEBSITE = "sticker_pack_privacy_policy_website";
    public static final String LICENSE_AGREEMENT_WEBSITE = "sticker_pack_license_agreement_website";
    public static final String IMAGE_DATA_VERSION = "image_data_version";
    public static final String AVOID_CACHE = "whatsapp_will_not_cache_stickers";
    public static final String PRODUCT_ID = "product_id";
    public static final String STICKER_FILE_NAME_IN_QUERY = "sticker_file_name";
    public static final String STICKER_FILE_EMOJI_IN_QUERY = "sticker_emoji";

    private static final String CONTENT_FILE_NAME = "contents.json";
    private static final int METADATA_CODE = 1;
    private static final int METADATA_CODE_FOR_SINGLE_PACK = 2;
    private static final int STICKERS_CODE = 3;
    private static final int STICKERS_ASSET_CODE = 4;
    /**
     * Any URI not added below matches as NO_MATCH, which every switch here sends to its default
     * branch.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, METADATA, METADATA_CODE);
        MATCHER.addURI(AUTHORITY, METADATA + "/*", METADATA_CODE_FOR_SINGLE_PACK);
        MATCHER.addURI(AUTHORITY, STICKERS + "/*", STICKERS_CODE);
        MATCHER.addURI(AUTHORITY, STICKERS_ASSET + "/*/*", STICKERS_ASSET_CODE);
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up, because every call reads the assets again; returning true
        // reports a successful start.
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case METADATA_CODE:
                // Lists every pack. The single-pack case filters on the last segment, so it can
                // give zero rows when no identifier matches, or several rows when identifiers
                // repeat.
                return getPacksCursor(readPacks());
            case METADATA_CODE_FOR_SINGLE_PACK:
                return getPacksCursor(findPacks(uri.getLastPathSegment()));
            case STICKERS_CODE:
                // Lists the stickers of every pack whose identifier equals the last segment, in
                // file order.
                return getStickersCursor(findPacks(uri.getLastPathSegment()));
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != STICKERS_ASSET_CODE) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        List<String> segments = uri.getPathSegments();
        try {
            // A missing asset, or one stored compressed, makes openFd throw. That error is
            // rethrown as FileNotFoundException, which is an IOException, so fetchAssetSize turns
            // it into size 0.
            return getContext().getAssets().openFd(segments.get(1) + "/" + segments.get(2));
        } catch (IOException e) {
            throw new FileNotFoundException("could not open " + uri + ": " + e.getMessage());
        }
    }

    @Override
    public String getType(@NonNull Uri uri) {
        switch (MATCHER.match(uri)) {
            case METADATA_CODE:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + METADATA;
            case METADATA_CODE_FOR_SINGLE_PACK:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + "." + METADATA;
            case STICKERS_CODE:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + STICKERS;
            case STICKERS_ASSET_CODE:
                // The type is chosen by extension alone: a name ending in .png is image/png, and
                // anything else, for example tray.jpg, is reported as image/webp.
                return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Reads the whole file in 8 KB chunks, decodes it as UTF-8, and returns each entry of
     * sticker_packs with the file's top-level store links copied into it, so the pack cursor can
     * read the links per pack.
     */
    private List<JSONObject> readPacks() {
        try (InputStream in = getContext().getAssets().open(CONTENT_FILE_NAME)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            JSONObject contents = new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
            JSONArray packs = contents.getJSONArray("sticker_packs");
            List<JSONObject> result = new ArrayList<>();
            for (int i = 0; i < packs.length(); i++) {
                // put changes the pack object and returns that same object, so the links are
                // stored in the pack itself. optString turns a missing top-level link into an
                // empty string.
                result.add(packs.getJSONObject(i).put("android_play_store_link", contents.optString("android_play_store_link"))
                        .put("ios_app_store_link", contents.optString("ios_app_store_link")));
            }
            return result;
        } catch (IOException | JSONException e) {
            // Both read errors and JSON errors reach the caller of query as an unchecked
            // IllegalStateException that keeps the original cause.
            throw new IllegalStateException(CONTENT_FILE_NAME + " could not be read: " + e.getMessage(), e);
        }
    }

    private List<JSONObject> findPacks(String identifier) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject pack : readPacks()) {
            // Identifiers are compared exactly, case included, and a null identifier never matches
            // because equals(null) is false.
            if (pack.optString("identifier").equals(identifier)) {
                result.add(pack);
            }
        }
        return result;
    }

    private Cursor getPacksCursor(List<JSONObject> packs) {
        // MatrixCursor assigns the values of addRow by position, so this column order must match
        // the value order below.
        MatrixCursor cursor = new MatrixCursor(new String[]{STICKER_PACK_IDENTIFIER_IN_QUERY,
                STICKER_PACK_NAME_IN_QUERY, STICKER_PACK_PUBLISHER_IN_QUERY, STICKER_PACK_ICON_IN_QUERY,
                ANDROID_APP_DOWNLOAD_LINK_IN_QUERY, IOS_APP_DOWNLOAD_LINK_IN_QUERY, PUBLISHER_EMAIL,
                PUBLISHER_WEBSITE, PRIVACY_POLICY_WEBSITE, LICENSE_AGREEMENT_WEBSITE, IMAGE_DATA_VERSION,
                AVOID_CACHE, PRODUCT_ID});
        for (JSONObject pack : packs) {
            // Missing fields become empty strings, image_data_version defaults to "1", and
            // avoid_cache is stored as an int. For example, a pack with avoid_cache true gives 1.
            cursor.addRow(new Object[]{pack.optString("identifier"), pack.optString("name"),
                    pack.optString("publisher"), pack.optString("tray_image_file"),
                    pack.optString("android_play_store_link"), pack.optString("ios_app_store_link"),
                    pack.optString("publisher_email"), pack.optString("publisher_website"),
                    pack.optString("privacy_policy_website"), pack.optString("license_agreement_website"),
                    pack.optString("image_data_version", "1"), pack.optBoolean("avoid_cache") ? 1 : 0,
                    pack.optString("product_id")});
        }
        return cursor;
    }

    private Cursor getStickersCursor(List<JSONObject> packs) {
        MatrixCursor cursor = new MatrixCursor(new String[]{STICKER_FILE_NAME_IN_QUERY, STICKER_FILE_EMOJI_IN_QUERY});
        for (JSONObject pack : packs) {
            JSONArray stickers = pack.optJSONArray("stickers");
            // The null check sits in the loop condition, so a pack without a stickers array adds
            // no rows.
            for (int i = 0; stickers != null && i < stickers.length(); i++) {
                JSONObject sticker = stickers.optJSONObject(i);
                JSONArray emojis = sticker.optJSONArray("emojis");
                StringBuilder joined = new StringBuilder();
                for (int j = 0; emojis != null && j < emojis.length(); j++) {
                    // Joins the emojis with commas, so ["a","b"] gives "a,b" and no emojis give an
                    // empty string; StickerPackLoader splits on the same comma.
                    joined.append(j == 0 ? "" : ",").append(emojis.optString(j));
                }
                cursor.addRow(new Object[]{sticker.optString("image_file"), joined.toString()});
            }
        }
        return cursor;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
