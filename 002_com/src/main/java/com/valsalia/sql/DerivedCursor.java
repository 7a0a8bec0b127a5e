/*
 * Result value taking a parent's name and label, and its alias only where that alias differs from
 * the name.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDef;

class DerivedCursor extends ResultValue {
	protected ResultValue parent;

	DerivedCursor(JoinedTable view, ColumnDef table, int index,
			ResultValue parent) {
		super(view, table, index, parent.getName(), parent, parent.getLabel());
		this.parent = parent;
		if (!parent.getAlias().equals(parent.getName()))
			setAlias(parent.getAlias());
	}
}
