/*
 * An LR parser for SQL that supplies its state, action and goto tables, hands each reduction to a
 * NodeFactory, and reads tokens one at a time from a NodeStack fed by a character reader over the
 * SQL text. beforeParse links the factory back to this parser and resets the token index, state
 * and both stacks before each parse. Defaults come from the owning connection's settings when
 * there is one, otherwise from the private constructor's values. The static helper parses an
 * expression as a SELECT and returns its first select item, turning any failure into an
 * SQLException.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.io.StringCharReader;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;

import java.sql.SQLException;

public class SelectParser extends LRParser {
	protected static final short[][] stateTable = ByteCodec.unpack("");
	protected static final short[][] actionTable3 = ByteCodec.unpack("");
	protected static final short[][] gotoTable3 = ByteCodec.unpack("");
	protected NodeFactory nodeFactory;
	private BaseConnection parent;
	private int defaultMode;
	private String defaultName = null;
	String sql;

	@Override
	public short[][] current() {
		return stateTable;
	}

	@Override
	public short[][] createActionTable() {
		return actionTable3;
	}

	@Override
	public short[][] createGotoTable() {
		return gotoTable3;
	}

	@Override
	protected void setUp() {
		this.nodeFactory = new NodeFactory();
	}

	@Override
	public ParseNode reduce(int actionId, LRParser parser, ObjectStack stack, int top) throws Exception {
		return this.nodeFactory.dispatch(actionId, parser, stack, top);
	}

	@Override
	public int getEofSymbol() {
		return 0;
	}

	@Override
	public int getStartProduction() {
		return 0;
	}

	@Override
	public int getEofToken() {
		return 0;
	}

	@Override
	public int getStartState() {
		return 1;
	}

	NodeStack nodeStack = new NodeStack();
	private int nextIndex;
	int nodeCount;
	int currentState;

	@Override
	public void beforeParse() throws Exception {
		// Relies on nodeFactory having been created in setUp, so that reductions can reach this
		// parser's settings and SQL text.
		this.nodeFactory.parseContext = this;

		this.nextIndex = 0;
		this.nodeCount = this.nodeStack.getNodeCount();
		this.currentState = 0;
		this.tokenStack.clear();
		this.valueStack.clear();
	}

	@Override
	public ParseNode readToken() throws Exception {
		// Post-increment means the first call after beforeParse returns token 0, then 1, and so
		// on.
		return this.nodeStack.tokenAt(this.nextIndex++);
	}

	ObjectArrayList tokenStack = new ObjectArrayList(5);

	ObjectArrayList valueStack = new ObjectArrayList(5);

	protected SelectParser(BaseConnection connection) {
		this.parent = connection;
	}

	private SelectParser(int mode, String defaultName) {
		this.defaultMode = mode;
		this.defaultName = defaultName;
	}

	protected ConnectionSettings getConfig() {
		return this.parent == null ? null : this.parent.getConnectionProperties();
	}

	protected int getDefaultMode() {
		// With a connection, getConfig is used without a null check because it returns null only
		// when parent is null.
		return this.parent == null ? this.defaultMode : this.getConfig().pageCacheSize;
	}

	protected String getDefaultName() {
		return this.parent == null ? this.defaultName : this.getConfig().charsetName;
	}

	public void setSql(String sql) {
		this.startParse(1, sql);
	}

	private void startParse(int mode, String sql) {
		this.nodeStack.mode = mode;
		this.sql = sql;
		this.nodeStack.setInput(new StringCharReader(sql));
	}

	/**
	 * Parses the expression as a SELECT list and returns its first value.
	 */
	public static final Object parseSelectValue(int mode, String s, int defaultMode, String defaultName) throws SQLException {
		try {
			SelectParser parser = new SelectParser(defaultMode, defaultName);
			// The prefix lets a bare expression such as "1+2" parse as the statement "SELECT 1+2".
			parser.startParse(mode, "SELECT " + s);
			ParseNode root = parser.parse();
			// A root value that is not a ParseTree, or a first statement that is not a
			// SelectQuery, throws here and lands in the catch below.
			SelectQuery query = (SelectQuery) ((ParseTree) root.value).statements.elementAt(0);
			return query.selectItems.elementAt(0);
		} catch (Exception e) {
			SQLException error;
			if (e instanceof SQLException) {
				// An SQLException cause is chained with setNextException rather than added to the
				// message; any other cause has its message appended straight after s.
				error = SqlErrors.create("Can't parse " + s + "", 270336);
				error.setNextException((SQLException) e);
			} else {
				error = SqlErrors.create("Can't parse " + s + "" + e.getMessage(), 270336);
			}
			throw error;
		}
	}
}
