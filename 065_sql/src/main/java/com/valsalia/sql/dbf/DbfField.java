/*
 * Holds one dbf field's bytes and metadata: its offset, size and padding, its type, decimals,
 * flags and null state. asText decodes rawBytes through TextCodec. copyFrom, which the copy
 * constructor uses, first takes the base metadata through setMetaFrom and then copies the type and
 * flag fields.
 */
package com.valsalia.sql.dbf;

import com.valsalia.global.TextCodec;
import com.valsalia.sql.common.Field;

class DbfField extends Field {
	byte[] rawBytes = null;
	byte[] textBytes = null;
	int padding;
	int offset;
	int size;
	byte fieldType;
	boolean nullable;
	int decimals;
	short fieldFlags;
	boolean binary;
	boolean hasIndex;
	boolean nullFlag;

	public String asText() {
		return decode((String) null);
	}

	public String decode(String fallback_charset) {
		return TextCodec.decode(rawBytes, fallback_charset);
	}

	protected DbfField(int size, int offset) {
		this.size = size;
		this.offset = offset;
	}

	protected DbfField(DbfField source) {
		copyFrom(source);
	}

	public void copyFrom(DbfField src) {
		super.setMetaFrom(src);
		// References are assigned, so both fields share the same byte arrays afterwards.
		this.rawBytes = src.rawBytes;
		this.textBytes = src.textBytes;
		this.fieldType = src.fieldType;
		this.nullable = src.nullable;
		this.decimals = src.decimals;
		this.fieldFlags = src.fieldFlags;
		this.binary = src.binary;
		this.hasIndex = src.hasIndex;
		this.nullFlag = src.nullFlag;
	}
}
