// Stand-in for Google Mobile Ads' AdLoader, which no registry here serves: only declared by the app.
package com.google.android.gms.ads;

public class AdLoader {
}
