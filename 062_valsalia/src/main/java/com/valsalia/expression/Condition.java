package com.valsalia.expression;

import com.valsalia.aggregate.Converter;

import java.sql.SQLException;

/**
 * A binary operator on two operands (missing from the first commit, written from its callers): its
 * operator code (1036 =, as UniqueKeyIndex and InformationParserResultSet read it, 1042 AND, which
 * a WHERE is split on) and its left and right operands, each a column or an expression, as
 * Converter.evaluate builds it where an operand is no plain value. IndexExpressionBuilder keys an
 * index by it; HxttParameterMetaData types a parameter on one side by the operator and the other
 * side (Comparison, with kind, first and second, was another name for it). Its value is the
 * operator's on the operands' values.
 */
public class Condition implements Expression {
	public Object left;
	public int operator;
	public Object right;

	public Condition(int operator, Object left, Object right) {
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	public Object getValue(int flags, String charset) throws SQLException {
		return Converter.evaluate(operator, Converter.convert(left, flags, charset),
				Converter.convert(right, flags, charset), flags, charset);
	}

	public StringBuffer appendValue(StringBuffer buffer) {
		return Converter.append(Converter.append(buffer, left).append(' ').append(operator).append(' '), right);
	}

	/** The operands swapped, a comparison's operator mirrored (&gt; and &lt;, &gt;= and &lt;=), so the value stays. */
	public void reverse() {
		Object first = left;
		left = right;
		right = first;
		switch (operator) {
		case 1031: operator = 1032; break;
		case 1032: operator = 1031; break;
		case 1033: operator = 1034; break;
		case 1034: operator = 1033; break;
		}
	}
}
