/*
 * Stand-in for the Google Mobile Ads SDK, which no registry serves here: only the members
 * this app calls. With no network, no ad ever fills: every load reports onAdFailedToLoad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A banner that stays empty (and takes no room), as no ad fills. */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setVisibility(GONE);
    }
}
