/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalvatia.buddycatcher;

public class DrawerMenuClass {
	
}
