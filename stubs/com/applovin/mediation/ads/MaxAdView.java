// Stand-in for the AppLovin SDK's banner view, which the registry does not serve: no ad network is
// reached here, so the banner stays empty.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class MaxAdView extends FrameLayout {

    private final String adUnitId;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    /**
     * Only logs in this stub, whereas AppLovin's loadAd requests a banner and shows it in the
     * view.
     */
    public void loadAd() {
        Log.d("AppLovinSdk", "no banner for " + adUnitId);
    }
}
