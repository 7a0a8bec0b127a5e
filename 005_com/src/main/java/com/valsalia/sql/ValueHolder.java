/*
 * A qualified name that also carries one value, set at construction.
 */
package com.valsalia.sql;

public class ValueHolder extends com.dorlafen.global.QualifiedName {
	private Object value;

	public ValueHolder(Object value) {
		super();
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
