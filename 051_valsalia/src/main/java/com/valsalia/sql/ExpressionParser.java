/*
 * Parses a standalone SQL expression and returns its computed value. TableParser drives the parse
 * with the tables and hooks supplied here: initialize hands the text to the tokenizer, initParser
 * resets the shared ParserActions state, getTokens feeds tokens, and createCursor forwards each
 * reduction to that state. The state field stays null until createState runs, so createState must
 * come before initParser and createCursor.
 */
package com.valsalia.sql;

import com.valsalia.global.ByteConverter;
import com.valsalia.global.CharArrayUtil;
import com.valsalia.global.FileList;
import com.valsalia.global.ObjectStack;
import com.valsalia.global.SQLState;
import com.valsalia.parser.Symbol;
import com.valsalia.parser.TableParser;

import java.sql.SQLException;

/**该类是一个paser实现类，
 * 具体用途参见<code>com.valsalia.parser.TableParser</code>
 */
public class ExpressionParser extends TableParser {

	protected static final short[][] nullTable = ByteConverter
	.decodeTable("");
	protected static final short[][] voidTable = ByteConverter
	.decodeTable("");
	protected static final short[][] gotoTable = ByteConverter
	.decodeTable("");
    protected ParserActions state;

	SqlTokenizer tokenizer=new SqlTokenizer();
	
	/**
	 * Context text. It stays null until initialize sets it, and initParser copies it into the
	 * state.
	 */
	String sqlText=null;
	
	public short[][] getNullTable() {
		return nullTable;
	}

	public short[][] getVoidTable() {
		return voidTable;
	}

	public short[][] getGotoTable() {
		return gotoTable;
	}

	protected void createState() {
		state=new ParserActions();
	}

	public Symbol createCursor(int i, TableParser globaltxt, ObjectStack flag,
			int j) throws SQLException {
		return state.reduce(i, globaltxt, flag, j);
	}

	public int getCaseSensitivity() {
        return 0;
    }

	public int getFlags() {
		return 0;
	}

	public int getByteMode() {
		return 0;
	}

	public int getMode() {
		return 1;
	}

	public void initParser() throws SQLException {
        state.stringContext = sqlText;
        state.sourceType = tokenizer.sourceType();
        state.depth = 0;
        // Fresh stacks on every call, so no entries from an earlier parse carry over.
        state.tableStack = new FileList(5);
        state.aliasStack = new FileList(5);
    }

	public Symbol getTokens() throws SQLException {
		return tokenizer.nextToken();
	}

	public void initialize(char[] sqlorscript, String stringcontext) {
		sqlText=stringcontext;
		 tokenizer.setInput(sqlorscript);
	}

    public static final Object evaluate(int mode, char[] expr, String sql) throws SQLException
    {
        try
        {
        	//构造表达式的sql形式。
        	char[] sqlchars=new char[expr.length+1];
        	// The leading '?' turns an expression into statement form; for example, "a+1" becomes
        	// "?a+1", one char longer.
        	sqlchars[0]='?';System.arraycopy(expr,0,sqlchars,1,expr.length);
            ExpressionParser exprParser = new ExpressionParser();
            exprParser.initialize(sqlchars, sql);
            // The tokenizer mode is set after initialize and before parse.
            exprParser.tokenizer.mode = mode;
            // A result of another type throws ClassCastException, which the SQLException handler
            // does not catch.
            StatementNode pa = (StatementNode) exprParser.parse().value;
            ExpressionNode dmf = (ExpressionNode) pa.items
                .get(0);
            return dmf.value;
        }
        catch (SQLException e)
        {
            // Wraps the failure with the expression text and code 270336, chaining the original
            // error.
            SQLException ex = SQLState.SQLException(new StringBuffer().append("")
                    .append(CharArrayUtil.toText(expr)).append("").toString(), 270336);
            ex.setNextException(e);
            throw ex;
        }
    }

	
	
}
