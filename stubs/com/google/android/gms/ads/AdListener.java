// Stand-in for the Google Mobile Ads SDK: ad services are not rebuilt here, so no ad is ever shown.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
