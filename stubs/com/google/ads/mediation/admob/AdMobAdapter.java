// Stand-in for Google Mobile Ads' AdMobAdapter, which no registry here serves: the app uses it
// only as the key of its network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
