/*
 * Loads ads from Google Mobile Ads for the activities: a banner into an AdView, and interstitials
 * that it creates, loads and replaces. Only the two-argument constructor sets the AdView, and
 * loadAd needs it. createInterstitial must run before loadInterstitialRequest, because the request
 * loads into the instance createInterstitial stored. Closing an interstitial makes its listener
 * call back into this helper, which builds and starts loading a fresh one.
 */
package maps.minecraft.collections.big.arkcraft;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdHelper {

    /**
     * Replaced on every createInterstitial call; loadInterstitialRequest and nextInterstitial act
     * on whichever instance was made last.
     */
    private InterstitialAd interstitialAd;
    private Context context;
    private AdView adView;

    public AdHelper(Context context) {
        this.context = context;
    }

    public AdHelper(AdView adView, Context context) {
        this.adView = adView;
        this.context = context;
    }


    /**
     * Always returns true; the banner's load itself finishes later in the background.
     */
    boolean loadAd() {
        AdRequest adRequest;

        adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();


        adView.loadAd(adRequest);

        return true;
    }

    /**
     * Reads the ad unit id from string resources and attaches a listener that points back to this
     * helper, so closing the ad starts a reload.
     */
    InterstitialAd createInterstitial() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));

        InterstitialListener adListener = new InterstitialListener(this);
        interstitialAd.setAdListener(adListener);

        return interstitialAd;
    }


    void loadInterstitialRequest() {
        AdRequest interstitialRequest;
        interstitialRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();

        interstitialAd.loadAd(interstitialRequest);
    }

    /**
     * The new instance only starts loading here, so it is not ready until that load completes.
     */
    void reloadInterstitial() {
        createInterstitial();
        loadInterstitialRequest();

    }

    /**
     * Callers swap their own reference for the result after showing an ad; the instance they
     * showed is not reloaded.
     */
    public InterstitialAd nextInterstitial() {

        reloadInterstitial();

        return interstitialAd;
    }


    /**
     * Load success and failure are ignored; only closing the ad leads to a reload.
     */
    public static class InterstitialListener extends AdListener {
        AdHelper adHelper;

        public InterstitialListener(AdHelper adHelper) {
            this.adHelper = adHelper;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {

        }

        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdClosed() {

            // Replaces the helper's interstitial field with a new instance that is already
            // loading.
            adHelper.reloadInterstitial();
        }
    }
}
