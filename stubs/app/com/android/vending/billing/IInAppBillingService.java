// Stand-in for Play's in-app billing interface (generated from AIDL in the real library): only the calls IabHelper makes,
// for a service bound in the same process (no cross-process proxy).
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {
		static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() { attachInterface(this, DESCRIPTOR); }

		public static IInAppBillingService asInterface(IBinder obj) {
			// A binder from another process makes this return null, where the generated Stub would
			// return a proxy.
			return obj == null ? null : (IInAppBillingService) obj.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() { return this; }
	}
}
