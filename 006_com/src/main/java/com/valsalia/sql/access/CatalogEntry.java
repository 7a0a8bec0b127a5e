package com.valsalia.sql.access;

import com.dorlafen.global.TextCodec;

/**
 * One row of the database's system object table (MSysObjects): a table, view, linked table or
 * other object, as AccessDatabase reads it and the tables and metadata look it up.
 */
public class CatalogEntry {
	public int objectType;
	public int objectId;
	public int flags;
	public String databasePath;
	public String connectString;
	public String foreignName;
	/** The table definition page: the low 24 bits of the object id. */
	public int pageNumber;
	public byte[] properties;
	/** Set when the catalog is reloaded; a table holding this entry looks its object up again. */
	public boolean dirty;
	public TableDefPage cachedTable;
	private Object name;

	public void setName(Object name) {
		this.name = name;
	}

	public String getName(String charset) {
		if (name == null || name instanceof String)
			return (String) name;
		if (name instanceof char[])
			return new String((char[]) name);
		return TextCodec.decode((byte[]) name, charset);
	}

	/**
	 * The JDBC table type: a hidden or system table is a SYSTEM TABLE, other objects are named
	 * by their object type.
	 */
	public String getType() {
		if (objectType == 1 && (flags & 0x80000002) != 0)
			return "SYSTEM TABLE";
		return AccessBase.getObjectTypeName(objectType);
	}
}
