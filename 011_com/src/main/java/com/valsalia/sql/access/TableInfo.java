/*
 * Catalog entry for one database object: its name, kept raw as text or bytes, its object type and
 * flags, linked file path, charset, record count and the table page it belongs to.
 */
package com.valsalia.sql.access;

import com.dorlafen.global.ValueConverter;
import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.ValueConverter;

import java.sql.SQLException;

class TableInfo {

	private Object rawName;


	int type;

	int objectType;

	int flags;

	String filePath;

	String tableName;

	String charset;

	int recordCount;

	byte[] extraData;

	TablePage database;

	boolean hidden;

	/** Set when the table's definition was rewritten, so it is read again. */
	boolean changed;

	/**
	 * A stored String is returned as is; bytes are decoded with the given encoding on every call.
	 */
	public String decodeName(String enc) {
		if (rawName instanceof String) {
			return ((String) rawName);
		} else {
			return ValueConverter.decodeBytes((byte[]) rawName, enc);
		}
	}

	/**
	 * A char array is turned into a String once; any other type, null included, throws.
	 */
	public void setName(Object name) throws SQLException {
		if (name instanceof String || name instanceof byte[]) {
			rawName = name;
		} else if (name instanceof char[]) {
			rawName = ValueConverter.fromChars((char[]) name);
		} else {
			throw ErrorUtil.create("Inner error: unexpected catalog name object type "
					+ ValueConverter.toStringValue(name, null),
					139264);
		}
	}

	protected String getTypeName() {
		// tables carrying a system flag are reported as system tables
		if (objectType == 1
				&& (flags & 0x80000002) != 0) {
			return "SYSTEM TABLE";
		} else {
			return AccessPage.objectTypeName(objectType);
		}
	}
	
}
