package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ads SDK's banner view (an ad service, not rebuilt here): a plain view that
 * shows no ads.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing here. The real AdView fetches and shows an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
