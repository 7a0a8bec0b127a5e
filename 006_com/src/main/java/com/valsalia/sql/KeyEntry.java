package com.valsalia.sql;

/**
 * Numeric entry as counted key.
 */
public class KeyEntry extends Countable {

	/** The type code. */
	public int typeCode;
	
	/** The left value. */
	public final BinaryContent left;
	
	/** The right value. */
	public BinaryContent right;

	/**
	 * The count reported is the type code.
	 */
	public int count() {
		return typeCode;
	} // count

	/**
	 * Instantiates a new key entry.
	 *
	 * @param sign the type code
	 * @param left the left value
	 * @param right the right value
	 */
	public KeyEntry(int sign, 
			BinaryContent left, BinaryContent right) {
		typeCode = sign;
		this.left = left;
		this.right = right;
	}

	/**
	 * Equality looks only at typeCode. left and right are ignored.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof KeyEntry) {
			KeyEntry entry = ((KeyEntry) obj);

			return typeCode == entry.typeCode;
		} else
			return false;
	}


} // class KeyEntry
