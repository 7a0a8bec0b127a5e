/*
 * Holds one index column's metadata on top of ColumnInfo: raw bytes, flags and key-order flags.
 * The description is decoded from rawValue by TextDecoder. getEncodedLength adds a byte for types
 * 2 and 3.
 */
package com.valsalia.sql.dbf;

import com.valsalia.global.TextDecoder;

class IndexDefinition extends com.valsalia.sql.common.ColumnInfo {

	byte[] rawValue = null;

	byte[] extraBytes = null;

	int precision;

	int size;

	int fieldType;

	byte flags;

	boolean nullable;

	int decimals;

	short columnIndex;

	boolean unique;

	boolean ascending;

	boolean primary;

	@Override
	public String getDescription() {
		return formatText(null);
	}

	@Override
	public String formatText(String name) {
		return TextDecoder.decode(rawValue, name);
	}

	protected IndexDefinition(int fieldType, int size) {
		this.fieldType = fieldType;
		this.size = size;
	}

	protected IndexDefinition(IndexDefinition oldColumn) {
		// fieldType, size and precision get no assignment of their own in copyFrom.
		copyFrom(oldColumn);
	}

	public void copyFrom(IndexDefinition oldColumn) {
		super.assign(oldColumn);

		// Arrays are assigned by reference, so both instances share rawValue and extraBytes.
		rawValue = oldColumn.rawValue;
		extraBytes = oldColumn.extraBytes;
		flags = oldColumn.flags;
		nullable = oldColumn.nullable;
		decimals = oldColumn.decimals;
		columnIndex = oldColumn.columnIndex;

		unique = oldColumn.unique;
		ascending = oldColumn.ascending;
		primary = oldColumn.primary;
	}

	@Override
	public int getEncodedLength() {
		switch (getType()) {
		case 2:
		case 3:
			// For types 2 and 3 a size of 10 encodes as 11 bytes.
			return getSize() + 1;
		default:
			return getSize();
		}
	}
}
