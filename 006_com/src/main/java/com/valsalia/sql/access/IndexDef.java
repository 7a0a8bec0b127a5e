package com.valsalia.sql.access;

import com.dorlafen.global.TextCodec;

/**
 * One index of an Access table as its table definition page holds it (TableDefPage reads and
 * writes it): root page and entry count, key columns with their order and sizes, its page usage
 * map, flags, its relationship to a linked table, and its name.
 */
class IndexDef {
	final TableDefPage table;
	int pageOffset;
	int rootPage;
	int entryCount;
	int[] columnNumbers;
	boolean[] descending;
	int[] columnSizes;
	int totalSize;
	/** 1 an index, 2 a unique index, 4 the primary key. */
	int indexType;
	PageMap pageMap;
	int rootRef;
	byte indexFlags;
	byte flagByte;
	int distribution;
	int linkedTable;
	short relationshipFlags;
	byte cascadeFlags;
	/** Set when a key column is kept descending, as the page's column flag leaves it. */
	boolean hasNullColumns;
	/** The name: a String, or its bytes in a small-page file. */
	private Object name;

	IndexDef(TableDefPage table) {
		this.table = table;
	}

	void setData(Object name) {
		this.name = name;
	}

	String buildName(String charset) {
		if (name == null || name instanceof String)
			return (String) name;
		return TextCodec.decode((byte[]) name, charset);
	}
}
