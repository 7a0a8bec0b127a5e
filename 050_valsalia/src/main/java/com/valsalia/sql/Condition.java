/*
 * Extends Expression with a shape kind, a column name and an optional prefix character that is
 * used when the condition is written out. For shapes other than KIND_COLUMN, evaluate treats left
 * as an array of operands and ANDs their values; KIND_COLUMN defers to Expression. appendTo
 * renders a condition as text with '&' separators. direction and mirrorDirection turn a comparison
 * result and an operator code into FLAG_ bits. optimizeDecimal rewrites comparisons on scaled
 * decimal columns in place and returns the value that matches the new operator.
 */
package com.valsalia.sql;

import com.valsalia.expr.Evaluable;
import com.valsalia.expr.Expression;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.expr.ValueWrapper;
import com.valsalia.expr.Operand;
import com.valsalia.global.BoolUtil;
import com.valsalia.sql.common.ColumnDescriptor;

import java.math.BigDecimal;
import java.sql.SQLException;

public class Condition extends Expression {
	/**
	 * KIND_COLUMN evaluates as a plain Expression and renders by operator; the other three kinds
	 * evaluate as an AND over left, and KIND_LIST also renders its operator character.
	 */
	public static final int KIND_COLUMN = 0;
	public static final int KIND_PARAM = 1;
	public static final int KIND_EXPR = 2;
	public static final int KIND_LIST = 3;
	// -------------------成员属性
	public int shape;
	public boolean negated = false;
	public boolean flag;
	public String columnName;
	public int priority = 91;
	public int prefixChar;
	/**
	 * The bits can combine: FLAG_ONE | FLAG_EIGHT gives 9 when cp is 0 under operator 32 or 33.
	 */
	public static final int FLAG_ONE = 1;
	public static final int FLAG_TWO = 1 << 1;
	public static final int FLAG_FOUR = 1 << 2;
	public static final int FLAG_EIGHT = 1 << 3;

	/**
	 * For these shapes left must hold an Object[]. Each element is resolved with s and r, the
	 * first one that is not true returns FALSE at once, and an empty array yields TRUE.
	 */
	@Override
	public Object evaluate(int s, String r) throws SQLException {
		switch (shape) {
		case KIND_PARAM:
		case KIND_LIST:
		case KIND_EXPR:
			Object[] right = (Object[]) left;
			for (int i = 0; i < right.length; i++) {
				if (!BoolUtil.isTrue(ExpressionUtil.resolveValue(right[i], s, r))) {
					return Boolean.FALSE;
				}
			}
			return Boolean.TRUE;
		default:
			return super.evaluate(s, r);
		}
	}

	public Condition(int shape, int operator, Object left, Object right, String columnName, int flag) {
		super(operator, left, right);
		this.shape = shape;
		this.columnName = columnName;
		this.flag = false;
	}

	/**
	 * Output starts with the prefix character and '&' when prefixChar is nonzero. For KIND_PARAM
	 * and KIND_EXPR, dialectParams must be an Operand. KIND_COLUMN chooses by operator: 36 renders
	 * the whole condition, 96 renders only the operator character and column name, and any other
	 * operator adds '&' and dialectParams.
	 */
	public static StringBuffer appendTo(Condition condition, Object dialectParams) {
		StringBuffer buf = new StringBuffer(64);
		if (condition.prefixChar != 0) {
			buf.append((char) condition.prefixChar).append('&');
		}
		switch (condition.shape) {
		case KIND_LIST:
			buf.append((char) condition.operator);
			buf.append(condition.columnName).append('&');
			ExpressionUtil.appendSql(buf, dialectParams);
			break;
		case KIND_PARAM:
		case KIND_EXPR:
			buf.append(condition.columnName);
			((Operand) dialectParams).appendTo(buf);
			break;
		default:
			switch (condition.operator) {
			case 36:
				ExpressionUtil.appendSql(buf, condition);
				break;
			case 96:
				buf.append((char) condition.operator);
				ExpressionUtil.appendSql(buf, condition.columnName);
				break;
			default:
				buf.append((char) condition.operator);
				ExpressionUtil.appendSql(buf, condition.columnName);
				buf.append('&');
				ExpressionUtil.appendSql(buf, dialectParams);
			}
		}
		return buf;
	}

	/**
	 * Uses the same table as direction with FLAG_TWO and FLAG_FOUR swapped: for operator 30 and cp
	 * = -1, direction gives FLAG_TWO (2) and this gives FLAG_FOUR (4). Operator 34 with cp 0 and
	 * any unlisted operator return 0.
	 */
	public static final int mirrorDirection(int cp, int operator) {
		switch (operator) {
		case 30:
			if (cp > 0)
				return FLAG_ONE;
			return FLAG_FOUR;
		case 28:
			// Integer.MAX_VALUE is handled like 0 for this operator.
			if (cp == 0 || cp == Integer.MAX_VALUE)
				return FLAG_ONE;
			else if (cp > 0)
				return FLAG_TWO;
			else
				return FLAG_FOUR;
		case 35:
			if (cp == 0)
				return FLAG_ONE;
			else if (cp > 0)
				return FLAG_TWO;
			return FLAG_FOUR;
		case 31:
			if (cp < 0)
				return FLAG_ONE;
			return FLAG_TWO;
		case 32:
			if (cp > 0)
				return FLAG_ONE;
			else if (cp == 0)
				return FLAG_ONE | FLAG_EIGHT;
			return FLAG_FOUR;
		case 33:
			if (cp < 0)
				return FLAG_ONE;
			else if (cp == 0)
				return FLAG_ONE | FLAG_EIGHT;
			return FLAG_TWO;
		case 34:
			if (cp != 0)
				return FLAG_ONE;
			return 0;
		}
		return 0;
	}

