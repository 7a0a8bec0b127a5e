package com.valsalia.expr;

import java.sql.SQLException;

/**
 * The operand of an index condition evaluated for a lookup (in no file), written from
 * TableBase.openRowCache, which builds one from the condition's kind and operand and reads its
 * value through sql.ColumnRef.eval: the value for the row, a list's values or a range's bounds.
 */
public class Predicate {
	public final int kind;
	public final Object value;

	private Predicate(int kind, Object value) {
		this.kind = kind;
		this.value = value;
	}

	public static Predicate build(int kind, Object argument, int row, String encoding) throws SQLException {
		return new Predicate(kind, ParamUtil.convert(argument, row, encoding));
	}
}
