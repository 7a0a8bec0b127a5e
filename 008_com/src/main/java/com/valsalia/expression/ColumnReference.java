package com.valsalia.expression;

import com.dorlafen.global.CompoundName;

/**
 * A column of a statement's tables as the statement names it, and the column it stands for once
 * bound.
 */
public class ColumnReference {

	protected CompoundName name;

	protected Object column;

	public ColumnReference(CompoundName name) {
		this.name = name;
	}

	/** The name the statement gives the column. */
	public CompoundName getName() {
		return name;
	}

	public Object getColumn() {
		return column;
	}
}
