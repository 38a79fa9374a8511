/* Stand-in for the Google Play billing sample's com.android.vending.billing.util.Inventory (outside code): the owned, unconsumed purchases. */
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private Map<String, Purchase> mPurchases;

	Inventory(Map<String, Purchase> owned) {
		// This stub holds only purchases, with no sku details, unlike the sample's Inventory.
		mPurchases = new HashMap<String, Purchase>(owned);
	}

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
