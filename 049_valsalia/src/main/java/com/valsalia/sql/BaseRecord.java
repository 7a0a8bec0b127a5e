package com.valsalia.sql;

import com.valsalia.global.IntHashTable;
import com.valsalia.sql.common.BaseValue;
import com.valsalia.sql.common.ColumnDef;
import com.valsalia.sql.common.ColumnMeta;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A column of a table or result set: its type description (the BaseValue it copies), the source
 * that gives its values (table), the table it belongs to (meta), its position, name, label and
 * alias, and the text attributes its values are read with (the encoding the tables pass).
 * Written from its subclasses (IndexedRecord, ChildQuery, RowIdColumn) and the tables and
 * result sets that build and read their columns.
 */
public class BaseRecord extends BaseValue {
	protected Database table;
	protected ColumnMeta meta;
	private int index;
	private String name;
	private String label;
	private String alias;
	private String attributes;

	public BaseRecord(Database table, ColumnMeta meta, int index, String name, BaseValue value, String attributes) {
		copyFrom(value);
		this.table = table;
		this.meta = meta;
		this.index = index;
		this.name = name;
		this.attributes = attributes;
	}

	/** A column described by its fields, as ColumnDef takes them; the caller sets its table. */
	protected BaseRecord(ColumnMeta meta, int index, String name, int type, int nullable, int columnSize,
			int precision, int scale, String attributes) {
		this.meta = meta;
		this.index = index;
		this.name = name;
		setSqlType(type);
		setNullable(nullable);
		setDisplaySize(columnSize);
		setPrecision(precision);
		setScale(scale);
		this.attributes = attributes;
	}

	protected BaseRecord() {
	}

	/** The positions of the columns by name, case ignored; the first of equal names wins. */
	public static IntHashTable buildIndex(BaseRecord[] columns) {
		IntHashTable index = new IntHashTable(columns.length * 2 + 1, true);
		for (int i = 0; i < columns.length; i++)
			index.putIfAbsent(columns[i].getName(), i);
		return index;
	}

	/**
	 * The result column definition of a column description: a ColumnDef as it is, a BaseValue by
	 * its label and type fields, any other entry (a name whose values are all null) as a nullable
	 * column of type NULL under that name; attributes are the given ones.
	 */
	public static ColumnDef toColumnDef(Object column, String attributes) {
		if (column instanceof ColumnDef)
			return (ColumnDef) column;
		if (column instanceof BaseValue) {
			BaseValue v = (BaseValue) column;
			return new ColumnDef(null, 0, v.getLabel(), v.getSqlType(), v.getNullable(), v.getDisplaySize(),
					v.getPrecision(), v.getScale(), attributes);
		}
		return new ColumnDef(null, 0, String.valueOf(column), Types.NULL, ResultSetMetaData.columnNullable, 0, 0, 0,
				attributes);
	}

	/**
	 * The column an aggregate's value makes (a pivot's value columns, AggregateResultSet): a
	 * computed column of its type, as ColumnFactory makes one, with the given charset.
	 */
	public static ColumnDef fromAggregate(com.valsalia.expression.AggregateFunction aggregate, String encoding) {
		return ColumnFactory.createColumns(new Object[] { aggregate }, encoding)[0];
	}

	/** The result column definitions of the column descriptions, as toColumnDef makes them. */
	public static ColumnDef[] fromColumns(Object[] columns, String attributes) {
		ColumnDef[] defs = new ColumnDef[columns.length];
		for (int i = 0; i < columns.length; i++)
			defs[i] = toColumnDef(columns[i], attributes);
		return defs;
	}

	/** The column's value at its source's current row, read by the source. */
	public Object getValue(int type, String encoding) throws SQLException {
		return table.getValue(this, type, encoding);
	}

	/** Copies the column, its source and names included. */
	public void copyFrom(BaseRecord record) {
		super.copyFrom(record);
		table = record.table;
		meta = record.meta;
		index = record.index;
		name = record.name;
		label = record.label;
		alias = record.alias;
		attributes = record.attributes;
	}

	public String getName() {
		return name;
	}

	/** The label set for the column, else its name. */
	public String getLabel() {
		return label != null ? label : name;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/** The alias set for the column, else its name. */
	public String getAlias() {
		return alias != null ? alias : name;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getIndex() {
		return index;
	}

	public int getType() {
		return getSqlType();
	}

	/** The table the column belongs to. */
	public ColumnMeta getOwner() {
		return meta;
	}

	public int getColumnSize() {
		return getDisplaySize();
	}

	public String getAttributes() {
		return attributes;
	}

	/** The REMARKS of the column listing: no table file of this release stores a column remark. */
	public String getRemarks() {
		return null;
	}
}
