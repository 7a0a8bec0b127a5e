package com.valsalia.sql;

import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.NamedTable;

/**
 * A column of a statement's result that reads a table column: the table and result it belongs
 * to, its number, label and the field it reads.
 */
public abstract class ColumnInfo extends ColumnMeta implements Cloneable {
	/** Table of the statement the column reads. */
	protected transient NamedTable table;
	/** Result the column belongs to. */
	protected transient NamedTable result;
	/** Number of the column in its table, from 0. */
	public int index;
	/** What reads the column's value from a record. */
	protected transient Object reader;
	protected String encoding;

	protected ColumnInfo() {
	}

	protected ColumnInfo(NamedTable table, int index, NamedTable result, int size, String label, Object reader,
			String encoding) {
		this.table = table;
		this.index = index;
		this.result = result;
		this.reader = reader;
		this.encoding = encoding;
		setPrecision(size);
		setLabel(label);
	}

	public String getName() {
		return getLabel();
	}

	public void copyColumn(ColumnInfo copy) {
		copyFrom(copy);
		table = copy.table;
		result = copy.result;
		index = copy.index;
		reader = copy.reader;
		encoding = copy.encoding;
	}
}
