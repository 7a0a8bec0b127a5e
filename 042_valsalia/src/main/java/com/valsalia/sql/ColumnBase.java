package com.valsalia.sql;

import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.RecordSetContext;

/**
 * A column bound to the row it reads from: its position, the record set it belongs to, its owner,
 * name, attributes and the expression it was selected by. Written from its callers (AccessColumn
 * extends it and reads its type, length and display size).
 */
public abstract class ColumnBase extends ColumnValue {
	protected SessionContext session;
	protected int ordinal;
	protected RecordSetContext context;
	protected Object owner;
	protected String name;
	protected ColumnInfo info;
	protected String expression;

	protected ColumnBase(SessionContext session, int ordinal, RecordSetContext context, Object owner,
			String name, ColumnInfo info, String expression) {
		this.session = session;
		this.ordinal = ordinal;
		this.context = context;
		this.owner = owner;
		this.name = name;
		this.info = info;
		this.expression = expression;
	}

	/** For copies, which take every field from copyFrom. */
	protected ColumnBase() {
	}

	@Override
	public int getColumnIndex() {
		return ordinal;
	}

	public int getSqlType() {
		return info.getSqlType();
	}

	public int getLength() {
		return info.getLength();
	}

	public int getDisplaySize() {
		return info.getDisplaySize();
	}

	/** Takes every field of col, which must be a ColumnBase; the attributes are shared. */
	public void copyFrom(ColumnValue col) {
		ColumnBase other = (ColumnBase) col;
		session = other.session;
		ordinal = other.ordinal;
		context = other.context;
		owner = other.owner;
		name = other.name;
		info = other.info;
		expression = other.expression;
	}
}
