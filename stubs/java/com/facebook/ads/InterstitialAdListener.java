// Stand-in for the Facebook Audience Network InterstitialAdListener (the SDK is not served here; it never fills).
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
