package com.valsalia.sql;

import com.dorlafen.sql.Column;

/**
 * A field of a table's data file (LobStore) shown as a column of the table: AbstractTable.fillColumnMetadata
 * lists each field of the data file's record table as a virtual column at place -1, -2 and so on, with the
 * field's id, its name and the type, precision, scale and byte length its definition gives; readDataValue and
 * writeDataValueTo read and write the field by its name and id.
 */
public class ColumnRef extends Column {

	/** Whether the column stands for a data file field rather than a column of the table's rows. */
	private boolean virtual;

	/** The field's id in the data file's record table. */
	private int id;

	/** 1 where the field's definition declares its type. */
	private int kind;

	/** The bytes a value of the column takes. */
	private int length;

	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/** The column's place among the table's columns. */
	public void setPosition(int position) {
		setColumnIndex(position);
	}

	/** The field's name, a String or the bytes the data file holds. */
	public void setName(Object name) {
		setValue(name);
	}

	public String getName() {
		return asString();
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public int getSqlType() {
		return size();
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
