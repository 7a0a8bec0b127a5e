/*
 * Parses SQL text by pairing a per-instance Lexer with a ParserActions engine, tracking a token
 * position and two stacks. The engine is only assigned in createEngine, so that call must come
 * before reset or parse, both of which use it. reset binds the engine back to this parser, rewinds
 * the token position and clears both stacks. nextToken then hands out lexer tokens in order.
 * evaluateExpression uses this machinery to turn a lone expression into a SELECT and pull out its
 * first selected value.
 */
package com.valsalia.sql;

import com.valsalia.storage.DatabaseConfig;

public class SqlParser extends com.valsalia.parse.ParseState {
    protected static final short[][] keywordTable = com.valsalia.global.TableDecoder.decode("");

    protected static final short[][] operatorTable = com.valsalia.global.TableDecoder.decode("");

    protected static final short[][] functionTable = com.valsalia.global.TableDecoder.decode("");

    public short[][] getKeywordTable() {
        return keywordTable;
    }

    public short[][] getOperatorTable() {
        return operatorTable;
    }

    public short[][] getFunctionTable() {
        return functionTable;
    }

    protected void createEngine() {
        engine = new ParserActions();
    }

    public com.valsalia.parse.ParseItem parse(int dialect, com.valsalia.parse.ParseState scanner,
            com.valsalia.global.ObjectArrayList or, int pl) throws Exception {
        // All parsing work is delegated to the engine; this method only forwards its four
        // arguments unchanged.
        return engine.performAction(dialect, scanner, or, pl);
    }

    // characteristics
    public int getCaseSensitivity() {
        return 0;
    }

    public int getStartRule() {
        return 0;
    }

    public int getEscapeMode() {
        return 0;
    }

    public int getErrorSymbol() {
        return 1;
    }

    public void reset() throws Exception {
        // The engine is pointed back at this parser, and the position and stack state rewound, so
        // that the instance can be parsed again.
        engine.parser = this;
        tokenIndex = 0;
        tokenCount = lexer.countTokens();
        state = 0;
        voidStack.clear();
        nullStack.clear();
    }

    public com.valsalia.parse.ParseItem nextToken() throws Exception {
        // The post-increment makes the first call after reset return token 0, then 1, and so on.
        return lexer.getToken(tokenIndex++);
    }

    private int tokenIndex;
    protected ParserActions engine;
    int tokenCount;
    int state;
    // STACKS
    com.valsalia.global.ObjectArrayList voidStack = new com.valsalia.global.ObjectArrayList(5);
    com.valsalia.global.ObjectArrayList nullStack = new com.valsalia.global.ObjectArrayList(5);


    Lexer lexer;

    private DatabaseConfig source;
    private int mode;
    private String name = null;
    {

        lexer = new Lexer();


    }

    protected SqlParser(DatabaseConfig cb) {
        source = cb;
    }

    private SqlParser(int as, String temp) {
        mode = as;
        name = temp;
    }

    protected int getMode() {
        // A config, when present, wins; the private constructor leaves source null, so
        // evaluateExpression's parser reports the url argument as its mode.
        return this.source == null ? this.mode : this.source.flags;
    }

    protected String getName() {
        return this.source == null ? this.name : this.source.charset;
    }

    public void setInput(String se) {
        lexer.setReader(new java.io.StringReader(se));
    }

    // Parses the expression as a SELECT list and returns the first selected value
    public static final Object evaluateExpression(int scopes, String expre, int url, String memberFi)

    throws java.sql.SQLException {

        try {
            // With the private constructor, getMode and getName return url and memberFi.
            SqlParser parser = new SqlParser(url, memberFi);
            parser.lexer.scopes = scopes;
            // For example, "a+1" becomes "SELECT a+1".
            parser.setInput("SELECT " + expre);
            return ((ExecuteRequest) ((ParseTree) parser.parseInput().value).nodes.get(0)).paramIndexes.get(0);
        } catch (Exception ex) {
            java.sql.SQLException error;
            // The original SQLException is chained as the next exception, while any other failure
            // has only its message appended to the text.
            if (ex instanceof java.sql.SQLException) {
                error = com.valsalia.global.SQLState.SQLException("Can't parse " + expre
                        + "", 270336);
                error.setNextException((java.sql.SQLException) ex);
                throw error;
            } else {
                throw com.valsalia.global.SQLState.SQLException("Can't parse " + expre + ""
                        + ex.getMessage(), 270336);
            }
        }
    }
}
