package com.valsalia.sql;

/**
 * A column as a table or query exposes it: the source its values come from, the table it belongs
 * to, its position, name and type, the column description it was made from (a Column, whose
 * type, size, nullability, remarks and default it answers with), and its label (the name unless
 * set). Written from its callers (AbstractResultTable, AliasedColumn, RowSource, which
 * reads values through it, and the cursors that list it: AbstractTableCursor, PivotQuery).
 */
public class LobTarget {
	protected Object source;
	protected Object table;
	protected int columnIndex;
	protected String columnName;
	protected Object column;
	protected int columnId;
	private String label;

	public LobTarget(Object source, Object table, int columnIndex, String columnName, Object column, int columnId) {
		this.source = source;
		this.table = table;
		this.columnIndex = columnIndex;
		this.columnName = columnName;
		this.column = column;
		this.columnId = columnId;
	}

	public String getColumnName() {
		return columnName;
	}

	/** The column's type, as its maker gave it. */
	public int getColumnId() {
		return columnId;
	}

	/** The column's position in its table or query, from 0. */
	public int getIndex() {
		return columnIndex;
	}

	/** The label set on the column (its alias), or null when none was set. */
	public String getAlias() {
		return label;
	}

	public String getLabel() {
		return label != null ? label : columnName;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/** The description's type, name, size, scale, nullability, remarks and default (getColumns). */
	public int getSqlType() {
		return ((com.valsalia.sql.common.Column) column).getSqlType();
	}

	public String getTypeName() {
		return ((com.valsalia.sql.common.Column) column).getTypeName();
	}

	public int getPrecision() {
		return ((com.valsalia.sql.common.Column) column).getPrecision();
	}

	public int getScale() {
		return ((com.valsalia.sql.common.Column) column).getScale();
	}

	public int getNullability() {
		return ((com.valsalia.sql.common.Column) column).getNullability();
	}

	public String getRemarks() {
		return ((com.valsalia.sql.common.Column) column).getDescription();
	}

	public Object getDefaultValue() {
		return ((com.valsalia.sql.common.Column) column).getDefault();
	}

	/**
	 * The columns' positions by label, the case of names ignored and the first of a label kept
	 * (AbstractResultTable finds its columns by it).
	 */
	public static com.valsalia.global.StringIntHash buildIndex(LobTarget[] columns) {
		com.valsalia.global.StringIntHash index = new com.valsalia.global.StringIntHash(columns.length, true);
		for (int i = 0; i < columns.length; i++)
			if (index.get(columns[i].getLabel()) < 0)
				index.put(columns[i].getLabel(), i);
		return index;
	}

	/**
	 * A new result column description of column, a LobTarget (its name, label and description)
	 * or a Column (copied, a ColumnInfo's flags too), on which a label may be set
	 * (WrappedResultSet's aliases, AbstractResultTable's and PivotQuery's columns, AbstractTable's
	 * table columns).
	 */
	public static com.valsalia.sql.common.ColumnInfo createColumn(Object column, String charset) {
		com.valsalia.sql.common.ColumnInfo info;
		if (column instanceof LobTarget) {
			LobTarget target = (LobTarget) column;
			info = new com.valsalia.sql.common.ColumnInfo(target.table, target.columnIndex, target.columnName,
					target.getSqlType(), target.getNullability(), target.getPrecision(),
					((com.valsalia.sql.common.Column) target.column).getDisplaySize(), target.getScale(), charset);
			info.setLabel(target.getLabel());
		} else {
			com.valsalia.sql.common.Column source = (com.valsalia.sql.common.Column) column;
			info = new com.valsalia.sql.common.ColumnInfo(null, 0, source.getName(), source.getSqlType(),
					source.getNullability(), source.getPrecision(), source.getDisplaySize(), source.getScale(),
					source instanceof com.valsalia.sql.common.ColumnInfo ? ((com.valsalia.sql.common.ColumnInfo) source).getFlags() : 0);
			info.setLabel(source.getLabel());
		}
		return info;
	}
}
