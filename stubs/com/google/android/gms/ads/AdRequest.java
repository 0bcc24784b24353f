// Stand-in for the Google Mobile Ads SDK's AdRequest: the ad service is not rebuilt here.
// A request carries nothing and loads nothing.
package com.google.android.gms.ads;

public class AdRequest {

	AdRequest() {
	}

	public static class Builder {

		public AdRequest build() {
			// An empty request, while the SDK's carries keywords and extras.
			return new AdRequest();
		}
	}
}
