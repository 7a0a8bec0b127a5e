/*
 * Drives an LR parse over SQL text: parser tables come from three static matrices, tokens are
 * pulled in order from a NodeList tokenizer, and each reduction is handed to a ParserActions
 * engine. loadSql must run before parsing so the tokenizer has input. onStart then links the
 * engine back to this context, rewinds the token index and clears both work buffers. The static
 * parseExpression builds a context with no connection to parse a single expression.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ObjectStack;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;
import com.valsalia.concurrent.CharArrayStream;
import com.valsalia.concurrent.StorageConfig;
import java.sql.SQLException;

public class ParserContext extends LRParser {
	protected static final short[][] tableA = ByteCodec.shortMatrixFromString(
			""
			);
	protected static final short[][] tableB = ByteCodec.shortMatrixFromString(
			""
			);
	protected static final short[][] tableC = ByteCodec.shortMatrixFromString(
			""
			);

	public short[][] loadRuleTable() {
		return tableA;
	}

	public short[][] loadActionTable() {
		return tableB;
	}

	public short[][] loadGotoTable() {
		return tableC;
	}

	
	
	protected ParserActions engine;
	
	protected void initialize() {
		engine=new ParserActions();
	}

	/**
	 * Passes the rule index, parser, value stack and token count to the engine, so the semantic
	 * actions live in ParserActions.
	 */
	public ParseNode reduce(int inde, LRParser t, ObjectStack stack, int ntok)
			throws Exception {
		return this.engine.dispatchAction(inde, t, stack, ntok);

	}

	public int startState() {
		return 0;
	}

	public int acceptRule() {
		return 0;
	}

	public int eofSymbol() {
		return 0;
	}

	public int startSymbol() {
		return 1;
	}

	/**
	 * statementCount records the tokenizer's size at the moment the parse starts.
	 */
	public void onStart() throws Exception {
		engine.context=this;
		nextIndex = 0;
		statementCount=tokenizer.size();
		position=0;
		workBufferA.clear();
		workBufferB.clear();
	}

	/**
	 * Returns tokens in order by post-incrementing nextIndex, which onStart resets to zero.
	 */
	public ParseNode nextToken() throws Exception {
		return tokenizer.get(nextIndex++);
	}

	NodeList tokenizer = new NodeList();
	int statementCount;

	private int nextIndex;

	protected ParserContext(JdbcConnection owner) {
		this.owner=owner;
	}
	private ParserContext(int type,String source) {
		this.typeCode=type;
		this.sourceName=source;
	}
	private String sourceName=null;
	
	private JdbcConnection owner;

	private int typeCode;

	protected StorageConfig getOwnerInfo() {
		return owner==null?null:owner.getStorageConfig();
	}

	/**
	 * With an owner, the connection's storage config supplies prefetchCount in place of the type
	 * given to the constructor.
	 */
	protected int getTypeCode() {
		return owner==null?typeCode:getOwnerInfo().prefetchCount;
	}
	
	protected String getSourceName() {
		return owner==null?sourceName:getOwnerInfo().charset;
	}

	String sqlText;
	/**
	 * Always loads with tokenizer state 1, whereas parseExpression passes its own state.
	 */
	public void setSqlText(String sql) {
		loadSql(1, sql);
		
	}
	private void loadSql(int type, String sql) {
		tokenizer.state=type;
		this.sqlText=sql;
		tokenizer.setInput(new CharArrayStream(sql.toCharArray()));
	}

	int position;
	ObjectList workBufferA=new ObjectList(5);
	ObjectList workBufferB=new ObjectList(5);

	// Parses a standalone expression by wrapping it in a SELECT and returning its first field.
public static final Object parseExpression(int exproState, String expr, int type, String source)throws SQLException {
		
		try {
			ParserContext parser = new ParserContext(type,source);
			// Prefixing "SELECT " lets the statement grammar accept a bare expression, e.g. "a+1"
			// becomes "SELECT a+1".
			parser.loadSql(exproState, new StringBuffer().append("SELECT ").append(expr)
					.toString());
			
			// Takes the first QueryNode in the result's buffer and returns the first entry of its
			// keys, the parsed expression.
			return (((QueryNode) ((IndexSlot) parser.parse().value).buffer.get(0)).keys
					.get(0));
		} catch (Exception ex) {
			SQLException error;
			// A SQLException cause is chained with setNextException; any other exception has its
			// message appended. Both cases throw code 270336 with "Can't parse" and the
			// expression.
			if (ex instanceof SQLException) {
				error = SqlErrors.createSqlException(new StringBuffer()
						.append("Can't parse ").append(expr).append("").toString(), 270336);
				error.setNextException((SQLException) ex);
			} else {
				error = SqlErrors.createSqlException(new StringBuffer()
						.append("Can't parse ").append(expr).append("")
						.append(ex.getMessage()).toString(), 270336);
			}

			throw error;
		}
	}
}
