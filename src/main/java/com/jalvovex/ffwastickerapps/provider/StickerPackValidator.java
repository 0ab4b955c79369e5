/*
 * Runs its checks in a fixed order and stops at the first failure, which it throws as an
 * IllegalStateException naming the pack and the problem. It checks the four required text fields,
 * then the sticker count, then the tray size and each sticker size. The tray is measured through
 * the provider, while the sticker sizes are the ones the loader stored.
 */
package com.jalvovex.ffwastickerapps.provider;

import android.content.Context;
import android.text.TextUtils;

import com.jalvovex.ffwastickerapps.entity.Sticker;
import com.jalvovex.ffwastickerapps.entity.StickerPack;

/**
 * Checks a pack against the limits that WhatsApp enforces before it accepts the pack.
 */
public class StickerPackValidator {
    private static final int STICKER_COUNT_MIN = 3;
    private static final int STICKER_COUNT_MAX = 30;
    private static final long STICKER_FILE_SIZE_LIMIT_KB = 100;
    private static final long TRAY_IMAGE_FILE_SIZE_MAX_KB = 50;

    public static void verifyStickerPackValidity(Context context, StickerPack stickerPack) throws IllegalStateException {
        check(stickerPack, !TextUtils.isEmpty(stickerPack.identifier), "the identifier is empty");
        check(stickerPack, !TextUtils.isEmpty(stickerPack.name), "the name is empty");
        check(stickerPack, !TextUtils.isEmpty(stickerPack.publisher), "the publisher is empty");
        check(stickerPack, !TextUtils.isEmpty(stickerPack.trayImageFile), "the tray image is empty");
        int count = stickerPack.getStickers().size();
        // Both bounds are inclusive: 3 and 30 stickers pass, while 2 or 31 fail.
        check(stickerPack, count >= STICKER_COUNT_MIN && count <= STICKER_COUNT_MAX,
                "it has " + count + " stickers, it must have " + STICKER_COUNT_MIN + " to " + STICKER_COUNT_MAX);
        long traySize = StickerPackLoader.fetchAssetSize(context, stickerPack.identifier, stickerPack.trayImageFile);
        check(stickerPack, traySize > 0, "the tray image " + stickerPack.trayImageFile + " is missing or empty");
        // Sizes are compared in bytes, and 50 KB is 51200 bytes, so a 51200-byte tray passes and a
        // 51201-byte tray fails.
        check(stickerPack, traySize <= TRAY_IMAGE_FILE_SIZE_MAX_KB * 1024,
                "the tray image is over " + TRAY_IMAGE_FILE_SIZE_MAX_KB + " KB");
        for (Sticker sticker : stickerPack.getStickers()) {
            check(stickerPack, sticker.size > 0, "the sticker " + sticker.imageFileName + " is missing or empty");
            // The same rule gives 102400 bytes per sticker, and a stored size of 0 means the
            // loader could not open the file.
            check(stickerPack, sticker.size <= STICKER_FILE_SIZE_LIMIT_KB * 1024,
                    "the sticker " + sticker.imageFileName + " is over " + STICKER_FILE_SIZE_LIMIT_KB + " KB");
        }
    }

    private static void check(StickerPack stickerPack, boolean valid, String problem) {
        if (!valid) {
            throw new IllegalStateException("sticker pack " + stickerPack.identifier + " (" + stickerPack.name + "): " + problem);
        }
    }
}
