// Stand-in for the Google Mobile Ads SDK's InterstitialAd: the ad service is not rebuilt here.
// No ad is ever loaded, so there is never one to show.
package com.google.android.gms.ads;

public class InterstitialAd {

	public boolean isLoaded() {
		return false;
	}

	public void show() {
		throw new IllegalStateException("no interstitial ad is loaded");
	}
}
