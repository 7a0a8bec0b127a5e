package com.valsalia.expression;

import com.valsalia.sql.ParamBuffer;
import com.valsalia.sql.common.ColumnDescriptor;

/**
 * A parameter marker (?) of a statement (missing from the first commit, written from
 * HxttParameterMetaData, BaseConnection and CreateDatabaseCommand): its position among the
 * statement's parameters (0 the first), the column it stands for where it has one, and its value,
 * read from the parameter row being run of the rows it is bound to.
 */
public class Parameter implements Expression {
	protected int index;
	protected ColumnDescriptor column;
	private transient ParamBuffer rows;

	public Parameter(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public ColumnDescriptor getColumn() {
		return column;
	}

	/** The parameter rows its value is read from, as a statement runs. */
	public void bind(ParamBuffer rows) {
		this.rows = rows;
	}

	/** The value set for it in the row being run; null before it is bound. */
	public Object getValue(int flags, String charset) {
		if (rows == null || rows.extra == null)
			return null;
		return rows.extra[rows.currentRow][index];
	}

	public StringBuffer appendValue(StringBuffer buffer) {
		return buffer.append('?');
	}
}
