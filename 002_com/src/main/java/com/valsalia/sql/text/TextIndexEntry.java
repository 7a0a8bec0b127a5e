package com.valsalia.sql.text;

import com.valsalia.sql.ColumnDef2;
import com.valsalia.sql.ResultValue;
import com.valsalia.sql.FilterSource;

/**
 * A column whose position can be resolved through a registry.
 */
class TextIndexEntry extends ColumnDef2 {
	transient DbColumn context;
	transient IntResolver registry;
	/**
	 * context keeps the source column; its scale is the value handed to the registry in
	 * getPosition.
	 */
	protected TextIndexEntry(IntResolver exprRegistry, FilterSource table, int position,
							 com.valsalia.sql.common.ColumnDef allCols, DbColumn field2, String alias
							) {
		super(table, position, allCols, field2.scale, field2.columnName, field2, alias);
		this.context = field2;
		this.registry = exprRegistry;
	}

	private TextIndexEntry() {
		;
	}

	/**
	 * This is a shallow copy: the clone shares context and registry with this entry.
	 */
	public Object clone() {
		TextIndexEntry empty = new TextIndexEntry();
		empty.copyFrom(this);
		return empty;
	}

	/**
	 * d must be a TextIndexEntry; any other ResultValue fails the cast after super.copyFrom has
	 * already run.
	 */
	public void copyFrom(ResultValue d) {
		super.copyFrom(d);
		TextIndexEntry alt = (TextIndexEntry)d;
		this.context = alt.context;
		this.registry = alt.registry;
	}

	/**
	 * The display size is the longest value the registry measures in the column's file, when a
	 * registry is set (the column's place in the record stays its position).
	 */
	public int getDisplaySize() {
		if (registry != null) {
			return registry.resolve(context.scale);
		}
		return super.getDisplaySize();
	}
}
