// Stand-in for Google Mobile Ads' UnifiedNativeAd, which no registry here serves: only declared by
// the app.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {
}
