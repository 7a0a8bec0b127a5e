/*
 * Holds a Paradox column's raw bytes and its layout: position, length, kind, flags, field id,
 * nullability and descending order, on top of BaseColumn. getText decodes the bytes through
 * TextCodec with the given encoding, and getDisplayText passes null.
 */
package com.valsalia.sql.paradox;

import com.valsalia.global.TextCodec;
import com.valsalia.sql.common.BaseColumn;

class ParadoxColumn extends BaseColumn {
	byte data[];
	int position;
	int length;
	byte kind;
	boolean nullable;
	int flags;
	int fieldId;
	/** A key column of a descending index (its entries sort from the greatest key). */
	boolean descending;

	boolean isDescending() {
		return descending;
	}

	public String getDisplayText() {
		return getText(null);
	}

	public String getText(String encoding) {
		return TextCodec.decode(data, encoding);
	}

	protected ParadoxColumn(int length, int offset) {
		data = null;
		this.length = length;
		position = offset;
	}

	protected ParadoxColumn(ParadoxColumn src) {
		data = null;
		copyFrom(src);
	}

	public void copyFrom(ParadoxColumn other) {
		super.assign(other);
		// The data array is shared rather than copied, so both columns see later changes to its
		// contents.
		data = other.data;
		position = other.position;
		length = other.length;
		kind = other.kind;
		nullable = other.nullable;
		flags = other.flags;
		fieldId = other.fieldId;
		descending = other.descending;
	}
}
