// Stands in for the ads SDK's AdSize, which no registry here serves: only the banner size the app uses.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * The height is fixed at 50 dp here, while the SDK's smart banner takes its height from the
     * screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
