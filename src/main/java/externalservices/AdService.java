/*
 * Adds AdMob banner and interstitial ads to an activity, gated by a flag fixed at construction.
 * When the flag is false, the init methods do nothing and displayInterstitial answers its listener
 * with false at once. initInterstitial must run before displayInterstitial; otherwise no ad exists
 * and the listener also gets false. After a shown interstitial closes, the next one is requested
 * and the listener learns whether the user left the app through the ad.
 */
package externalservices;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import util.OnActionResultListener;

public class AdService {
    /**
     * Set once in the constructor; when false, no method touches the ad SDK.
     */
    private final boolean SHOW_ADS;
    private InterstitialAd interstitial;
    private AdView adView;
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID";
    private static final String AD_UNIT_ID_INTERSTITIAL = "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID";
    private static final String TAG = "AdService";
    /**
     * Set by onAdLeftApplication and read in onAdClosed, so it covers only the current showing of
     * the interstitial.
     */
    private boolean leftApplication;

    public AdService(boolean showAds) {
        SHOW_ADS = showAds;
    }


    public void initBanner(Activity activity, LinearLayout layout) {
        if (SHOW_ADS) {
            adView = new AdView(activity);
            adView.setAdUnitId(AD_UNIT_ID);
            adView.setAdSize(AdSize.SMART_BANNER);
            layout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    public void initInterstitial(Activity activity) {
        if (SHOW_ADS) {
            interstitial = new InterstitialAd(activity);
            interstitial.setAdUnitId(AD_UNIT_ID_INTERSTITIAL);
            // Loading starts right away so an ad may already be ready at the first
            // displayInterstitial call.
            requestNewInterstitial();
        }
    }

    private void requestNewInterstitial() {
        // Skips the request while an ad is pending or cached, so it never stacks loads;
        // interstitial must already exist.
        if (!interstitial.isLoading() && !interstitial.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }

    public void displayInterstitial(final OnActionResultListener listener) {
        if (SHOW_ADS) {
            if (interstitial != null && interstitial.isLoaded()) {
                // Reset before showing so a value from an earlier showing cannot carry over.
                leftApplication = false;
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        Log.i(TAG, "onAdLeftApplication()");
                        leftApplication = true;
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.i(TAG, "onAdClosed() -> " + leftApplication);
                        // Preloads the next ad before answering, so a later call can find one
                        // ready.
                        requestNewInterstitial();
                        listener.onActionResult(leftApplication);
                        leftApplication = false;
                    }
                });
                Log.i(TAG, "interstitial.show()");
                interstitial.show();
            } else {
                // No ad is loaded yet, or initInterstitial never ran; the caller still gets an
                // answer so its flow goes on.
                listener.onActionResult(false);
            }
        } else {
            listener.onActionResult(false);
        }
    }
}
