/*
 * Parses the signed purchase JSON once and throws JSONException if it is malformed. optString
 * yields an empty string, not null, when productId or developerPayload is absent.
 */
package com.fendezo.easyenglishspeaking.util;

import org.json.JSONException;
import org.json.JSONObject;

// An in-app purchase, read from the purchase data that the billing service signed
public class Purchase {
	String mSku;
	String mDeveloperPayload;
	
	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
	}
	
	public String getSku() { return mSku; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
}
