package com.valsalia.expression;

import com.valsalia.aggregate.Converter;
import com.valsalia.global.ErrorFactory;

import java.sql.SQLException;

/**
 * An operator on one operand, as SqlParseActions builds it through Converter.unary (missing from
 * the first commit, written from it and HxttParameterMetaData, which types a parameter under it by
 * the operator code): the code (1041 NOT, 1077 IS NULL, 1076 IS NOT NULL, and the other unary
 * operators the parser names) and the operand. Its value is worked out for NOT and IS [NOT] NULL;
 * another operator is refused, as Converter.evaluate refuses an operator it does not work out.
 */
public class UnaryExpression implements Expression {
	public int typeInfo;
	public Object operand;

	public UnaryExpression(int typeInfo, Object operand) {
		this.typeInfo = typeInfo;
		this.operand = operand;
	}

	public Object getValue(int flags, String charset) throws SQLException {
		Object value = Converter.convert(operand, flags, charset);
		switch (typeInfo) {
		case 1076:
			return value != null ? Boolean.TRUE : Boolean.FALSE;
		case 1077:
			return value == null ? Boolean.TRUE : Boolean.FALSE;
		case 1041:
			if (value == null)
				return null;
			return ((Boolean) value).booleanValue() ? Boolean.FALSE : Boolean.TRUE;
		default:
			throw ErrorFactory.create("Unsupported operator: " + typeInfo, 139264);
		}
	}

	public StringBuffer appendValue(StringBuffer buffer) {
		switch (typeInfo) {
		case 1041:
			return Converter.append(buffer.append("NOT "), operand);
		case 1076:
			return Converter.append(buffer, operand).append(" IS NOT NULL");
		case 1077:
			return Converter.append(buffer, operand).append(" IS NULL");
		default:
			return Converter.append(buffer.append(typeInfo).append('('), operand).append(')');
		}
	}
}
