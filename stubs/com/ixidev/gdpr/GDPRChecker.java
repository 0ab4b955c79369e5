// Stand-in for the com.ixidev.gdpr GDPR checker, which no registry here serves. No consent service
// is reachable and no consent is recorded, so the request stays NON_PERSONALIZED.
package com.ixidev.gdpr;

import android.content.Context;

public class GDPRChecker {

    public enum Request {
        PERSONALIZED, NON_PERSONALIZED
    }

    public GDPRChecker withContext(Context context) {
        return this;
    }

    public GDPRChecker withPrivacyUrl(String privacyUrl) {
        return this;
    }

    public GDPRChecker withPublisherIds(String... publisherIds) {
        return this;
    }

    public void check() {
    }

    public static Request getRequest() {
        return Request.NON_PERSONALIZED;
    }
}
