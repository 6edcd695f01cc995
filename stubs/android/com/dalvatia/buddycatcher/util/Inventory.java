// Part of the billing stand-in (see IabHelper): an inventory that holds no purchase.
package com.dalvatia.buddycatcher.util;

public class Inventory {
	public Purchase getPurchase(String sku) {
		return null;
	}
}
