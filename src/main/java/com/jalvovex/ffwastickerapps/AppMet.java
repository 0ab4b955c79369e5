package com.jalvovex.ffwastickerapps;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.ixidev.gdpr.GDPRChecker;

/**
 * Remembers whether this is the first run of the app after install and builds the banner ad
 * request.
 */
public class AppMet extends Application {

    private static final String APP_PREFS = "appMetPreferences";
    private static final String KEY_FIRST_LAUNCH = "firstLaunch";
    private static boolean firstLaunch;

    @Override
    public void onCreate() {
        super.onCreate();
        // The flag is read once per process and turned off at once, so only the first run sees true.
        SharedPreferences preferences = getSharedPreferences(APP_PREFS, MODE_PRIVATE);
        firstLaunch = preferences.getBoolean(KEY_FIRST_LAUNCH, true);
        preferences.edit().putBoolean(KEY_FIRST_LAUNCH, false).apply();
    }

    public static boolean getFirstLaunchStatus() {
        return firstLaunch;
    }

    public static AdRequest getAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (GDPRChecker.getRequest() == GDPRChecker.Request.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }
}
