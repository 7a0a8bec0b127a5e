package com.valsalia.sql;

/**
 * A default value whose getValue always returns null.
 */
class NullDefaultValue extends BaseBuffer2 {

	protected NullDefaultValue() {
		kind = 164;
	}
	@Override
	protected Object getValue(){
		return null;
	}
}
