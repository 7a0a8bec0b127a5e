/*
 * Parses SQL text with a table-driven parser that reads tokens from an SqlScanner and hands each
 * reduction to SqlParserActions. Text reaches the scanner through parseSql before parse() runs.
 * userInit links the actions back to this parser, resets the token cursor and clears both caches.
 * When a connection is present, mode and source come from its config; otherwise they come from the
 * constructor.
 */
package com.valsalia.sql;

import com.dorlafen.parsing.ParseSymbol;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectStack;
import com.valsalia.storage.StorageConfig;
import com.valsalia.xml.parse.CharArrayParser;

import java.sql.SQLException;

public class SqlQueryParser extends com.dorlafen.parser.BaseParser {

    private String source = null;
    private int mode;
    int columnCount;
    int currentRow;
    private int rowIndex;
    ObjectArrayList statementCache = new ObjectArrayList(5);
    ObjectArrayList resultCache = new ObjectArrayList(5);


    SqlScanner parser = new SqlScanner();

    private AbstractConnection connection;

    /**
     * Used only by parseSelect; with no connection, getMode and getSource return these stored
     * values.
     */
    private SqlQueryParser(int mode, String source) {
        this.mode = mode;
        this.source = source;

    }

    @Override
    public short[][] getKeywordTable() {
        return keywords;
    }

    @Override
    public short[][] getFunctionTable() {
        return functions;
    }

    @Override
    public short[][] getOperatorTable() {
        return operators;
    }

    protected static final short[][] keywords = ByteUtil.decodeTable("");
    protected static final short[][] functions = ByteUtil.decodeTable("");
    protected static final short[][] operators = ByteUtil.decodeTable("");
    protected SqlParserActions executor;

    @Override
    protected void initActions() {
        executor = new SqlParserActions();
    }

    @Override
    public ParseSymbol performAction(int operator,
                        com.dorlafen.parser.BaseParser parser,
                        ObjectStack semantics, int type) throws Exception {
        return executor.reduce(operator, parser, semantics, type);
    }

    @Override
    public int startState() {
        return 0;
    }

    @Override
    public int startProduction() {
        return 0;
    }

    @Override
    public int endOfInputSymbol() {
        return 0;
    }

    @Override
    public int errorSymbol() {

        return 1;
    }

    @Override
    public void userInit() throws Exception {
        // Gives the reduction code access to this parser's state.
        executor.context = this;
        rowIndex = 0;
        // Taken from the scanner's current token count, so the input must be set before init.
        columnCount = parser.tokenCount();

        currentRow = 0;
        statementCache.clear();
        resultCache.clear();

    }

    @Override
    public ParseSymbol nextToken() throws Exception {

        // The post-increment makes each call return the next token, starting at index 0 after
        // userInit.
        return parser.tokenAt(rowIndex++);

    }

    protected StorageConfig getSession() {
        return connection == null ? null : connection.getConfig();
    }

    protected int getMode() {
        // With a connection, the mode is the config's maxPages rather than the constructor value.
        return connection == null ? mode : getSession().maxPages;
    }

    String sqlText;

    protected String getSource() {
        return connection == null ? source : getSession().source;
    }

    public void setSqlText(String s) {
        // Public callers always pass scanner flag 1.
        parseSql(1, s);
    }

    private void parseSql(int flag, String s) {

        parser.flags = flag;
        this.sqlText = s;

        parser.setInput(new CharArrayParser(s.toCharArray()));
    }

    protected SqlQueryParser(AbstractConnection connection) {

        this.connection = connection;

    }

    // Parses the expression as the single column of a SELECT and returns that column.
    public static final Object parseSelect(int flag, String s, int mode, String src) throws SQLException {
        try {
            SqlQueryParser parser = new SqlQueryParser(mode, src);

            // Prefixing "SELECT " lets a bare expression go through the statement grammar; for
            // example "a+1" is parsed as "SELECT a+1".
            parser.parseSql(flag, "SELECT " + s);
            ParseSymbol result = parser.parse();
            // The result must be a PendingUpdates whose first item is a SelectIntoOutfile; any
            // other shape throws ClassCastException, which the catch below rewraps.
            PendingUpdates statementList = (PendingUpdates) result.value;
            SelectIntoOutfile selectStatement = (SelectIntoOutfile) statementList.items.getElement(0);
            return selectStatement.columns.getElement(0);
        } catch (Exception e) {
            // For an SQLException the cause is chained as the next exception, and for any other
            // exception its message is appended to the text.
            SQLException sqlException = e instanceof SQLException ? ErrorFactory.newSQLException("Can't parse " + s + "", 270336) : ErrorFactory.newSQLException("Can't parse " + s + "" + e.getMessage(), 270336);
            if (e instanceof SQLException) {
                sqlException.setNextException((SQLException) e);
            }
            throw sqlException;
        }
    }
}
