/*
 * An expression node whose type is fixed to code 194 at construction.
 */
package com.valsalia.sql;

class FixedTypeValue extends ExpressionBase {
	protected FixedTypeValue() {
		type = 194;
	}
}
