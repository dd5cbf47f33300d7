/*
 * Stand-in for the maker's in-app billing code (not served): the items the user owns. The unpaid
 * store behind this stand-in sells nothing, so it holds no purchase.
 */
package com.melnetix.inappbilling;

public class Inventory {

	public Purchase getPurchase(String sku) {
		return null;
	}
}
