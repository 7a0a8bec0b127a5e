package com.valsalia.sql;

import com.valsalia.parser.Symbol;
import com.valsalia.global.ByteUtils;
import com.valsalia.sql.ExpressionNode;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class QueryExecutor extends com.valsalia.parser.LrParser {
	protected static final short[][] charTable = ByteUtils
			.unpackShortTable("");
	protected static final short[][] intTable = ByteUtils
			.unpackShortTable("");
	protected static final short[][] longTable = ByteUtils
			.unpackShortTable("");

	protected ParseRuleActions engine;
	TokenBuffer session = new TokenBuffer();

	public short[][] getCharTable() {
		return charTable;
	}

	public short[][] getIntTable() {
		return intTable;
	}

	public short[][] getLongTable() {
		return longTable;
	}

	protected void initEngine() { 
		engine = new ParseRuleActions();
	}

	String url = null;

	public Symbol openCursor(int t, com.valsalia.parser.LrParser p,
			ExpressionNode expr, int s) throws SQLException {
		return engine.reduce(t, p, expr, s);
	}

	public int getMaxRows() {
		return 0;
	}

	public int getFetchSize() {
		return 0;
	}

	public int getFetchDirection() {
		return 0;
	}

	public int getConcurrency() {
		return 1;
	}

	private int rowIndex;
	int columnCount;

	public void reset() throws SQLException {
		engine.parser = this;
		rowIndex = 0;
		columnCount = session.getTokenCount();
		position = 0;
		pendingBuffer.clear();
		nullBuffer.clear();
	}
 
	public Symbol nextRow() throws SQLException {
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
			cursor.setQuery("" + text);
			return ((ObjectValue) ((Slot) cursor.parse()
					.value).pending.get2(0)).value;
		} catch (SQLException e) {
			SQLException ne = SQLState.SQLException("" + text
					+ "", 270336);
			ne.setNextException(e);
			throw ne;
		}
	}

	int position;
	ObjectArrayList pendingBuffer = new ObjectArrayList(5);
	ObjectArrayList nullBuffer = new ObjectArrayList(5);
}
