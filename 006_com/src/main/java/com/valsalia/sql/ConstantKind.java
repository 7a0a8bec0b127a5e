/*
 * Formatter variant whose category is fixed at 1.
 */
package com.valsalia.sql;

public class ConstantKind extends TypedValueFormatter {
	public int getCategory() {
		return 1;
	}
}
