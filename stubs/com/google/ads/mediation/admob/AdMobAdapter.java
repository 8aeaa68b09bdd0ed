// Stand-in for the Google Mobile Ads SDK: ad services are not rebuilt here, so no ad is ever shown.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
