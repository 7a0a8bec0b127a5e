/*
 * Holds two expression lists together as one value.
 */
package com.valsalia.xml;

public class ListPair {
	com.dorlafen.global.ExprList first;
	com.dorlafen.global.ExprList second;

	public ListPair(com.dorlafen.global.ExprList first, com.dorlafen.global.ExprList second) {
		this.first = first;
		this.second = second;
	}
}
