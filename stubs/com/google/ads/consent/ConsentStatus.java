// Stand-in for the Google ad-consent SDK: ad services are not rebuilt here.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
