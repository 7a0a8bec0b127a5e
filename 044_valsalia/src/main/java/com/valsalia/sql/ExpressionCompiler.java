/*
 * Compiles a single SQL expression by driving an LR parser over tokens from a SqlParser. init
 * supplies the characters and text, reset moves the text, the parser mode and fresh lists into a
 * ParserActions delegate, and prepare passes each reduction to that delegate. evaluate prepends
 * '?', parses, and returns the first entry's expression.
 */
package com.valsalia.sql;

import com.valsalia.cursor.LrParser;
import com.valsalia.cursor.ParseResult;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.DateUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectStack;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class ExpressionCompiler extends LrParser {
    protected static final short[][] emptyNullTypes = ByteUtil.toShortArrays("");
    protected static final short[][] emptyVoidTypes = ByteUtil.toShortArrays("");
    protected static final short[][] emptyGotoTypes = ByteUtil.toShortArrays("");
    protected ParserActions delegate;
    SqlParser parser;
    String sqlText;

    public ExpressionCompiler() {
    	parser = new SqlParser();
    	sqlText = null;
    }
    
    public short[][] getNullTypes() {
        return emptyNullTypes;
    }
    
    public short[][] getVoidTypes() {
    	return emptyVoidTypes;
    }
    
    public short[][] getGotoTypes() {
    	return emptyGotoTypes;
    }
    
    protected void initDelegate() {
    	delegate = new ParserActions();
    }
    
    /**
     * The delegate must already exist through initDelegate, because this call dereferences it.
     */
    public ParseResult prepare(int actionNum, LrParser parser, ObjectStack stack, int baseSP) throws SQLException {
    	return delegate.reduce(actionNum, parser, stack, baseSP);
    }

    public int getMaxRows() {
    	return 0;
    }

    public int getFetchSize() {
    	return 0;
    }
    
    public int getQueryTimeout() {
    	return 0;
    }
    
    public int getResultType() {
    	return 1;
    }

    /**
     * Fresh table and column lists and a zero depth keep state from any earlier parse out of this
     * one.
     */
    public void reset() throws SQLException {
    	delegate.encoding = sqlText;
    	delegate.mode = parser.getMode();
    	delegate.depth = 0;
    	delegate.tableStack = new ObjectList(5);
    	delegate.columnStack = new ObjectList(5);
    }

    public ParseResult getResultSet() throws SQLException {
        return parser.nextToken();
    }

	/**
	 * Call this before parsing, since reset later copies the stored text into the delegate.
	 */
	public void init(char ac[], String sqlText) {
		this.sqlText = sqlText;
		parser.setInput(ac);
	}

	public final static Object evaluate(int dataType, char exressionText[], String encoding) throws SQLException {
		try {
			// For the input "a+b", the buffer has four slots and holds "?a+b".
			char btSql[] = new char[exressionText.length + 1];
			btSql[0] = '?'; // the expression is parsed with a leading '?' operator
			System.arraycopy(exressionText, 0, btSql, 1, exressionText.length);
			ExpressionCompiler processor = new ExpressionCompiler();
			processor.init(btSql, encoding);
			processor.parser.dataType = dataType;
			// Only entry 0 of the RowBucket is read.
			return ((ResultValue)((RowBucket)processor.parse().value).entries.getRaw(0)).expression;
		} catch (SQLException e) {
			// The original exception is chained behind the new one, so its cause stays reachable.
			SQLException e2 = SQLState.SQLException(DateUtil.toText(exressionText)+"", 270336);
			e2.setNextException(e);
			throw e2;
		}
	}

}
