package quavero.medicinereminder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Loads banner and interstitial ads. It picks personalized or non-personalized requests from a
 * location/consent state shared across all instances.
 */
public class AdsManager {

    enum USER_LOCATION{
        LOCATION_NOT_YET_CHECKED,
        LOCATION_EU_UNKNOWN_CONSENT,//unknown consent, we have to ask
        LOCATION_EU_AND_CONSENT_ACCEPTED,
        LOCATION_NOT_EU
    }
    /**
     * Static, so one check serves every screen for the life of the process. Later start() calls
     * skip the network request until reSet() is called.
     */
    private static USER_LOCATION user_location=USER_LOCATION.LOCATION_NOT_YET_CHECKED;



    private Context c;
    private InterstitialAd mInterstitialAd;
    private final boolean IS_TEST_APP=false;
    private AdView BANNER_VIEW;
    /**
     * Must be a well-formed URL for the consent form. The same link appears in the privacy policy
     * screen text.
     */
    private final String APP_PRIVACY_POLICY_LINK="https://privacy.example/privacy-policy-ads1";
    private final String publisher_id="pub-XXXXXXXXXXXXXXXX";
    private ConsentForm form;


    /**
     * Either argument may be null. bannerview must be an AdView, or the cast throws
     * ClassCastException. An interstitial exists only when an id is given.
     */
    AdsManager(Context c,View bannerview,String interstitialId){
        this.c=c;
        if (bannerview!=null){
            BANNER_VIEW=(AdView) bannerview;
        }
        if (interstitialId!=null){
            // Create the InterstitialAd and set the adUnitId.
            mInterstitialAd = new InterstitialAd(c);
            mInterstitialAd.setAdUnitId(interstitialId);
        }
    }

    public void reSet(){
        // if we reSet -> this means we check for user location again
        user_location=USER_LOCATION.LOCATION_NOT_YET_CHECKED;
    }


    /**
     * Returns false when there is no interstitial or it has not finished loading, so callers can
     * fall back.
     */
    public boolean showInterstitial(){
        // returns a boolian that inidcates true if shown
        // false if not
        if (mInterstitialAd!=null){
            if (mInterstitialAd.isLoaded()){
                mInterstitialAd.show();
                return true;
            }
        }
        return false;
    }


    /**
     * Both NOT_YET_CHECKED and EU_UNKNOWN_CONSENT go to the full check. A user who closed the form
     * without choosing is therefore asked again next time.
     */
    public void start(){
        // we have 3 cases:
        // if we already know that the user location is not EU we just start displaying ads normally
        // if we already know that the user location is EU and tha we have his conssent -> we just display NON-PERSONAL ads
        // and if we don't yet know what's user location -> we have to check that, and if that's EU -> check about his consent-> if that's unknown -> ask him
        if (user_location==USER_LOCATION.LOCATION_EU_AND_CONSENT_ACCEPTED){
            initialize_NON_PersonalAds();
        }else if (user_location==USER_LOCATION.LOCATION_NOT_EU){
            initialize_Normal_Ads();
        }else{
            //check for user location and his consent if in EU
            checkConsentStatusAndStartAds();
        }
    }


    private void checkConsentStatusAndStartAds(){
        //always check for user location by creating ConsentInformation.getInstance(c).requestConsentInfoUpdate with the publisher id
        ConsentInformation consentInformation = ConsentInformation.getInstance(c);
        String[] publisherIds = {publisher_id};
        // Asynchronous, so ads load only inside the callback. On failure nothing loads and the
        // state is unchanged, so the next start() retries.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                //here we have the consentStatus which represents the last consent status we have saved, and we have the result of isRequestLocationInEeaOrUnknown-> which is true if the user location is EU or unknown
                if (ConsentInformation.getInstance(c).isRequestLocationInEeaOrUnknown()){
                    // the user location is in EU-> and so we have to ask him for consent if we don't have a previous consent
                    if (consentStatus==ConsentStatus.UNKNOWN){
                        // we have an UNKNOWN consent->and we should ask for consent
                        // we are in the case LOCATION_EU_UNKNOWN_CONSENT -> we should ask for consent and initialize ads
                        user_location=USER_LOCATION.LOCATION_EU_UNKNOWN_CONSENT;
                        collectConsent();
                    }else{
                        // we have a consent
                        // we are in the case LOCATION_EU_AND_CONSENT_ACCEPTED-> WE SHOULD SHOW NON_PERSONALIZED ADS
                        user_location=USER_LOCATION.LOCATION_EU_AND_CONSENT_ACCEPTED;
                        initialize_NON_PersonalAds();
                    }

                }else{
                    //the user is not in the EU-> so we just don't ask for consent
                    //we are in the case LOCATION_NOT_EU-> we will show Normal Ads
                    user_location=USER_LOCATION.LOCATION_NOT_EU;
                    initialize_Normal_Ads();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });
    }

    /**
     * Form loading is asynchronous and the form is shown only once loaded. It is kept in a field
     * so the listener can reach it.
     */
    private void collectConsent() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(APP_PRIVACY_POLICY_LINK);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        form = new ConsentForm.Builder(c, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        // so here we show the consent form to the user
                        form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed->here we get a new consentStatus that reflects what the user prefers
                        if (consentStatus== ConsentStatus.PERSONALIZED || consentStatus== ConsentStatus.NON_PERSONALIZED){
                            // we are in the case LOCATION_EU_AND_CONSENT_ACCEPTED-> WE SHOULD SHOW NON_PERSONALIZED ADS
                            initialize_NON_PersonalAds();
                            user_location=USER_LOCATION.LOCATION_EU_AND_CONSENT_ACCEPTED;
                        }

                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                    }
                })
                .withNonPersonalizedAdsOption()
                .build();
        form.load();
    }

    private void initialize_NON_PersonalAds(){
        if (BANNER_VIEW!=null){
            AdRequest request=get_NON_personal_request();
            BANNER_VIEW.loadAd(request);
        }
        if (mInterstitialAd!=null){
            // Reloads after each close so an ad is ready for the next showInterstitial(). Each
            // init replaces the previous listener.
            mInterstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    // Load the next interstitial.
                    requestNew_NON_PERSONAL_Interstitial();
                }

            });

            requestNew_NON_PERSONAL_Interstitial();
        }
    }

    private AdRequest get_NON_personal_request(){
        Bundle extras = new Bundle();
        // "npa" = "1" asks AdMob for non-personalized ads.
        extras.putString("npa", "1");

        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }

    /**
     * Only reached when mInterstitialAd is non-null.
     */
    private void requestNew_NON_PERSONAL_Interstitial() {
        mInterstitialAd.loadAd(get_NON_personal_request());
    }

    private void initialize_Normal_Ads(){
        if (BANNER_VIEW !=null){
            AdRequest adRequest = new AdRequest.Builder().build();
            BANNER_VIEW.loadAd(adRequest);
        }

        if (mInterstitialAd!=null){
            mInterstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    // Load the next interstitial.
                    requestNew_Normal_Interstitial();
                }

            });

            requestNew_Normal_Interstitial();
        }
    }

    private void requestNew_Normal_Interstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
}
