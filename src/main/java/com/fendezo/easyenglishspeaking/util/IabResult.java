/*
 * Holds a response code and a message. Success means exactly code 0, so helper codes such as -1001
 * and every nonzero service code count as failure.
 */
package com.fendezo.easyenglishspeaking.util;

// The outcome of an in-app billing call: the service's response code and a message
public class IabResult {
	int mResponse;
	String mMessage;
	
	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message + " (response: " + response + ")";
	}
	
	public int getResponse() { return mResponse; }
	public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
	public boolean isFailure() { return !isSuccess(); }
	public String toString() { return "IabResult: " + mMessage; }
}
