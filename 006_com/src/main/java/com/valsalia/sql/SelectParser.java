/*
 * Turns SQL text into a parse tree with a table-driven parser. Input text goes through a character
 * scanner into an SqlTokenizer, bindParser resets the cursor and buffers, nextToken hands out
 * tokens, and parseStep passes each reduction to GrammarActions. querySingle parses a bare
 * expression as a one-column SELECT, and parseExpressions uses it for an index's key and FOR
 * condition.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ParseContext;
import com.dorlafen.parser.BaseParser;
import com.dorlafen.parser.ParseNode;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.xml.parse.CharArrayScanner;

import java.sql.SQLException;

public class SelectParser extends BaseParser{
    protected static final short[][] keywordTable =ByteUtils.unpackShortTable("");
    protected static final short[][] operatorTable = ByteUtils.unpackShortTable("");
    protected static final short[][] literalTable = ByteUtils.unpackShortTable("");
    protected GrammarActions parser;
    public short[][] getForTable() { return keywordTable; }
    public short[][] getIntTable() { return operatorTable; }
    public short[][] getStartTable() { return literalTable; }
    /**
     * bindParser sets parser.context, so this must run first or that assignment throws a
     * NullPointerException.
     */
    protected void initParser() {
        parser = new GrammarActions();
    }
    public ParseNode parseStep(int nType, BaseParser parent, ParseContext tokens, int nIndex) throws Exception {
        return parser.reduce(nType, parent, tokens, nIndex);
    }
    public int getStartState() { return 0; }
    public int getEndState() { return 0; }
    public int getErrorState() { return 0; }
    public int getAcceptState() { return 1; }
    /**
     * Each bind puts the token cursor back at zero and clears both buffers, so one parser can be
     * bound again to new input.
     */
    public void bindParser() throws Exception {
        parser.context = this;
        this.resultIndex = 0;
        this.columnCount = context.tokenize();
        this.rowCount = 0;
        this.fieldBuffer.clear();
        this.rowBuffer.clear();
    }
    /**
     * Returns the token at the cursor and then advances it, so successive calls read tokens 0, 1,
     * 2 and so on.
     */
    public ParseNode nextToken() throws Exception {
        return context.tokenAt(resultIndex++);
    }
    private AbstractConnection source;
    private String defaultText = null;
    private int defaultCode;
    protected SelectParser(AbstractConnection source) {
        this.source = source;
    }
    /**
     * Used by querySingle, which has no connection, so the getters below fall back to this code
     * and text.
     */
    private SelectParser(int code, String text) {
        this.defaultText = text;
        this.defaultCode = code;
    }
    protected ConnectionConfig getSourceHandle() { return source == null ? null : source.getConfig(); }
    /**
     * With no connection the fallback code is returned; otherwise the value comes from the
     * connection's config.
     */
    protected int getSourceCode() { return source == null ? defaultCode : getSourceHandle().connectionId; }
    protected String getSourceName() { return source == null ? defaultText : getSourceHandle().identifier; }
    String sqlText;
    SqlTokenizer context = new SqlTokenizer();
    int resultIndex;
    int columnCount;
    int rowCount;
    ObjectArrayList fieldBuffer = new ObjectArrayList(5);
    ObjectArrayList rowBuffer = new ObjectArrayList(5);
    public void setText(String sqlText) {
        parseText(1, sqlText);
    }
    /**
     * The mode is stored on the tokenizer before the input is set; setText always passes mode 1.
     */
    private void parseText(int nMode, String sqlText) {
        context.mode = nMode;
        this.sqlText = sqlText;
        char[] cdata = sqlText.toCharArray();
        CharArrayScanner scanner = new CharArrayScanner(cdata);
        context.setInput(scanner);
    }
    /**
     * Parses the key expression an index file's header was read with (its text, or the name under
     * which an index of one key keeps it) and its FOR condition (its text, or a filter read as
     * text) into the index's key and condition, keeping their texts. The grammar tables of this
     * release are empty, so a key expression stops here with the parser's error.
     */
    static void parseExpressions(BaseTable index, String charset) throws SQLException {
        // A filter that is not a String leaves conditionText unchanged, so the condition is parsed
        // again only if conditionText was set earlier.
        index.expressionText = index.expression instanceof String ? (String) index.expression : index.name;
        if (index.filter instanceof String)
            index.conditionText = (String) index.filter;
        index.expression = querySingle(1, index.expressionText, 0, charset);
        if (index.conditionText != null)
            index.filter = index.condition = querySingle(1, index.conditionText, 0, charset);
    }

    // Parses the text as the column list of a SELECT and returns the first column item.
    public static final Object querySingle(int nDebugLevel, String sqlText, int code, String name) throws SQLException {
        try {
            SelectParser parser = new SelectParser(code, name);
            // For example, the key text A+B becomes SELECT A+B, and its single column item A+B is
            // returned.
            parser.parseText(nDebugLevel, new StringBuffer().append("SELECT ").append(sqlText).toString());
            // A result that is not a ParsedQuery whose first statement is a SelectBuilder fails
            // the cast, and that exception lands in the catch below.
            return ((SelectBuilder) ((ParsedQuery) parser.parse().value).statements.get(0)).columns.get(0);
        } catch(Exception ex) {
            SQLException se;
            // A parser SQLException is chained behind a new error; any other exception has its
            // message appended to the error text instead.
            if (ex instanceof SQLException) {
                se = com.dorlafen.global.ErrorFactory.create(new StringBuffer().append("Can't parse ").append(sqlText).append("").toString(), 270336);
                se.setNextException((SQLException) ex);
            }
            else
                se = com.dorlafen.global.ErrorFactory.create(new StringBuffer().append("Can't parse ").append(sqlText).append("").append(ex.getMessage()).toString(), 270336);
            throw se;
        }
    }
}
