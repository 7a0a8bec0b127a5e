package com.valsalia.global;

/** A mutable int holder.
 */
public class IntBox {
	/**
	 * Package-private field, read and written directly by code in this package.
	 */
	int value;
}
