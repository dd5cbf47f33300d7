/*
 * Stand-in for the maker's in-app billing code (not served): a bought item.
 */
package com.melnetix.inappbilling;

public class Purchase {

	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
