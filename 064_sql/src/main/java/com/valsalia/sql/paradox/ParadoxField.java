package com.valsalia.sql.paradox;

import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.util.StringCodec;

/**
 * A field of a Paradox table or index file: its Paradox type code, its place in the record and
 * its name as stored in the header. The SQL type, size (precision) and scale come from the type
 * code (ParadoxColumn.setColumnType) or from a column definition (ParadoxColumn.mapSqlColumn).
 */
final class ParadoxField extends ColumnMeta {
	/** Name bytes as stored in the file header. */
	byte[] name;
	/** Position among the fields of its file, from 0. */
	int index;
	/** Offset of the field in a record. */
	int offset;
	/** Number of the data field (from 1) that an index field holds. */
	int fieldNumber;
	/** Paradox field type code (ParadoxColumn.TYPE_...). */
	byte type;
	/** Memo, BLOB, OLE and graphic fields keep their data in the .MB file. */
	boolean blob;
	/** Where the descriptor came from; the header offset given to setColumnType. */
	int length2;
	private boolean unique;

	ParadoxField(int index, int offset) {
		this.index = index;
		this.offset = offset;
	}

	ParadoxField(ParadoxField field) {
		copyFrom(field);
	}

	/** Copies the type, size and name of field, and its place. */
	void copyFrom(ParadoxField field) {
		super.copyFrom(field);
		name = field.name;
		index = field.index;
		offset = field.offset;
		fieldNumber = field.fieldNumber;
		type = field.type;
		blob = field.blob;
		length2 = field.length2;
		unique = field.unique;
	}

	/** Bytes the field takes in a record. */
	int getSize() {
		return getPrecision();
	}

	/** The size as the header stores it: the scale of a BCD field, else its size. */
	int getDefinedSize() {
		return type == ParadoxColumn.TYPE_BCD ? getScale() : getSize();
	}

	boolean isAutoIncrement() {
		return type == ParadoxColumn.TYPE_AUTOINC;
	}

	boolean isDescending() {
		return false;
	}

	void setUnique(boolean unique) {
		this.unique = unique;
	}

	boolean isUnique() {
		return unique;
	}

	public String getName() {
		return getName(null);
	}

	String getName(String charset) {
		return name == null ? null : StringCodec.decode(name, charset);
	}

	String getDisplayName() {
		return getName();
	}
}
