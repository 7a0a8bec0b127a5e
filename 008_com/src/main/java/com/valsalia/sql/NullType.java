package com.valsalia.sql;

/**
 * Buffer type with type code 151 whose value is always {@code null}.
 */
class NullType extends TypedNode {

	/**
	 * Constructs a NullType with type code 151.
	 */
	protected NullType() {
		// The type code is fixed at 151, and createValue always yields null.
		this.typeCode = 151;
	}

	/**
	 * Returns {@code null}.
	 *
	 * @return {@code null}
	 */
	@Override
	protected Object getValue() {
		return null;
	}
}
