package com.valsalia.expr;

import com.valsalia.global.ObjectArrayUtil;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * A function call of the expression tree (in no file), written from the parser's actions, which
 * make one for a row of values (kind -2), a named call with its arguments, and the special forms
 * the grammar reads: SUBSTRING's text, start and count, TRIM's text, characters and side, a
 * search of a text in another from a place up to a limit, a call with two operands or three, and
 * a call with one operand. Its value: a row gives its items' values; TRIM, SUBSTRING and the
 * search are computed here; every other function is in the function library, which is in no file
 * of this release.
 */
public class FunctionExpr implements Operand {
	private final int kind;
	private final String name;
	private final Object[] args;

	public FunctionExpr(int kind, Object[] args) {
		this(kind, null, args);
	}

	private FunctionExpr(int kind, String name, Object[] args) {
		this.kind = kind;
		this.name = name;
		this.args = args;
	}

	public static FunctionExpr create(String name, Object[] args) {
		return new FunctionExpr(0, name, args);
	}

	public static FunctionExpr create(String name, Object operand) {
		return new FunctionExpr(0, name, new Object[] { operand });
	}

	public static FunctionExpr create(String name, Object left, Object right) {
		return new FunctionExpr(0, name, new Object[] { left, right });
	}

	public static FunctionExpr create(String name, Object expression, Object second, Object third) {
		return new FunctionExpr(0, name, new Object[] { expression, second, third });
	}

	/** SUBSTRING(text FROM start FOR count): the call named by the first part. */
	public static FunctionExpr create(String text, Object start, Object count, String hint) {
		return new FunctionExpr(1, "SUBSTRING", new Object[] { text, start, count, hint });
	}

	/** TRIM([side] [characters] FROM text). */
	public static FunctionExpr create(Object text, String characters, String side) {
		return new FunctionExpr(2, "TRIM", new Object[] { text, characters, side });
	}

	/** The place of target in text, searched from start (1 first), up to limit places (0 none). */
	public static FunctionExpr create(Object text, String target, int start, int limit) {
		return new FunctionExpr(3, "LOCATE", new Object[] { text, target, Integer.valueOf(start), Integer.valueOf(limit) });
	}

	public Object evaluate(int row, String encoding) throws SQLException {
		Object[] values = ParamUtil.evaluateAll(args == null ? new Object[0] : args, row, encoding);
		switch (kind) {
		case -2:
			return values;
		case 1: {
			if (values[0] == null || values[1] == null)
				return null;
			String s = ObjectArrayUtil.toStringValue(values[0], encoding);
			int from = Math.max(ObjectArrayUtil.toInt(values[1], encoding) - 1, 0);
			int to = values[2] == null ? s.length() : Math.min(s.length(), from + ObjectArrayUtil.toInt(values[2], encoding));
			return from >= to ? "" : s.substring(from, to);
		}
		case 2: {
			if (values[0] == null)
				return null;
			String s = ObjectArrayUtil.toStringValue(values[0], encoding);
			String chars = (String) values[1];
			String side = (String) values[2];
			int b = 0, e = s.length();
			if (!"TRAILING".equalsIgnoreCase(side))
				while (b < e && chars.indexOf(s.charAt(b)) >= 0)
					b++;
			if (!"LEADING".equalsIgnoreCase(side))
				while (e > b && chars.indexOf(s.charAt(e - 1)) >= 0)
					e--;
			return s.substring(b, e);
		}
		case 3: {
			if (values[0] == null || values[1] == null)
				return null;
			String s = ObjectArrayUtil.toStringValue(values[0], encoding);
			int start = Math.max(((Integer) values[2]).intValue() - 1, 0);
			int limit = ((Integer) values[3]).intValue();
			int at = s.indexOf((String) values[1], start);
			return Integer.valueOf(at < 0 || (limit > 0 && at >= start + limit) ? 0 : at + 1);
		}
		default:
			throw SQLState.SQLException("Not supported: function " + name
					+ "; the function library is not in this release", 0x42000);
		}
	}

	public int compare(int row) throws SQLException {
		return kind == 3 ? 4 : 0;
	}

	public StringBuffer appendTo(StringBuffer buffer) {
		if (name != null)
			buffer.append(name);
		buffer.append('(');
		return ParamUtil.appendTyped(buffer, args == null ? new Object[0] : args, 0, args == null ? 0 : args.length).append(')');
	}
}
