package com.valsalia.expression;

import com.valsalia.global.DottedName;

/**
 * A column named in a statement by its dotted path, with the alias it is selected under (missing
 * from the first commit, written from its callers): PivotStatement copies the source query's
 * references and names the pivot columns with new ones; InformationParserResultSet looks for the
 * SQL_COMMAND column among a condition's operands.
 */
public class ColumnReference {
	private final DottedName path;
	private String alias;

	public ColumnReference(DottedName path) {
		this.path = path;
	}

	public ColumnReference(String name) {
		this(new DottedName(name));
	}

	public DottedName getPath() {
		return path;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
