// Stand-in for the Google ad-consent SDK: ad services are not rebuilt here.
package com.google.ads.consent;

import android.content.Context;

/** Answers at once: no consent stored yet, and the user outside the EEA. */
public class ConsentInformation {
    private static ConsentInformation instance;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return false;
    }
}
