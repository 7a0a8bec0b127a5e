package com.valsalia.expr;

import com.valsalia.sql.common.TypeUtil;

import java.sql.SQLException;

/**
 * An operator over one operand (+, -, NOT, ^, IS NULL, IS NOT NULL) whose operand is known only
 * for a row, as ExpressionUtil.unaryOp keeps it: the row's value goes through unaryOp again.
 */
public class UnaryExpression implements Evaluable, Operator {
	public int operator;
	public Object operand;

	public UnaryExpression(int operator, Object operand) {
		this.operator = operator;
		this.operand = operand;
	}

	@Override
	public Object evaluate(int languageId, String threadId) throws SQLException {
		return ExpressionUtil.unaryOp(operator, ExpressionUtil.resolveValue(operand, languageId, threadId));
	}

	@Override
	public int collate(int languageId) throws SQLException {
		return ExpressionUtil.totalLength(getType(), new Object[] { operand }, languageId, this);
	}

	/** IS NULL and IS NOT NULL follow their operand; the other operators stand before it. */
	@Override
	public StringBuffer appendTo(StringBuffer sb) {
		int precedence = getPrecedence();
		if (operator == 149 || operator == 150)
			return Expression.appendOperandPrec(sb, precedence, operand, true).append(' ')
					.append(ExpressionUtil.operatorSymbol(operator));
		sb.append(ExpressionUtil.operatorSymbol(operator));
		if (operator == 63)
			sb.append(' ');
		return Expression.appendOperandPrec(sb, precedence, operand, true);
	}

	@Override
	public int getType() {
		int ret = ExpressionUtil.resultTypeOf(operator);
		return ret == -80298029 ? TypeUtil.typeCode(operand) : ret;
	}

	@Override
	public int getPrecedence() {
		return ExpressionUtil.operatorPrecedence(operator);
	}

	@Override
	public boolean isPredicate() {
		return ExpressionUtil.containsColumn(operand);
	}

	@Override
	public String toString() {
		return appendTo(new StringBuffer()).toString();
	}
}
