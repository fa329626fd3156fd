// Stand-in for Google's ads SDK, which the registry does not serve: no ad network is reached here.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
