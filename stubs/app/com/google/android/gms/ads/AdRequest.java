// Stand-in for the Google Mobile Ads SDK's ad request: it takes the test devices and keeps nothing, since no ad is ever fetched.
package com.google.android.gms.ads;

public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static final class Builder {
		/**
		 * Drops deviceId, which the SDK records.
		 */
		public Builder addTestDevice(String deviceId) { return this; }
		public AdRequest build() { return new AdRequest(); }
	}
}
