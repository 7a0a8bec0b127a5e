/*
 * Applies one operator across a list of operands and renders the result as SQL text. evaluate
 * folds from left to right, converting each operand and combining it with the running value
 * through ValueOps.applyOperator. sqlType uses the operator's own type when ValueOps knows one and
 * otherwise the common type of the operands. operator and operands are serialized explicitly.
 */
package com.valsalia.expr;

import com.valsalia.global.Charsets;
import com.valsalia.sql.common.SqlTypes;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class OperatorExpr implements Expression, Operator, Serializable {

	public int operator = -80298029;

	public Object[] operands = null;

	protected OperatorExpr(int operator, Object[] operands) {
		this.operator = operator;
		this.operands = operands;
	}

	/**
	 * ColumnName wrappers are unwrapped first; then the operators must match and the operands must
	 * be equal element by element.
	 */
	public boolean equals(Object obj) {
		while (obj instanceof ColumnName) {
			obj = ((ColumnName) obj).getExpr();
		}
		if (obj instanceof OperatorExpr) {
			if (operator == ((OperatorExpr) obj).operator) {
				OperatorExpr expr = (OperatorExpr) obj;
				return java.util.Arrays.equals(operands, expr.operands);
			}
		}
		return false;
	}

	public final Object evaluate(int charSet, String charSetName)
			throws SQLException {
		// For operands a, b and c the result is (a op b) op c; at least one operand is needed, and
		// a single operand is returned converted but otherwise unchanged.
		Object value = ValueOps.convertValue(operands[0], charSet, charSetName);
		for (int i = 1; i < operands.length; i++) {
			value = ValueOps.applyOperator(operator, value, ValueOps
					.convertValue(operands[i], charSet, charSetName), charSet,
					charSetName);
		}
		return value;
	}

	public int estimateSize(int charSet) throws SQLException {
		return ValueOps.totalSize(sqlType(), operands, charSet, this);
	}

	public String toString() {
		return appendSql(new StringBuffer(), false).toString();
	}

	public int hashCode() {
		return appendTo(
				new StringBuffer()).toString().hashCode();
	}

	public StringBuffer appendTo(StringBuffer sb) {
		// toString passes resolve false and appendTo passes true to Condition when writing
		// operands; both place operands according to this operator's precedence.
		return appendSql(sb, true);
	}

	private StringBuffer appendSql(StringBuffer sb, boolean resolve) {
		String op = ValueOps.operatorSymbol(operator);
		int precedence = ValueOps.operatorPrecedence(operator);
		Condition.appendOperandWithPrecedence(sb, precedence, operands[0],
				resolve);
		for (int i = 1; i < operands.length; i++) {
			// operators 58 and 59 are written with a space on each side
			switch (operator) {
			case 58:
			case 59:
				sb.append(' ');
				break;
			default:
			}
			sb.append(op);
			switch (operator) {
			case 58:
			case 59:
				sb.append(' ');
				break;
			default:
			}
			Condition.appendOperandWithPrecedence(sb, precedence, operands[i],
					resolve);
		}
		return sb;
	}

	public int getPrecedence() {
		return ValueOps.operatorPrecedence(operator);
	}

	public boolean isParameterized() {
		for (int i = 0; i < operands.length; i++) {
			// True as soon as any operand contains a parameter.
			if (ValueOps.containsParameter(operands[i])) {
				return true;
			}
		}
		return false;
	}

	public final int sqlType() {
		int rv = ValueOps.typeOfToken(operator);
		// When the operator has no fixed type, the operands' types are merged pairwise with
		// commonType from left to right.
		if (rv == -80298029) {
			rv = SqlTypes.getSqlType(operands[0]);
			for (int j = 1; j < operands.length; j++) {
				rv = ValueOps.commonType(rv, SqlTypes
						.getSqlType(operands[j]));
			}
		}
		return rv;
	}

	/**
	 * Writes the operator, then the operand count, then each operand, which is the order
	 * readFields expects.
	 */
	private void writeFields(ObjectOutputStream out) throws IOException {
		out.writeInt(operator);
		out.writeInt(operands.length);
		for (int i = 0; i < operands.length; i++) {
			out.writeObject(operands[i]);
		}
	}

	private void readFields(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		operator = in.readInt();
		operands = new Object[in.readInt()];
		for (int i = 0; i < operands.length; i++) {
			operands[i] = in.readObject();
		}
	}

}
