package com.valsalia.sql;

/**
 * Wraps a single object value.
 */
class ObjectValue extends AbstractColumns {

	protected Object value;

	/**
	 * Every instance gets kind 76. The value may be null.
	 */
	protected ObjectValue (Object value) {
		this.kind = 76;
		this.value = value;
	}
}
