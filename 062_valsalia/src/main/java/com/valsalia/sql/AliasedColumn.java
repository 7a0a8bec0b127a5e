/*
 * Wraps an existing result column under a new table source and name, keeping its type and copying
 * its label only when that label differs from its name.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ObjectName;

class AliasedColumn extends ResultColumn {
	protected ResultColumn source;

	AliasedColumn(TableSource f, ObjectName rn, int key, ResultColumn rc) {
		super(f, rn, key, rc.getName(), rc, rc.getTypeInfo());
		this.source = rc;
		if (!rc.getLabel().equals(rc.getName()))
			setLabel(rc.getLabel());
	}
}
