/*
 * Holds one catalog entry's name, kind, type, flags and descriptive strings, with the name kept as
 * a String or as raw bytes decoded in the caller's charset on every read.
 */
package com.valsalia.sql.access;

import com.valsalia.global.CharsetCodec;
import com.valsalia.global.ConversionErrors;
import com.valsalia.global.ValueConverter;

import java.sql.SQLException;

class TableMetadata {
	private Object nameValue;
	int kind;
	int type;
	int flags;

	String schema;
	String remarks;
	String catalog;
	int id;

	public String getName(String tableCharset) {
		if (this.nameValue instanceof String)
			return (String) this.nameValue;
		return CharsetCodec.decode((byte[]) this.nameValue, tableCharset);
	}

	public void setName(Object name) throws SQLException {
		// A char[] is stored as a String, and any type other than String, byte[] or char[] throws.
		if (name instanceof String || name instanceof byte[])
			this.nameValue = name;
		else if (name instanceof char[]) {
			this.nameValue = ValueConverter.charsToString((char[]) name);
		} else
			throw ConversionErrors.create("Inner error: unexpected catalog name object type " + ValueConverter.toStr(name, null), 0x22000);
	}

	byte[] rawName;
	TableDefinition columns;
	boolean deleted;

	protected String getTypeName() {
		// A type 1 entry with either bit of 0x80000002 set is a SYSTEM TABLE; any other entry
		// takes its name from AccessPage.objectTypeName.
		if (this.type == 1 && (this.flags & 0x80000002) != 0) {
			return "SYSTEM TABLE";
		}
		return AccessPage.objectTypeName(this.type);
	}

}
