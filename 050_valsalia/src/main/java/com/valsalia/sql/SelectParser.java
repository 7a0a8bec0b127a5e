/*
 * Runs an LR parse over SQL text: parseSql gives the text to a SqlLexer, createState passes its
 * tokens one at a time to the base LRParser, and each reduction goes to a ParserActions delegate.
 * onStart must run before any token is pulled, because it links the delegate back to this parser
 * and resets the token position, row index and both stacks. Settings come either from an
 * ExecutionContext or from a code and text pair, and getCode and getText prefer the context when
 * one is set.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectStack;
import com.valsalia.global.SQLState;
import com.valsalia.parser.LRParser;
import com.valsalia.parser.Symbol;

import java.io.StringReader;
import java.sql.SQLException;

public class SelectParser extends LRParser {
    /**
     * These tables are decoded once per class and shared: the action getter returns keywordTable,
     * the goto getter operatorTable and the rule getter symbolTable.
     */
    protected static final short[][] keywordTable = ArrayUtil.decodeTable("");
    protected static final short[][] operatorTable = ArrayUtil.decodeTable("");
    protected static final short[][] symbolTable = ArrayUtil.decodeTable("");
    protected ParserActions delegate;
    protected ExecutionContext source;
    private int code;
    private String text;
    String sql;
    SqlLexer parser;
    private int position;
    int columnCount;
    int rowIndex;
    ObjectList pendingStack;
    ObjectList resultStack;

    @Override
    public short[][] getActionTable() {
        return keywordTable;
    }

    @Override
    public short[][] getGotoTable() {
        return operatorTable;
    }

    @Override
    public short[][] getRuleTable() {
        return symbolTable;
    }

    @Override
    protected void init() {
        // reduce calls this delegate, so it must exist before the first reduction.
        this.delegate = new ParserActions();
    }

    @Override
    public Symbol reduce(final int index, final LRParser lrParser, final ObjectStack state, final int top) throws Exception {
        return this.delegate.reduce(index, lrParser, state, top);
    }

    @Override
    public int getStartState() {
        return 0;
    }

    @Override
    public int getEofSymbol() {
        return 0;
    }

    @Override
    public int getStackTop() {
        return 0;
    }

    @Override
    public int getCurrentSymbol() {
        return 1;
    }

    @Override
    public void onStart() throws Exception {
        // The back reference lets the delegate's actions read this parser's fields, such as
        // columnCount and the two stacks.
        this.delegate.parserState = this;
        this.position = 0;
        // The column count is read again from the lexer at each parse start, not at construction.
        this.columnCount = this.parser.getColumnCount();
        this.rowIndex = 0;
        this.pendingStack.clear();
        this.resultStack.clear();
    }

    @Override
    public Symbol createState() throws Exception {
        // The post-increment walks the tokens in order: the first call returns token 0, the next
        // token 1, and so on.
        return this.parser.tokenAt(this.position++);
    }

    protected SelectParser(final ExecutionContext source) {
        this.text = null;
        this.parser = new SqlLexer();
        this.pendingStack = new ObjectList(5);
        this.resultStack = new ObjectList(5);
        this.source = source;
    }

    private SelectParser(final int code, final String text) {
        this.text = null;
        this.parser = new SqlLexer();
        this.pendingStack = new ObjectList(5);
        this.resultStack = new ObjectList(5);
        this.code = code;
        this.text = text;
    }

    protected int getCode() {
        // With a context present its flags win, and the code given to the other constructor is
        // ignored.
        return (this.source == null) ? this.code : this.source.flags;
    }

    protected String getText() {
        return (this.source == null) ? this.text : this.source.encoding;
    }

    public void parseSql(final String sql) {
        this.sql = sql;
        this.parser.setInput(new StringReader(this.sql));
    }

    // Parses a single expression by wrapping it in a SELECT and returns its first column value.
    public static final Object parseColumn(final int mode, final String expression, final int code, final String text) throws SQLException {
        try {
            final SelectParser selectParser = new SelectParser(code, text);
            selectParser.parser.mode = mode;
            // The prefix makes the expression a full statement, so "1+2" is parsed as "SELECT
            // 1+2".
            selectParser.parseSql("SELECT " + expression);
            // The result is the first argument of the first parsed command, which is taken as the
            // value of the only column.
            return ((ExtraParams)((ParsedSql)selectParser.parse().value).commands.get(0)).batchArgs.get(0);
        }
        catch (Exception ex) {
            SQLException sqlException;
            // A SQLException cause is chained whole through setNextException, while any other
            // exception adds only its message to the text.
            if (ex instanceof SQLException) {
                sqlException = SQLState.SQLException("Can't parse " + expression + "", 270336);
                sqlException.setNextException((SQLException)ex);
            }
            else {
                sqlException = SQLState.SQLException("Can't parse " + expression + "" + ex.getMessage(), 270336);
            }
            throw sqlException;
        }
    }
}
