/*
 * Tests the sticker content provider, the pack loader and the pack validator under Robolectric
 * against the packs bundled in the app's assets. EntryActivity is expected to load all five packs
 * through the provider, split them into free packs 1 to 3 and paid packs 4 and 5, and hand both
 * lists to the pack list screen; when a pack breaks a rule, it shows the validator's message
 * instead. TwoStickersProvider replaces the app's provider under the same authority so that a pack
 * comes out too short.
 */
package com.jalvovex.ffwastickerapps.provider;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.TextView;

import com.jalvovex.ffwastickerapps.AppRunner;
import com.jalvovex.ffwastickerapps.R;
import com.jalvovex.ffwastickerapps.entity.Sticker;
import com.jalvovex.ffwastickerapps.entity.StickerPack;
import com.jalvovex.ffwastickerapps.stickerList.StickerPackListActivity;
import com.jalvovex.ffwastickerapps.ui.EntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The provider that WhatsApp reads, the loader and the validator. */
@RunWith(RobolectricTestRunner.class)
public class StickerPacksTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Queries go to whatever provider is registered for the authority, so registering
     * TwoStickersProvider changes what EntryActivity and the loader read.
     */
    private final ContentResolver resolver = app.getContentResolver();

    @Test
    public void entryActivityLoadsAllPacksAndOpensTheListWithFreeAndPaidApart() throws Exception {
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        // Loading finishes later, so this runs the main looper until a screen has been started,
        // for at most 200 rounds of 50 ms.
        Intent list = AppRunner.await(() -> shadowOf(entry).getNextStartedActivity());
        assertEquals(StickerPackListActivity.class.getName(), list.getComponent().getClassName());
        // The entry screen is expected to finish itself once it has handed the packs on.
        assertTrue(entry.isFinishing());
        ArrayList<StickerPack> free = list.getParcelableArrayListExtra("sticker_pack_list");
        ArrayList<StickerPack> paid = list.getParcelableArrayListExtra("sticker_pack_paid_list");
        assertEquals(Arrays.asList("1", "2", "3"), identifiers(free));
        assertEquals(Arrays.asList("4", "5"), identifiers(paid));
        // Only paid packs are checked for a product id; the purchase test in PackListTest relies
        // on this id.
        assertEquals("sticker_pack_legends", paid.get(0).getProductId());
        // Pack 1 has exactly 3 stickers, the smallest count the validator accepts.
        assertEquals(3, free.get(0).getStickers().size());
    }

    @Test
    public void entryActivityShowsTheReasonWhenAPackBreaksARule() throws Exception {
        // Registered before EntryActivity is built, so every pack loads with one sticker fewer and
        // pack 1 fails first with 2 stickers.
        Robolectric.setupContentProvider(TwoStickersProvider.class, StickerContentProvider.AUTHORITY);
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        TextView error = entry.findViewById(R.id.error_message);
        // The error text is set only after loading, so the test waits for any text before reading
        // it.
        AppRunner.await(() -> error.getText().length() > 0);
        assertEquals("Error: sticker pack 1 (Fire Squad): it has 2 stickers, it must have 3 to 30", error.getText().toString());
    }

    @Test
    public void providerAnswersWhatWhatsAppReads() throws Exception {
        try (Cursor packs = resolver.query(StickerContentProvider.AUTHORITY_URI, null, null, null, null)) {
            // The bare authority URI lists every pack, one row each.
            assertEquals(5, packs.getCount());
        }
        // Appending a pack identifier narrows the answer to that pack's single row.
        try (Cursor pack = resolver.query(Uri.withAppendedPath(StickerContentProvider.AUTHORITY_URI, "5"), null, null, null, null)) {
            assertTrue(pack.moveToFirst());
            assertEquals(1, pack.getCount());
            assertEquals("Elite", pack.getString(pack.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals("tray.png", pack.getString(pack.getColumnIndexOrThrow("sticker_pack_icon")));
            assertEquals("https://play.google.com/store/apps/details?id=com.jalvovex.ffwastickerapps", pack.getString(pack.getColumnIndexOrThrow("android_play_store_link")));
            assertEquals(0, pack.getInt(pack.getColumnIndexOrThrow("whatsapp_will_not_cache_stickers")));
        }
        // The stickers/<identifier> path lists a pack's stickers; a sticker's emojis come back
        // joined by commas in one column.
        try (Cursor stickers = resolver.query(Uri.parse("content://" + StickerContentProvider.AUTHORITY + "/stickers/1"), null, null, null, null)) {
            assertTrue(stickers.moveToFirst());
            assertEquals(3, stickers.getCount());
            assertEquals("01.webp", stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name")));
            assertEquals("🔥,😎", stickers.getString(stickers.getColumnIndexOrThrow("sticker_emoji")));
        }
        try (AssetFileDescriptor tray = resolver.openAssetFileDescriptor(StickerPackLoader.getStickerAssetUri("1", "tray.png"), "r")) {
            assertEquals(app.getAssets().openFd("1/tray.png").getLength(), tray.getLength());
        }
        assertEquals("image/webp", resolver.getType(StickerPackLoader.getStickerAssetUri("1", "01.webp")));
        // A path the provider does not know throws instead of returning an empty cursor.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(Uri.parse("content://" + StickerContentProvider.AUTHORITY + "/unknown"), null, null, null, null));
    }

    @Test
    public void loaderReadsStickersAndTheirSizesThroughTheProvider() {
        // Index 0 is pack 1, the first in provider order.
        StickerPack pack = StickerPackLoader.fetchStickerPacks(app, StickerContentProvider.AUTHORITY_URI).get(0);
        long total = 0;
        for (Sticker sticker : pack.getStickers()) {
            assertTrue(sticker.size > 0);
            // The loader fills in each sticker's byte size, and the pack total must be the sum of
            // those sizes.
            total += sticker.size;
        }
        assertEquals(total, pack.getTotalSize());
        // The joined emoji text "🔥,😎" is split back into a list.
        assertEquals(Arrays.asList("🔥", "😎"), pack.getStickers().get(0).emojis);
        // An authority that no provider serves makes the loader throw IllegalStateException rather
        // than return an empty list.
        assertThrows(IllegalStateException.class, () -> StickerPackLoader.fetchStickerPacks(app, Uri.parse("content://nobody/metadata")));
    }

    @Test
    public void validatorRefusesWhatWhatsAppWouldRefuse() {
        // The baseline passes: 3 stickers of 1000 bytes each with the bundled tray image; each
        // case below changes one value.
        assertValid(pack("Fire Squad", "tray.png", 3, 1000));
        assertInvalid("sticker pack 1 (): the name is empty", pack("", "tray.png", 3, 1000));
        assertInvalid("sticker pack 1 (Fire Squad): it has 31 stickers, it must have 3 to 30", pack("Fire Squad", "tray.png", 31, 1000));
        // none.png is not among pack 1's assets, so the tray check fails.
        assertInvalid("sticker pack 1 (Fire Squad): the tray image none.png is missing or empty", pack("Fire Squad", "none.png", 3, 1000));
        // A size of 0 counts the same as a missing file.
        assertInvalid("sticker pack 1 (Fire Squad): the sticker 0.webp is missing or empty", pack("Fire Squad", "tray.png", 3, 0));
        // 100 * 1024 + 1 = 102401 bytes, one byte over the limit; sticker names start at 0.webp
        // because the helper numbers them from 0.
        assertInvalid("sticker pack 1 (Fire Squad): the sticker 0.webp is over 100 KB", pack("Fire Squad", "tray.png", 3, 100 * 1024 + 1));
    }

    private void assertValid(StickerPack pack) {
        StickerPackValidator.verifyStickerPackValidity(app, pack);
    }

    private void assertInvalid(String message, StickerPack pack) {
        // The message must match exactly, including the pack identifier and name prefix.
        assertEquals(message, assertThrows(IllegalStateException.class, () -> assertValid(pack)).getMessage());
    }

    /**
     * Identifier "1" is why every message starts with "sticker pack 1"; each sticker gets the same
     * size and the single emoji 🔥.
     */
    private static StickerPack pack(String name, String tray, int count, long size) {
        StickerPack pack = new StickerPack("1", name, "Jalvovex", tray, "", "", "", "", "1", "");
        List<Sticker> stickers = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            stickers.add(new Sticker(i + ".webp", Collections.singletonList("🔥"), size));
        }
        pack.setStickers(stickers);
        return pack;
    }

    private static List<String> identifiers(List<StickerPack> packs) {
        List<String> identifiers = new ArrayList<>();
        for (StickerPack pack : packs) {
            identifiers.add(pack.identifier);
        }
        return identifiers;
    }

    /** The app's provider with the last sticker of each pack left out. */
    public static class TwoStickersProvider extends StickerContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the stickers path is shortened; pack metadata and files pass through unchanged.
            if (!uri.getPathSegments().get(0).equals("stickers")) {
                return super.query(uri, projection, selection, selectionArgs, sortOrder);
            }
            // Try-with-resources closes the parent's cursor, while the copied MatrixCursor stays
            // open for the caller.
            try (Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder)) {
                MatrixCursor shorter = new MatrixCursor(cursor.getColumnNames());
                // The row that is last is never copied, so n rows become n - 1: pack 1's 3
                // stickers become 2, and an empty cursor stays empty.
                while (cursor.moveToNext() && !cursor.isLast()) {
                    // Only the first two column values are copied, read as text.
                    shorter.addRow(new Object[]{cursor.getString(0), cursor.getString(1)});
                }
                return shorter;
            }
        }
    }
}
