/*
 * Stand-in for the maker's in-app billing code (not served): the result of a billing call.
 */
package com.melnetix.inappbilling;

public class IabResult {

	public static final int RESULT_OK = 0;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
