// Stand-in for the Play Store's billing service: billing is supported and nothing is paid here, so a buy request is refused.
// Only a test's own call to markOwned owns an item; its purchase is signed with this stand-in's own key, which no app holds.
package stubs;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class PlayStoreBilling extends IInAppBillingService.Stub {
	static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_ALREADY_OWNED = 7;
	final Map<String, String> owned = new LinkedHashMap<>();
	final KeyPair keys;

	/** Binds a new stand-in for the billing intent, as the Play Store app does on a device. */
	public static PlayStoreBilling bind() throws Exception {
		PlayStoreBilling service = new PlayStoreBilling();
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.android.vending", "InAppBillingService"), service);
		return service;
	}

	PlayStoreBilling() throws Exception {
		keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	/** For a test's own call only: the user owns sku, bought with this developer payload. */
	public void markOwned(String sku, String developerPayload) {
		owned.put(sku, developerPayload);
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Supported only for version 3 and inapp; the Play Store also takes subs and later
		// versions.
		return apiVersion == 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		// Never gives a BUY_INTENT; the Play Store answers OK with one for an unowned item.
		answer.putInt("RESPONSE_CODE", owned.containsKey(sku) ? ITEM_ALREADY_OWNED : USER_CANCELED);
		return answer;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
		try {
			for (Map.Entry<String, String> item : owned.entrySet()) {
				// Lacks orderId, purchaseTime and purchaseToken, which every Play Store purchase
				// record has.
				String json = new JSONObject().put("packageName", packageName).put("productId", item.getKey())
						.put("purchaseState", 0).put("developerPayload", item.getValue()).toString();
				Signature signer = Signature.getInstance("SHA1withRSA");
				signer.initSign(keys.getPrivate());
				signer.update(json.getBytes());
				skus.add(item.getKey());
				data.add(json);
				signatures.add(Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Bundle answer = new Bundle();
		// Ignores type and continuationToken, so never pages.
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}
}
