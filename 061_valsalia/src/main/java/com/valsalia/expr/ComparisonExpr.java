package com.valsalia.expr;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectArrayUtil;
import com.valsalia.util.LikeMatcher;

import java.sql.SQLException;

/**
 * A comparison of the expression tree that takes more than two plain operands (in no file),
 * written from the parser's actions: IN a list of values, IN a sub-query (39, which the
 * sub-query result answers), LIKE and ILIKE with an escape character, and BETWEEN, whose bounds
 * may come in either order when it is symmetric. Each may be negated; a NULL operand gives NULL.
 */
public class ComparisonExpr implements Operand {
	private static final int IN = 36, LIKE = 40, ILIKE = 41, BETWEEN = 37;
	private final int kind;
	private final boolean not;
	private final Object left;
	private final Object[] operands;
	private final Character escape;
	private final boolean symmetric;

	private ComparisonExpr(int kind, Object not, Object left, Object[] operands, Character escape,
			boolean symmetric) {
		this.kind = kind;
		this.not = not != null && !Boolean.FALSE.equals(not);
		this.left = left;
		this.operands = operands;
		this.escape = escape;
		this.symmetric = symmetric;
	}

	/** [NOT] IN (sub-query): the sub-query result compares the left side itself. */
	public ComparisonExpr(int kind, Boolean not, Object subquery) {
		this(kind, not, null, new Object[] { subquery }, null, false);
	}

	public static ComparisonExpr create(Object left, Boolean not, Object list) {
		return new ComparisonExpr(IN, not, left, list instanceof Object[] ? (Object[]) list : new Object[] { list }, null, false);
	}

	public static ComparisonExpr createLike(Object left, Object pattern, Character escape, Boolean not) {
		return new ComparisonExpr(LIKE, not, left, new Object[] { pattern }, escape, false);
	}

	public static ComparisonExpr create(Object left, Object pattern, Character escape, Boolean not) {
		return new ComparisonExpr(ILIKE, not, left, new Object[] { pattern }, escape, false);
	}

	public static ComparisonExpr create(Object left, Boolean not, Object lower, Object upper, Boolean symmetric) {
		return new ComparisonExpr(BETWEEN, not, left, new Object[] { lower, upper }, null, Boolean.TRUE.equals(symmetric));
	}

	public Object evaluate(int row, String encoding) throws SQLException {
		if (kind != IN && kind != LIKE && kind != ILIKE && kind != BETWEEN) {
			Object value = ParamUtil.convert(operands[0], row, encoding);
			return value == null ? null : Boolean.valueOf(ObjectArrayUtil.isTrue(value) != not);
		}
		Object value = ParamUtil.convert(left, row, encoding);
		if (value == null)
			return null;
		Object[] values = ParamUtil.evaluateAll(operands, row, encoding);
		boolean holds;
		switch (kind) {
		case IN:
			holds = false;
			for (int i = 0; i < values.length && !holds; i++)
				holds = values[i] != null && ArrayUtil.compare(value, values[i], null) == 0;
			if (!holds)
				for (int i = 0; i < values.length; i++)
					if (values[i] == null)
						return null;
			break;
		case BETWEEN:
			if (values[0] == null || values[1] == null)
				return null;
			Object lower = values[0], upper = values[1];
			if (symmetric && ArrayUtil.compare(lower, upper, null) > 0) {
				lower = values[1];
				upper = values[0];
			}
			holds = ArrayUtil.compare(value, lower, null) >= 0 && ArrayUtil.compare(value, upper, null) <= 0;
			break;
		default:
			if (values[0] == null)
				return null;
			String text = ObjectArrayUtil.toStringValue(value, encoding);
			String pattern = ObjectArrayUtil.toStringValue(values[0], encoding);
			if (kind == ILIKE) {
				text = text.toUpperCase();
				pattern = pattern.toUpperCase();
			}
			holds = LikeMatcher.matches(text, pattern, escape);
		}
		return Boolean.valueOf(holds != not);
	}

	public int compare(int row) throws SQLException {
		return 1;
	}

	public StringBuffer appendTo(StringBuffer buffer) {
		ParamUtil.appendValue(buffer, left);
		buffer.append(not ? " NOT " : " ").append(kind == IN ? "IN" : kind == LIKE ? "LIKE" : kind == ILIKE ? "ILIKE" : kind == BETWEEN ? "BETWEEN" : "IN").append(' ');
		return ParamUtil.appendValue(buffer, operands);
	}
}
