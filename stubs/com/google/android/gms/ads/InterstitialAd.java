// Stands in for the ads SDK's InterstitialAd, which no registry here serves: no ad ever loads, so
// nothing is shown and no listener is ever called.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoading() {
        return false;
    }

    /**
     * This is always false and the listener is dropped here, unlike the SDK, which loads ads and
     * calls listeners.
     */
    public boolean isLoaded() {
        return false;
    }

    public void setAdListener(AdListener listener) {
    }

    public void show() {
    }
}
