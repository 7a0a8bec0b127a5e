package com.valsalia.sql.access;

import com.dorlafen.global.TextCodec;
import com.valsalia.sql.ColumnSource;
import com.valsalia.sql.IndexConditionBuilder;

/**
 * One index of an Access table as its table definition page holds it (TableDefPage reads and
 * writes it): root page and entry count, key columns with their order and sizes, its page usage
 * map, flags, its relationship to a linked table, and its name. It is also the index the engine
 * plans a table's conditions over (ColumnSource, AccessTable.getIndexAt): its key is named after
 * the table it is bound to, one key name per key column, as the sibling release keys its index
 * (047 ParameterSet.buildKeyIndex).
 */
class IndexDef implements ColumnSource {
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

	/** The key names of the key columns: the bound table's name in lower case, '.', the column number as a character. */
	private String[] keyNames = new String[0];
	/** The key names joined, the name the engine keeps the index under. */
	private String keyName;

	IndexDef(TableDefPage table) {
		this.table = table;
	}

	/** Names the key after the table that opens it (AccessTable, Relationships.bindTable). */
	void bindTable(String tableName) {
		String prefix = tableName.toLowerCase() + ".";
		keyNames = new String[columnNumbers.length];
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < columnNumbers.length; i++) {
			keyNames[i] = prefix + (char) columnNumbers[i];
			if (i > 0)
				joined.append(',');
			joined.append(keyNames[i]);
		}
		keyName = joined.toString();
	}

	/** A unique or primary-key index (type 2 or 4): a key stands for at most one row. */
	boolean isUnique() {
		return indexType == 2 || indexType == 4;
	}

	public int getCount() {
		return columnNumbers.length;
	}

	/** A key column's slot in a condition is its position in the key. */
	public int getColumn(int i) {
		return i;
	}

	/** The position in the key of the column of that key name, -1 when the key has none. */
	public int findColumn(String name) {
		for (int i = 0; i < keyNames.length; i++)
			if (keyNames[i].equals(name))
				return i;
		return -1;
	}

	public int getColumnByName(String name) {
		return findColumn(name);
	}

	/** The index's number in its table's definition. */
	public int getIndex() {
		for (int i = 0; i < table.relationships.indexes.length; i++)
			if (table.relationships.indexes[i] == this)
				return i;
		return -1;
	}

	public String getName() {
		return keyName;
	}

	public int getType() {
		return indexType;
	}

	public int getPrecision(int i) {
		return i;
	}

	public int getScale(int i) {
		return columnSizes[i];
	}

	/** A condition on the key, with room for the table's columns (IndexConditionBuilder.mergeFrom). */
	public IndexConditionBuilder getCursor() {
		return new IndexConditionBuilder(this, table.columnCount);
	}

	void setData(Object name) {
		this.name = name;
	}

	String buildName(String charset) {
		if (name == null || name instanceof String)
			return (String) name;
		if (name instanceof char[])
			return new String((char[]) name);
		return TextCodec.decode((byte[]) name, charset);
	}
}
