/*
 * Stand-in for the ads SDK's NativeExpressAdView (com.google.android.gms.ads): an empty view that layouts hold.
 * A plain stand-in: no ad ever loads, so it shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeExpressAdView extends View {

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // No ad server is reached; the view stays empty.
    }

    public void pause() {
    }

    public void resume() {
    }
}
