package com.valsalia.expr;

import com.valsalia.sql.ExtendedFunctionInterface;
import com.valsalia.sql.common.TypeUtil;

import java.sql.SQLException;

/**
 * A call of a function an application registered (ExpressionUtil.registerFunction): the class
 * that accepted the name and operands, the name and the operands. ExpressionUtil builds it and
 * writes an unknown call's text with appendCall; ExpressionUtil and ExpressionBinder2 walk its
 * arguments.
 */
public class ExtendedFunction implements Evaluable {
	private final ExtendedFunctionInterface function;
	private final String name;
	private final Object[] arguments;

	public ExtendedFunction(ExtendedFunctionInterface function, String name, Object[] arguments) {
		this.function = function;
		this.name = name;
		this.arguments = arguments == null ? new Object[0] : arguments;
	}

	public Object[] getArguments() {
		return arguments;
	}

	/** Appends name(operand, ...); with quoted, text operands are written as SQL string literals. */
	public static StringBuffer appendCall(StringBuffer sb, String name, Object[] operands, boolean quoted) {
		sb.append(name).append('(');
		for (int i = 0; operands != null && i < operands.length; i++) {
			if (i > 0)
				sb.append(',');
			Object o = operands[i];
			if (o instanceof Evaluable)
				((Evaluable) o).appendTo(sb);
			else if (quoted && o instanceof String)
				sb.append('\'').append(((String) o).replace("'", "''")).append('\'');
			else
				sb.append(o);
		}
		return sb.append(')');
	}

	@Override
	public Object evaluate(int languageId, String threadId) throws SQLException {
		Object[] values = new Object[arguments.length];
		for (int i = 0; i < values.length; i++)
			values[i] = arguments[i] instanceof Evaluable ? ((Evaluable) arguments[i]).evaluate(languageId, threadId) : arguments[i];
		return function.evaluate(name, values);
	}

	/** The length in bytes of the call's value. */
	@Override
	public int collate(int languageId) throws SQLException {
		Object v = evaluate(languageId, null);
		return v == null ? 0 : com.valsalia.global.Converter.toBytes(v, null).length;
	}

	@Override
	public StringBuffer appendTo(StringBuffer sb) {
		return appendCall(sb, name, arguments, true);
	}

	/** Not known before evaluation. */
	@Override
	public int getType() {
		return TypeUtil.UNKNOWN;
	}

	@Override
	public String toString() {
		return appendTo(new StringBuffer()).toString();
	}
}
