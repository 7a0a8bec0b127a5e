package com.valsalia.value;

import java.io.Serializable;
import java.sql.SQLException;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.SqlTypes;
import com.dorlafen.resultset.TableSource;
import com.valsalia.xml.XmlDeclaration;

/**
 * A call of a built-in SQL function in a parsed expression: its function code, its arguments, and
 * what the statement binds it to (a table, a connection, a sequence, a catalog or a text).
 *
 * Stand-in: the table that names the built-in functions and the bodies that evaluate them are not
 * in this tree. No name maps to a code, so the parser's callers fall back to extension functions;
 * a call built with a code keeps its binding but refuses to evaluate.
 */
public class FunctionCall implements TableSource, ColumnInfo, Serializable {

	/** Codes whose callers bind the call to a table, a connection, a sequence or a text. */
	private static final int[] BOUND_CODES = {66, 67, 74, 90, 91, 107, 149, 150, 186, 222, 224, 238, 257, 258, 259, 260};
	/** Codes that ExpressionResolver binds once the statement's context is known. */
	private static final int[] DEFERRED_CODES = {78, 95, 97, 132, 134};

	private final int code;
	private Object[] args;
	private transient Object target;
	private String text;
	private Object subquery;

	public FunctionCall(int code, Object[] args) {
		this.code = code;
		this.args = args;
	}

	public int getCode() {
		return code;
	}

	public Object[] getArguments() {
		return args;
	}

	public Object getArgAt(int i) {
		return args[i];
	}

	public void setOperand(int i, Object value) {
		args[i] = value;
	}

	public void addArgument(Object value) {
		args = args == null ? new Object[] {value} : ArrayUtil.append(args, value);
	}

	/** Binds the call to what it reads: a table, a connection, a sequence or a catalog. */
	public void bindTarget(Object target) {
		this.target = target;
	}

	public Object connection() {
		return target;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setSubquery(Object subquery) {
		this.subquery = subquery;
	}

	/** Drops the binding, so the next run binds the call again. */
	public void resetState() {
		target = null;
	}

	public Object evaluate(int flags, String encoding) throws SQLException {
		throw SqlErrors.createSqlException("Function " + nameOf(code) + " can not be evaluated: the built-in function table is not in this build.", 213251);
	}

	public Object getValue(int flags, String encoding) throws SQLException {
		return evaluate(flags, encoding);
	}

	public int resolve(int sqlType, int flags) throws SQLException {
		return ExpressionOps.computeLength(sqlType, null, flags);
	}

	/** The SQL type of the result; unknown for a function this build does not describe. */
	public int count() {
		return -80298029;
	}

	/** A function call binds tighter than any operator. */
	public int getPriority() {
		return Integer.MAX_VALUE;
	}

	public boolean isValid() {
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				if (ExpressionOps.containsUnresolved(args[i])) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether the call reads a described result; none does in this build. */
	public boolean isSupported() {
		return false;
	}

	/** The SQL type each argument is converted to; unknown (-80298029) for every argument. */
	public int[] getArgumentTypes() {
		int[] types = new int[args == null ? 0 : args.length];
		java.util.Arrays.fill(types, -80298029);
		return types;
	}

	public StringBuffer appendTo(StringBuffer buffer) {
		buffer.append(nameOf(code)).append('(');
		for (int i = 0; args != null && i < args.length; i++) {
			if (i > 0) {
				buffer.append(',');
			}
			ExprNode.appendOperand(buffer, 0, args[i], true);
		}
		return buffer.append(')');
	}

	public String toString() {
		return appendTo(new StringBuffer()).toString();
	}

	public Object clone() {
		FunctionCall copy = new FunctionCall(code, (Object[]) com.dorlafen.global.ValueConverter.deepCopy(args));
		copy.text = text;
		copy.subquery = subquery;
		return copy;
	}

	public boolean equals(Object other) {
		return other instanceof FunctionCall && ((FunctionCall) other).code == code
				&& com.dorlafen.global.ValueConverter.arraysEqual(args, ((FunctionCall) other).args, false);
	}

	public int hashCode() {
		return toString().hashCode();
	}

	/** Whether the statement must bind the call before it runs. */
	public static boolean isSpecialCall(FunctionCall call) {
		return ArrayUtil.indexOf(BOUND_CODES, call.code) >= 0;
	}

	public static boolean needsContext(FunctionCall call) {
		return isSpecialCall(call);
	}

	/** Whether the call must be evaluated anew on every row; a bound call is. */
	public static boolean isDynamic(FunctionCall call) {
		return isSpecialCall(call);
	}

	public static boolean isDeferred(FunctionCall call) {
		return ArrayUtil.indexOf(DEFERRED_CODES, call.code) >= 0;
	}

	/** Whether a call over constants can be replaced by its value; none can in this build. */
	public static boolean isFoldable(FunctionCall call) {
		return false;
	}

	/** The code of a named function; -3, no built-in, for every name in this build. */
	public static int functionCode(String name, Object[] args) {
		return -3;
	}

	public static Object[] prepareArgs(int code, Object[] args) {
		return args;
	}

	public static String nameOf(int code) {
		return "FUNCTION#" + code;
	}

	/**
	 * Sets the value at a JSON path inside root. This build has no path setter, so it reports the
	 * path as not set.
	 */
	public static Object setPathValue(Object root, Object value, String[] path, int from, boolean create, int flags, String encoding) {
		return SqlTypes.ZERO_INTEGER;
	}

	/**
	 * Adds one value to an XML aggregate. A null adds nothing; the declaration is kept as it is.
	 */
	public static XmlDeclaration appendXml(ObjectList values, XmlDeclaration decl, Object value, String encoding) {
		if (value != null) {
			values.add(value);
		}
		return decl;
	}
}
