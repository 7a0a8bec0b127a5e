/*
 * Parses one query with the CUP runtime's table-driven LR parser. queryValue builds a fresh
 * executor, tokenizes the text into a TokenBuffer, and calls parse(). That call runs init_actions,
 * then user_init, then pulls tokens through scan. Each reduction goes to ParseRuleActions.
 */
package com.valsalia.sql;

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;
import com.valsalia.global.ByteUtils;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.Stack;

public class QueryExecutor extends lr_parser {
	protected static final short[][] charTable = ByteUtils
			.unpackShortTable("");
	protected static final short[][] intTable = ByteUtils
			.unpackShortTable("");
	protected static final short[][] longTable = ByteUtils
			.unpackShortTable("");

	/**
	 * Created in init_actions; user_init then links it back to this parser, so that order matters.
	 */
	protected ParseRuleActions engine;
	TokenBuffer session = new TokenBuffer();

	public short[][] production_table() {
		return charTable;
	}

	public short[][] action_table() {
		return intTable;
	}

	public short[][] reduce_table() {
		return longTable;
	}

	protected void init_actions() { 
		engine = new ParseRuleActions();
	}

	String url = null;

	public Symbol do_action(int t, lr_parser p,
			Stack expr, int s) throws SQLException {
		return engine.reduce(t, p, expr, s);
	}

	public int start_state() {
		return 0;
	}

	public int start_production() {
		return 0;
	}

	public int EOF_sym() {
		return 0;
	}

	public int error_sym() {
		return 1;
	}

	private int rowIndex;
	int columnCount;

	/**
	 * Resets the token cursor and both buffers. columnCount is read from the tokens already in
	 * session, so setQuery must come before parse.
	 */
	public void user_init() throws SQLException {
		engine.parser = this;
		rowIndex = 0;
		columnCount = session.getTokenCount();
		position = 0;
		pendingBuffer.clear();
		nullBuffer.clear();
	}
 
	/**
	 * rowIndex is post-incremented, so the first call returns token 0.
	 */
	public Symbol scan() throws SQLException {
		return session.getToken(rowIndex++);
	}

	public void setQuery(String query) {
		session.tokenize(query);
	}

	/**
	 * Parses the given text and returns the value of the first parsed item.
	 */
	public static final Object queryValue(int term, String text, String url)
			throws SQLException {
		try {
			QueryExecutor cursor = new QueryExecutor();
			cursor.url = url;
			cursor.session.term = term;
			// Concatenating with "" turns a null text into the string "null" instead of failing.
			cursor.setQuery("" + text);
			// The parse result must be a Slot whose first pending entry is an ObjectValue, or the
			// cast throws.
			return ((ObjectValue) ((Slot) cursor.parse()
					.value).pending.get(0)).value;
		} catch (SQLException e) {
			// The original exception is chained with setNextException so the caller can still
			// reach it.
			SQLException ne = SQLState.SQLException("" + text
					+ "", 270336);
			ne.setNextException(e);
			throw ne;
		} catch (Exception e) {
			// the parser runtime's parse() declares Exception
			throw SQLState.SQLException("" + text + "", e, 270336);
		}
	}

	int position;
	ObjectArrayList pendingBuffer = new ObjectArrayList(5);
	ObjectArrayList nullBuffer = new ObjectArrayList(5);
}
