/*
 * Named item that keeps an owner term and copies its part terms from a list into an array; a null
 * list means zero parts.
 */
package com.valsalia.sql;

class ArrayPart extends NamedItem {
	com.valsalia.expression.Term owner;

	com.valsalia.expression.Term[] parts;

	protected ArrayPart(com.valsalia.expression.Term owner, String name, com.dorlafen.global.ObjectArrayList parts_) {
		super(156, name);
		this.owner = owner;
		if (parts_ != null) {
			parts = new com.valsalia.expression.Term[parts_.size()];
			parts_.fillArray(parts);
		}
	}

	protected int getPartCount() {
		return parts == null ? 0 : parts.length;
	}

}
