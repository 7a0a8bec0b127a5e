package com.valsalia.value;

import java.io.Serializable;
import java.sql.SQLException;

import com.dorlafen.resultset.TableSource;
import com.valsalia.sql.ExtendedFunctionInterface;

/**
 * A call of a function that the application adds through ExtendedFunctionInterface: the arguments
 * are evaluated, converted to the parameter types the interface gives, and handed to it.
 */
public class ExtendedCall implements TableSource, Serializable {

	private final ExtendedFunctionInterface functions;
	private final String name;
	private Object[] args;

	public ExtendedCall(ExtendedFunctionInterface functions, String name, Object[] args) {
		this.functions = functions;
		this.name = name;
		this.args = args;
	}

	public Object[] getArgs() {
		return args;
	}

	public Object[] getArguments() {
		return args;
	}

	public int[] getArgumentTypes() {
		return functions.getParameterTypes(name);
	}

	public Object getValue(int flags, String encoding) throws SQLException {
		Object[] values = new Object[args == null ? 0 : args.length];
		int[] types = functions.getParameterTypes(name);
		for (int i = 0; i < values.length; i++) {
			values[i] = ExpressionOps.convertValue(args[i], flags, encoding);
			if (types != null && i < types.length && types[i] != 0) {
				values[i] = ValueConverter.convert(types[i], values[i], flags, encoding);
			}
		}
		return functions.evaluate(name, values);
	}

	public int resolve(int sqlType, int flags) throws SQLException {
		int fixed = ExpressionOps.fixedLength(count());
		return fixed > 0 ? fixed : functions.estimateValueSize(name);
	}

	public int count() {
		return functions.getType(name);
	}

	/** Writes name(arg,...); fix is handed to each argument as ExprNode writes operands. */
	public static StringBuffer appendCall(StringBuffer buffer, String name, Object[] args, boolean fix) {
		buffer.append(name).append('(');
		for (int i = 0; args != null && i < args.length; i++) {
			if (i > 0) {
				buffer.append(',');
			}
			ExprNode.appendOperand(buffer, 0, args[i], fix);
		}
		return buffer.append(')');
	}

	public StringBuffer appendTo(StringBuffer buffer) {
		return appendCall(buffer, name, args, true);
	}

	public String toString() {
		return appendTo(new StringBuffer()).toString();
	}

	public Object clone() {
		return new ExtendedCall(functions, name, (Object[]) com.dorlafen.global.ValueConverter.deepCopy(args));
	}
}
