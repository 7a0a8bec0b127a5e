/*
 * Wraps a literal text value as a record with type code 170.
 */
package com.valsalia.sql;

class LiteralToken extends RecordBase {
	String text;

	protected LiteralToken(String text) {
		this.typeCode = 170;
		this.text = text;
	}
}
