/*
 * A typed node with type code 164 whose value is always null.
 */
package com.valsalia.sql;

class NullDefaultValue extends TypedNode {

	protected NullDefaultValue() {
		typeCode = 164;
	}
	@Override
	protected Object getValue(){
		return null;
	}
}
