// Stand-in for the AppLovin SDK, which the registry does not serve: no ad network is reached here.
package com.applovin.mediation;

/**
 * Declares no methods in this stub, whereas AppLovin's MaxAd exposes ad details such as
 * getAdUnitId.
 */
public interface MaxAd {
}
