/*
 * Tries each listed WhatsApp package in turn and returns true as soon as one is installed and its
 * whitelist provider answers yes for this app's authority and the given identifier. Packages that
 * are not installed are skipped without a query, and if none answers yes the result is false.
 */
package com.jalvovex.ffwastickerapps.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Asks an installed WhatsApp whether it already has a pack of this app.
 */
public class WhitelistCheck {
    private static final String[] WHATSAPP_PACKAGES = {"com.whatsapp", "com.whatsapp.w4b"};

    public static boolean isWhitelisted(Context context, String identifier) {
        for (String whatsappPackage : WHATSAPP_PACKAGES) {
            if (isPackageInstalled(context.getPackageManager(), whatsappPackage)
                    && isWhitelistedFromProvider(context, whatsappPackage, identifier)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isWhitelistedFromProvider(Context context, String whatsappPackage, String identifier) {
        // The query goes to <package>.provider.sticker_whitelist_check/is_whitelisted and passes
        // this app's authority and the pack identifier as query parameters.
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(whatsappPackage + ".provider.sticker_whitelist_check").appendPath("is_whitelisted")
                .appendQueryParameter("authority", StickerContentProvider.AUTHORITY)
                .appendQueryParameter("identifier", identifier).build();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // Only a first row whose result column holds 1 counts as yes; a null or empty cursor
            // means the pack is not whitelisted.
            return cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        }
    }

    private static boolean isPackageInstalled(PackageManager packageManager, String packageName) {
        try {
            // Flags 0 asks for no extra package details; what matters is whether the lookup throws
            // NameNotFoundException.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
