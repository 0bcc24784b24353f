// Stand-in for the Google Mobile Ads SDK's AdSize: the ad service is not rebuilt here.
package com.google.android.gms.ads;

public class AdSize {

	/**
	 * Carries no size, unlike the SDK's full-width SMART_BANNER.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
}
