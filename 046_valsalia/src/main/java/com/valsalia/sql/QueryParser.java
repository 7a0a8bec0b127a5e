/*
 * Parses SQL with an LR parser base class, supplying three decoded short tables as its reduce,
 * action and goto tables. The lexer supplies tokens one at a time, and each reduction is handed to
 * an action factory. beforeParse resets per-parse state and points the factory back at this
 * parser, and parseSelect wraps a select list into a full statement.
 */
package com.valsalia.sql;

import com.valsalia.global.NumberBytes;
import com.valsalia.global.SQLState;
import com.valsalia.parser.LrParser;
import com.valsalia.parser.ParseNode;

import java.sql.SQLException;

public class QueryParser extends LrParser {
	protected static final short[][] keywordTable = NumberBytes
			.decodeShortTable("");
	protected static final short[][] operatorTable = NumberBytes
			.decodeShortTable("");
	protected static final short[][] functionTable = NumberBytes
			.decodeShortTable("");
	protected SqlActionFactory factory;

	/**
	 * The three getters map keywordTable, operatorTable and functionTable to the reduce, action
	 * and goto tables.
	 */
	public short[][] getReduceTable() {
		return keywordTable;
	}

	public short[][] getActionTable() {
		return operatorTable;
	}

	public short[][] getGotoTable() {
		return functionTable;
	}

	SqlLexer lexer = new SqlLexer();

	protected void initialize() {
		factory = new SqlActionFactory();
	}

	/**
	 * The factory sees this parser through the context field that beforeParse sets.
	 */
	public ParseNode reduce(int ruleNumber, LrParser parser,
			com.valsalia.global.ParseToken token, int tokenType) throws SQLException {
		return factory.reduce(ruleNumber, parser, token, tokenType);
	}

	public int getStartState() {
		return 0;
	}

	public int getAcceptRule() {
		return 0;
	}

	public int getEofToken() {
		return 0;
	}

	public int getLookaheadSymbol() {
		return 1;
	}

	String url = null;

	private int statementIndex;

	/**
	 * The factory must already exist from initialize, and setInput must come first, since
	 * fieldCount is read from the lexer's token count.
	 */
	public void beforeParse() throws SQLException {
		factory.context = this;
		statementIndex = 0;
		fieldCount = lexer.getTokenCount();
		rowIndex = 0;
		bufferA.clear();
		bufferB.clear();
	}

	public ParseNode nextNode() throws SQLException {
		// The post-increment hands out tokens 0, 1, 2 in order from the index reset in
		// beforeParse.
		return lexer.getToken(statementIndex++);
	}

	public void setInput(String sql) {
		lexer.setSql(sql);
	}

	/**
	 * Parses the given select list by prefixing it with "SELECT " and returns
	 * the first select item of the first query.
	 */
	public static final Object parseSelect(int dt, String select, String url)
			throws SQLException {
		try {
			QueryParser parser = new QueryParser();
			parser.url = url;
			parser.lexer.dbType = dt;
			// The prefix turns a list like "a, b" into "SELECT a, b". Only the first item of the
			// first query is returned.
			parser.setInput("SELECT " + select);
			QuerySpecification query = (QuerySpecification) ((SelectStatement) parser.parse().value).queries
					.get(0);
			return query.selectItems.get(0);
		} catch (SQLException exception) {
			SQLException newException = SQLState.SQLException("Can't parse "
					+ select + "", 270336);
			// Chaining keeps the original parse error reachable.
			newException.setNextException(exception);
			throw newException;
		}
	}

	int fieldCount;
	int rowIndex;
	com.valsalia.global.GrowableList bufferA = new com.valsalia.global.GrowableList(
			5);
	com.valsalia.global.GrowableList bufferB = new com.valsalia.global.GrowableList(
			5);

}
