/*
 * Column defined from a base column, taking its name, definition and catalog, but renamed to the
 * base's string form whenever that differs from the base name.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.QualifiedName;

/**
 * Expression that takes its definition from a base expression.
 */
class ResultSetView extends SourceColumn {
	protected SourceColumn base;

	ResultSetView(JoinTable ds_, QualifiedName qn, int index, SourceColumn base) throws SQLException {
		super(ds_, qn, index, base.getName(), base, base.getCatalogName());
		this.base = base;
		if (!base.asString().equals(base.getName())) {
			setName(base.asString());
		}
	}
}
