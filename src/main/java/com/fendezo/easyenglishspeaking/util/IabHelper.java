/*
 * Talks to Play's billing service about one-time items. startSetup binds the service, and mService
 * is set only in the connection callback. The other calls use mService without a null check, so a
 * call made before setup is reported as IABHELPER_REMOTE_EXCEPTION. A purchase takes two calls:
 * launchPurchaseFlow stores the request code and listener, and the activity then passes its result
 * to handleActivityResult, which checks the signature and clears the listener.
 */
package com.fendezo.easyenglishspeaking.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

// Speaks in-app billing (version 3) with Play's billing service for the app
public class IabHelper {
	
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	/**
	 * Negative codes come from this helper, not from the service.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	
	Context mContext;
	String mSignatureBase64;
	boolean mDebugLog = false;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Tied to the main looper, so the listener of queryInventoryAsync runs on the UI thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	
	// The purchase flow waiting for its activity result
	int mRequestCode;
	/**
	 * Non-null only while a started flow awaits its result.
	 */
	OnIabPurchaseFinishedListener mPurchaseListener;
	
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}
	
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}
	
	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}
	
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}
	
	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}
	
	// Binds the billing service and checks that it supports in-app items
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
			
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (mService != null) response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch (Exception e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				logDebug("Billing setup response: " + response);
				listener.onIabSetupFinished(new IabResult(response, "Billing setup"));
			}
		};
		
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Since Android 5 an implicit intent cannot bind a service, so the package is named.
		serviceIntent.setPackage("com.android.vending");
		// If the bind fails at once, the listener hears before startSetup returns, and nothing is
		// left to unbind.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
		}
	}
	
	// Unbinds the billing service
	public void dispose() {
		// Only a connection whose bind succeeded is unbound, so a repeated call does no more than
		// clear the fields.
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}
	
	// Asks the service to buy sku; the answer comes through handleActivityResult
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored before the flow starts so handleActivityResult can match the request code
			// that answers.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (Exception e) {
			// Any exception ends here, including the NullPointerException from an unset mService.
			// No flow starts.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to send purchase intent: " + e), null);
		}
	}
	
	// Finishes a purchase flow with the activity result the billing service sent
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false leaves the result to the caller. Because the listener is cleared below,
		// a second delivery of the same code also returns false.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		
		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : getResponseCode(data.getExtras());
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			// Example: when the user backs out, resultCode is RESULT_CANCELED and USER_CANCELED is
			// reported whatever the bundle says. With RESULT_OK and response 6, the 6 is reported.
			listener.onIabPurchaseFinished(new IabResult(resultCode == Activity.RESULT_OK ? response : BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not completed"), null);
			return true;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		try {
			// A bad signature, missing data or unparsable JSON all fall through to the
			// verification failure below.
			if (verifyPurchase(purchaseData, signature)) {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
				return true;
			}
		}
		catch (Exception e) {
			logDebug("Failed to parse purchase data: " + e);
		}
		listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
		return true;
	}
	
	// Reads the owned items in the background; the listener runs on the main thread
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful");
				try {
					String continueToken = null;
					// Owned items come in pages. Each non-null continuation token asks for the
					// next page, and the loop stops at the first page without one.
					do {
						Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
						int response = getResponseCode(ownedItems);
						if (response != BILLING_RESPONSE_RESULT_OK) {
							result = new IabResult(response, "Error refreshing inventory");
							// Purchases from earlier pages stay in inv and reach the listener
							// along with the error.
							break;
						}
						ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// Signature i belongs to purchase i. A missing list throws, and the whole
						// query then reports IABHELPER_REMOTE_EXCEPTION.
						for (int i = 0; i < purchaseDataList.size(); i++) {
							if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) inv.addPurchase(new Purchase(purchaseDataList.get(i)));
							else logDebug("Purchase signature verification FAILED: " + purchaseDataList.get(i));
						}
						continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
					} while (continueToken != null);
				}
				catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
				}
				final IabResult finalResult = result;
				// The listener sees inv and the result only after this thread has finished filling
				// them.
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inv);
					}
				});
			}
		}).start();
	}
	
	// True only when the purchase data was signed with the app's public key
	boolean verifyPurchase(String signedData, String signature) {
		try {
			// The key is decoded on every call. Any failure, such as a null signature or bad
			// Base64, is caught below and gives false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e) {
			logDebug("Signature verification failed: " + e);
			return false;
		}
	}
	
	/**
	 * A missing RESPONSE_CODE counts as OK. The value may arrive as Integer or Long, and casting
	 * to Number accepts both. A null bundle throws.
	 */
	static int getResponseCode(Bundle b) {
		Object o = b.get("RESPONSE_CODE");
		return o == null ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
	}
	
	void logDebug(String msg) {
		if (mDebugLog) Log.d("IabHelper", msg);
	}
}
