package com.valsalia.expression;

import com.valsalia.global.DottedName;

/**
 * A column named in a statement by its dotted path, with the alias it is selected under (missing
 * from the first commit, written from its callers): PivotStatement copies the source query's
 * references and names the pivot columns with new ones; InformationParserResultSet looks for the
 * SQL_COMMAND column among a condition's operands. SqlParseActions builds one from a dotted name,
 * and wraps a table value in one under its alias, keeping the value as its original and, for null,
 * no display value.
 */
public class ColumnReference {
	private final DottedName path;
	private String alias;
	private Object original;
	private Object display;
	/** The column the statement engine's compiler binds the reference to; none until then. */
	private Object column;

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

	public void setOriginal(Object original) {
		this.original = original;
	}

	public void setDisplay(Object display) {
		this.display = display;
	}

	public Object getColumn() {
		return column;
	}
}