	public static final int direction(int cp, int operator) {
		switch (operator) {
		case 30:
			if (cp > 0)
				return FLAG_ONE;
			return FLAG_TWO;
		case 28:
			if (cp == 0 || cp == Integer.MAX_VALUE)
				return FLAG_ONE;
			else if (cp > 0)
				return FLAG_FOUR;
			else
				return FLAG_TWO;
		case 35:
			if (cp == 0)
				return FLAG_ONE;
			else if (cp > 0)
				return FLAG_FOUR;
			return FLAG_TWO;
		case 31:
			if (cp < 0)
				return FLAG_ONE;
			return FLAG_FOUR;
		case 32:
			if (cp > 0)
				return FLAG_ONE;
			else if (cp == 0)
				return FLAG_ONE | FLAG_EIGHT;
			return FLAG_TWO;
		case 33:
			if (cp < 0)
				return FLAG_ONE;
			else if (cp == 0)
				return FLAG_ONE | FLAG_EIGHT;
			return FLAG_FOUR;
		case 34:
			if (cp != 0)
				return FLAG_ONE;
			return 0;
		}
		return 0;
	}

	/**
	 * Builds "0.", then digitNum - 1 zeros, then unit: makeFraction(5, 2) gives 0.05 and
	 * makeFraction(5, 3) gives 0.005.
	 */
	private static BigDecimal makeFraction(int unit, int digitNum) {
		StringBuffer sb = new StringBuffer(digitNum + 2);
		sb.append('0');
		sb.append('.');
		for (int i = 1; i < digitNum; i++) {
			sb.append('0');
		}
		sb.append(unit + "");
		return new BigDecimal(sb.toString());
	}

	/**
	 * Applies only when left wraps a ColumnDescriptor of type 8 with a positive scale; otherwise val is
	 * returned unchanged. The operator and right side of the condition are rewritten in place, so
	 * the returned val belongs with the new operator.
	 */
	protected static final Object optimizeDecimal(Condition condition,
			Object val, int charset, String timezone) throws SQLException {
		ColumnDescriptor cd = null;
		if (condition.left instanceof ValueWrapper
				&& ((ValueWrapper) condition.left).unwrap() instanceof ColumnDescriptor)
			cd = (ColumnDescriptor) ((ValueWrapper) condition.left).unwrap();
		// The instanceof test also rejects a null cd, so a left side that is not a wrapped
		// descriptor skips the rewrite.
		if (cd instanceof ColumnDescriptor && cd.getType() == 8
				&& cd.getScale() > 0) { // 一种情况，可以作优化
			switch (condition.operator) {
			case 28:
			case 35:
				// For scale 2 and val 1.23 the fraction is 0.05. val becomes a two-element array
				// built from op codes 21 and 20 applied to 1.23 and 0.05, and the operator becomes
				// 39.
				BigDecimal fraction = makeFraction(5, cd.getScale());
				// decompose
				val = new Object[] { ExpressionUtil.binaryOp(21, val, fraction, charset, timezone),
						ExpressionUtil.binaryOp(20, val, fraction, charset, timezone) };
				condition.operator = 39;
				// An Evaluable right side is rewritten as matching Expressions and computed later;
				// otherwise right takes the computed val so both stay in step.
				if (condition.right instanceof Evaluable) {
					condition.right = new Object[] {
							new Expression(21, condition.right, fraction), 
							new Expression(20, condition.right, fraction) };
				} else {
					condition.right = val;
				}
				break;
			// Operator 32 becomes 30 with op code 21, and operator 33 becomes 31 with op code 20,
			// both using the same fraction; other operators leave the condition and val unchanged.
			case 32:
				fraction = makeFraction(5, cd.getScale());
				val = ExpressionUtil.binaryOp(21, val, fraction, charset, timezone);
				condition.operator = 30;
				if (condition.right instanceof Evaluable) {
					condition.right = new Expression(21, condition.right, fraction);
				} else {
					condition.right = val;
				}
				break;
			case 33:
				fraction = makeFraction(5, cd.getScale());
				val = ExpressionUtil.binaryOp(20, val, fraction, charset, timezone);
				condition.operator = 31;
				if (condition.right instanceof Evaluable) {
					condition.right = new Expression(20, condition.right, fraction);
				} else {
					condition.right = val;
				}
				break;
			}
		}
		return val;
	}
}
