package com.valsalia.expr;

import com.valsalia.sql.common.TypeUtil;

import java.sql.SQLException;

/**
 * One operator over three or more operands, as ExpressionUtil folds a chain of AND, OR or another
 * symmetric operator: a row's value is binaryOp applied from left to right.
 */
public class NaryExpression implements Evaluable, Operator {
	public int operator;
	public Object[] operands;

	public NaryExpression(int operator, Object[] operands) {
		this.operator = operator;
		this.operands = operands;
	}

	@Override
	public Object evaluate(int languageId, String threadId) throws SQLException {
		Object r = ExpressionUtil.resolveValue(operands[0], languageId, threadId);
		for (int i = 1; i < operands.length; i++)
			r = ExpressionUtil.binaryOp(operator, r, ExpressionUtil.resolveValue(operands[i], languageId, threadId),
					languageId, threadId);
		return r;
	}

	@Override
	public int collate(int languageId) throws SQLException {
		return ExpressionUtil.totalLength(getType(), operands, languageId, this);
	}

	@Override
	public StringBuffer appendTo(StringBuffer sb) {
		int precedence = getPrecedence();
		for (int i = 0; i < operands.length; i++) {
			if (i > 0) {
				boolean word = operator == 61 || operator == 62;
				if (word)
					sb.append(' ');
				sb.append(ExpressionUtil.operatorSymbol(operator));
				if (word)
					sb.append(' ');
			}
			// a later operand of equal precedence is parenthesized, as Expression does its right one
			Expression.appendOperandPrec(sb, i > 0 ? precedence + 1 : precedence, operands[i], true);
		}
		return sb;
	}

	/** As Expression: the common type of the operands where the operator doesn't fix it. */
	@Override
	public int getType() {
		int ret = ExpressionUtil.resultTypeOf(operator);
		if (ret != -80298029)
			return ret;
		ret = TypeUtil.typeCode(operands[0]);
		for (int i = 1; i < operands.length; i++)
			ret = ExpressionUtil.commonType(operator, ret, TypeUtil.typeCode(operands[i]));
		return ret;
	}

	@Override
	public int getPrecedence() {
		return ExpressionUtil.operatorPrecedence(operator);
	}

	@Override
	public boolean isPredicate() {
		return ExpressionUtil.containsColumn(operands);
	}

	@Override
	public String toString() {
		return appendTo(new StringBuffer()).toString();
	}
}
