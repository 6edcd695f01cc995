// Part of the billing stand-in (see IabHelper): a purchase; the stand-in never makes one.
package com.dalvatia.buddycatcher.util;

public class Purchase {
}
