// Stands in for the ads SDK's AdView, which no registry here serves: a blank view of banner height
// that never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private int height;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        height = (int) (adSize.heightDp * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * This does nothing, so the view stays blank, whereas the SDK's AdView fetches and shows an
     * ad.
     */
    public void loadAd(AdRequest request) {
    }
}
