// Stand-in for the Google Mobile Ads SDK's banner view (not served by the registries here): a plain, empty view that loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) { super(context); }
	public void setAdSize(AdSize size) {}
	public void setAdUnitId(String adUnitId) {}
	/**
	 * Empty; the SDK's loadAd requests an ad.
	 */
	public void loadAd(AdRequest request) {}

	// No ad is loaded, so the view has no size
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { setMeasuredDimension(0, 0); }
}
