package com.valsalia.sql;

import com.dorlafen.global.CharsetUtil;
import com.dorlafen.global.ObjectHashMap;

/**
 * A column of a table file: its name as the file stores it (bytes in the file's charset), its
 * java.sql.Types type, width and scale. Drivers extend it with what their file format adds.
 */
public class FieldInfo {
	private byte[] name;
	private int sqlType;
	private int length;
	private int scale;

	public int getSqlType() {
		return sqlType;
	}

	public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}

	public int getLength() {
		return length;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setName(byte[] name) {
		this.name = name;
	}

	/**
	 * Puts this column into the map of a table's columns under its name, decoded in the charset.
	 */
	public void register(ObjectHashMap map, String charset) {
		map.put(CharsetUtil.decode(name, charset), this);
	}

	/**
	 * Whether an index file covers this column.
	 */
	protected boolean hasIndex() {
		return false;
	}

	/**
	 * Takes the name, type, width and scale of the other column.
	 */
	public void copyFrom(FieldInfo other) {
		name = other.name;
		sqlType = other.sqlType;
		length = other.length;
		scale = other.scale;
	}

	/**
	 * The column's width in characters.
	 */
	public int getDisplaySize() {
		return length;
	}

	/**
	 * Takes the type, width and scale of a column definition.
	 */
	public void applyColumn(ColumnDef col) {
		sqlType = col.getSqlType();
		length = col.getLength();
		scale = col.getScale();
	}
}
