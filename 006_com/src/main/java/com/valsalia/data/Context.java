package com.valsalia.data;

import java.sql.SQLException;

/**
 * A function call of an expression, as the parser builds it: its function id and its arguments.
 * The calls that read the statement's surroundings (a work area's table, the database or catalog
 * name, a sequence, the connection) are bound before a run: setBinding keeps what they read,
 * setLiteral the text that stands for the call.
 */
public class Context implements com.dorlafen.syntax.SyntaxNode {
	private final int functionId;
	private Object[] arguments;
	private Object binding;
	private String literal;

	public Context(int functionId, Object[] arguments) {
		this.functionId = functionId;
		this.arguments = arguments;
	}

	/**
	 * The calls ColumnKeys.processSpecialFunction binds: the work-area ones (66, 74, 90, 91), the
	 * database and catalog names (67, 107), the sequences (149, 150), 186 and 238.
	 */
	public static boolean isSpecial(Context call) {
		switch (call.functionId) {
		case 66:
		case 67:
		case 74:
		case 90:
		case 91:
		case 107:
		case 149:
		case 150:
		case 186:
		case 238:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Whether the call gives the same value on every row, so a select may fold it (ColumnKeys
	 * marks it constant). The function table that would tell which calls are deterministic is
	 * empty in this release, so no call is folded: each one is evaluated per row.
	 */
	public static boolean isConstant(Context call) {
		return false;
	}

	public int getFunctionId() {
		return functionId;
	}

	/** The arguments; null for a call without any. */
	public Object[] getArguments() {
		return arguments;
	}

	public Object getArgument(int i) {
		return arguments[i];
	}

	public void setOperand(int i, Object operand) {
		arguments[i] = operand;
	}

	/** Adds an argument at the end. */
	public void add(Object argument) {
		arguments = arguments == null ? new Object[] { argument } : com.dorlafen.global.ByteArrayUtil.append(arguments, argument);
	}

	public void setBinding(Object binding) {
		this.binding = binding;
	}

	/** What the call was bound to: the connection, for the calls that read it. */
	public Object getConnection() {
		return binding;
	}

	public void setLiteral(String literal) {
		this.literal = literal;
	}

	// The parser's builders of the functions written with their own syntax or called by name with
	// modes and extra operands. The function table that gives each name its id is in no file of
	// this release, so each call is refused by name.

	public static Context createFunction(String name, Object arg1, Object arg2) throws SQLException {
		throw RowUtil.unsupportedFunction(name);
	}

	public static Context createFunctionWithMode(String name, Object arg1, Object arg2, String mode) throws SQLException {
		throw RowUtil.unsupportedFunction(name);
	}

	public static Context createFunctionWithExtra(String name, Object arg1, Object arg2, Object arg3) throws SQLException {
		throw RowUtil.unsupportedFunction(name);
	}

	public static Context createCast(Object value, String type, int length, int scale) throws SQLException {
		throw RowUtil.unsupportedFunction("CAST");
	}

	public static Context createTrim(Object value, String characters, String direction) throws SQLException {
		throw RowUtil.unsupportedFunction("TRIM");
	}

	public static Object createNamed(String name, Object value) throws SQLException {
		throw RowUtil.unsupportedFunction(name);
	}
}
