// Stand-in for Google's User Messaging Platform (UMP) ConsentForm, which no registry here serves.
// With no consent service no form is ever loaded, so nothing calls show().
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {

    void show(Activity activity, OnConsentFormDismissedListener onConsentFormDismissedListener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
