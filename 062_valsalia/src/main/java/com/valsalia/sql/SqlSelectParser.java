/*
 * Parses SQL column expressions by wrapping them in a SELECT statement and running the inherited
 * parser over the tokens of that text. An instance is either bound to a connection, whose config
 * supplies error details, or built standalone with its own error code and message. setSql loads
 * the tokenizer and reset rewinds the cursor state, while nextRow hands out tokens and
 * createCursor passes reductions to the executor.
 */
package com.valsalia.sql;

import com.valsalia.parser.ParseEntry;
import com.valsalia.parser.ParserBase;
import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectStack;
import com.valsalia.xml.parse.CharArrayInput;

import java.sql.SQLException;

public class SqlSelectParser extends ParserBase{

    protected static final short[][] keywords = ByteCodec.decodeShortTables("");
    protected static final short[][] dataTypes = ByteCodec.decodeShortTables("");
    protected static final short[][] operators = ByteCodec.decodeShortTables("");

    public short[][] getKeywords() {
        return keywords;
    }

    public short[][] getDataTypes() {
        return dataTypes;
    }

    public short[][] getOperators() {
        return operators;
    }
    
    protected void initExecutor() {
        executor = new SqlParseActions();
    }

        
    /**
     * Passes the same arguments straight to the executor's reduce, so the entry returned depends
     * on the executor that initExecutor installed.
     */
    public ParseEntry createCursor(int i, ParserBase sqlparser, ObjectStack objectstack, int _flags) throws Exception {
        return executor.reduce(i, sqlparser, objectstack, _flags);
    }

    protected SqlParseActions executor;
    
    
    
    public int getDefaultFlags() {
        return 0;    
    }

    public int getFetchSize() {
        return 0;   
    }

    public int getIsolation() {
        return 0;
    }

    public int getVersion() {
        return 1;
    }

    
    
    /**
     * Points the executor's state back at this parser and clears scopes and aliases, so a reused
     * instance keeps nothing from an earlier parse; columnCount takes the token count of the input
     * setSql last gave.
     */
    public void reset() throws Exception {
        executor.state = this;
        rowIndex = 0;
        columnCount = tokenizer.getTokenCount();
        scopeIndex = 0;
        scopes.clear();
        aliases.clear();
    }

    /**
     * Post-increment returns the token at the current index and then advances it, so the first
     * call after reset yields token 0.
     */
    public ParseEntry nextRow() throws Exception {
            return tokenizer.getToken(rowIndex++);
    }

    
    

    private BaseConnection context;
    protected SqlSelectParser(BaseConnection context) {
        this.context = context;
    }
    
    private int errorCode;
    private String errorMessage=null;
    /**
     * Used by parseQuery; with no connection, the error getters return these stored values.
     */
    private SqlSelectParser(int errorCode,String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    
    protected ConnectionInfo getErrorInfo() {
        return context==null?null:context.getConfig();
    }       
    /**
     * With a connection, the code and message come from fields of its config instead of the
     * constructor values.
     */
    protected int getErrorCode() {
        return context==null? errorCode : getErrorInfo().parseOptions;
    }
    protected String getErrorMessage() {
        return context==null? errorMessage :getErrorInfo().tableName;
    }       

    
    String sql;
    /**
     * Each call gives the tokenizer a new character input, replacing any earlier one.
     */
    public void setSql(String sql) {
        this.sql=sql;
        tokenizer.setInput(new CharArrayInput(sql.toCharArray()));
    }

    SqlTokenizer tokenizer = new SqlTokenizer();
    private int rowIndex;
    int columnCount;
    int scopeIndex;
    ObjectArrayList scopes = new ObjectArrayList(5);
    ObjectArrayList aliases = new ObjectArrayList(5);
    
    
    /**
     * For columnString "a+1" the parsed text is "SELECT a+1", and the first column of the first
     * statement is returned; any failure is rethrown as an SQLException with code 270336.
     */
    public static final Object parseQuery(int mode, String columnString,int errorCode,String errorMessage) throws SQLException {
        try {
           SqlSelectParser parser = new SqlSelectParser(errorCode,errorMessage);
           parser.tokenizer.mode = mode;

           parser.setSql(new StringBuffer().append("SELECT ").append(columnString).toString());

           // The first statement of the parse result holds the parsed column expressions.
           SelectBuilder builder = (SelectBuilder) ((ParseResult) parser.parse().value).statements.elementAt(0);
           return builder.columns.elementAt(0);
        } catch (Exception ex) {
           SQLException ex2;
           if( ex instanceof SQLException ) {
              ex2 = ErrorFactory.createSQLException(new StringBuffer().append("Can't parse ").append(columnString).append("").toString(),270336);
              // Chains the original SQLException so its details stay reachable from the wrapper.
              ex2.setNextException((SQLException) ex);
           } else {
              ex2 = ErrorFactory.createSQLException(new StringBuffer().append("Can't parse ").append(columnString).append("").append(ex.getMessage()).toString(),270336);
           }

           throw ex2;
        }
     }  

    
    
}
