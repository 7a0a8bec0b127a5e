/*
 * Parses SQL text with an LR parser: setSql feeds a string to a SqlLexer, reset rewinds the token
 * cursor and empties the pending and stack lists, and nextStatement hands out the lexer's tokens
 * in order. Reductions go to a ParseActions object, which reset and parse both dereference, so
 * initExpressionFactory must have run first. Error code and text come from the OpenOptions context
 * when one is set, otherwise from the private constructor's arguments. The static
 * parseSelectExpression wraps a clause in a SELECT and returns its first column.
 */
package com.valsalia.sql;

import com.valsalia.parser.Holder;
import com.valsalia.parser.LrParser;
import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.ObjectList;
import com.valsalia.concurrent.OpenOptions;

import java.io.StringReader;
import java.sql.SQLException;

public class SelectExpressionParser extends LrParser {
	protected static final short[][] tokenTable = ByteCodec.unpackTable("");
	protected static final short[][] operatorTable = ByteCodec.unpackTable("");
	protected static final short[][] functionTable = ByteCodec.unpackTable("");
	protected ParseActions expressionFactory;
	protected OpenOptions context;
	private int errorCode;
	private String errorText = null;
	String sql;
	SqlLexer lexer;
	private int statementIndex;
	int tokenCount;
	int position;
	ObjectList pending;
	ObjectList stack;

	public short[][] getTokenTable() {
		return tokenTable;
	}

	public short[][] getOperatorTable() {
		return operatorTable;
	}

	public short[][] getFunctionTable() {
		return functionTable;
	}

	protected void initExpressionFactory() {
		expressionFactory = new ParseActions();
	}

	public Holder parse(int kind, LrParser owner, ObjectList keyHolder, int offset)
			throws Exception {
		// Passes every argument through unchanged, so the reduction result depends entirely on
		// ParseActions.
		return expressionFactory.reduce(kind, owner, keyHolder, offset);
	}

	public int getMode() {
		return 0;
	}

	public int getKind() {
		return 0;
	}

	public int getVersion() {
		return 0;
	}

	public int getDialect() {
		return 1;
	}

	public void reset() throws Exception {
		// Points the actions back at this parser so reductions can read its state; clearing both
		// lists lets a reused parser start empty.
		expressionFactory.parseContext = this;
		statementIndex = 0;
		tokenCount = lexer.tokenCount();
		position = 0;
		pending.clear();
		stack.clear();
	}

	public Holder nextStatement() throws Exception {
		// The post-increment makes successive calls return tokens 0, 1, 2 and so on after each
		// reset.
		return lexer.tokenAt(statementIndex++);
	}

	protected SelectExpressionParser(OpenOptions context) {
		this.lexer = new SqlLexer();
		this.pending = new ObjectList(5);
		this.stack = new ObjectList(5);
		this.context = context;
	}

	private SelectExpressionParser(int errorCode, String errorText) {
		this.lexer = new SqlLexer();
		this.pending = new ObjectList(5);
		this.stack = new ObjectList(5);
		this.errorCode = errorCode;
		this.errorText = errorText;
	}

	protected int getErrorCode() {
		// When a context exists its pageCacheSize is used and the errorCode field is ignored.
		return context == null ? errorCode : context.pageCacheSize;
	}

	protected String getErrorText() {
		return context == null ? errorText : context.encoding;
	}

	public void setSql(String sql) {
		this.sql = sql;
		lexer.setInput(new StringReader(sql));
	}

	// Parses a single expression by wrapping it in a SELECT statement and
	// returning the first selected column of the statement's first command.
	public static final Object parseSelectExpression(int kind, String clause,
			int errorCode, String errorText) throws SQLException {
		try {
			SelectExpressionParser pg = new SelectExpressionParser(errorCode,
					errorText);
			// The kind is set before setSql so the lexer has it before it reads any input.
			pg.lexer.kind = kind;
			pg.setSql("SELECT " + clause);
			// For the clause "a+1" the parsed text is "SELECT a+1", and the value returned is the
			// first column of the first command.
			return ((SelectCommand) ((CacheSlot) pg.parseInput().value).values.get(0)).columns.get(0);
		} catch (Exception ex) {
			// An SQLException is chained under a new one with code 0x42000; any other exception
			// only adds its message to the new text.
			if (ex instanceof SQLException) {
				SQLException se = ErrorFactory.create("Can't parse " + clause
						+ "", 0x42000);
				se.setNextException((SQLException) ex);
				throw se;
			}
			throw ErrorFactory.create("Can't parse " + clause + ""
					+ ex.getMessage(), 0x42000);
		}
	}
}
