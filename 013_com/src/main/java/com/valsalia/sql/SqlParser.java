/*
 * An LR parser for SQL text that feeds the base parser tokens from its own Tokenizer and hands
 * each reduction to a ParseActions instance. Text goes in through setSqlText, and reset then
 * rewinds the token index and clears the two buffers. Position and source text come from the
 * connection's Session when the parser was built with a connection, and from fixed constructor
 * values otherwise. The static helper builds a stand-alone parser with no connection.
 */
package com.valsalia.sql;

import com.dorlafen.parser.LrParser;
import com.dorlafen.parser.Symbol;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ParseState;
import com.valsalia.concurrent.Session;
import com.valsalia.xml.parse.CharInput;

import java.sql.SQLException;

public class SqlParser extends LrParser
{

    /**
     * With a connection as context, getPosition and getSourceText read the connection's current
     * Session instead of the fields set here.
     */
    protected SqlParser(JdbcConnection paramJdbcConnection)
    {
        bufferA = new ObjectArrayList(5);
        bufferB = new ObjectArrayList(5);
        source = null;
        tokenizer = new Tokenizer();
        context = paramJdbcConnection;
    }

    /**
     * Stand-alone form: context stays null, so the given position and source are what the getters
     * return.
     */
    private SqlParser(int paramInt, String paramString)
    {
        bufferA = new ObjectArrayList(5);
        bufferB = new ObjectArrayList(5);
        source = null;
        tokenizer = new Tokenizer();
        position = paramInt;
        source = paramString;
    }

    protected Session getSession()
    {
        return context != null ? context.getSession() : null;
    }

    protected int getPosition()
    {
        return context != null ? getSession().position : position;
    }

    protected String getSourceText()
    {
        return context != null ? getSession().sourceText : source;
    }

    // Parses the expression as "SELECT <expression>" and returns the first value of the first select item.
    public static final Object parseSelectExpression(int paramInt, String paramString1, int paramInt1, String paramString2)
        throws SQLException
    {
        try
        {
            SqlParser sqlparser = new SqlParser(paramInt1, paramString2);
            // The caller's option bits go straight onto the tokenizer before any text is
            // tokenized.
            sqlparser.tokenizer.options = paramInt;
            sqlparser.setSqlText((new StringBuffer("SELECT ")).append(paramString1).toString());
            // For the input "a+1" the parser sees "SELECT a+1", and the first value of its first
            // select item is returned.
            return ((SelectItem)((SelectStatement)sqlparser.parse().value).items.get(0)).values.get(0);
        }
        catch(Exception exception)
        {
            // An SQLException is chained under a new "Can't parse" error, so the original stays
            // reachable; any other exception only adds its message text.
            if(exception instanceof SQLException)
            {
                SQLException sqlexception = com.dorlafen.global.SqlErrors.create((new StringBuffer("Can't parse ")).append(paramString1).append("").toString(), 270336);
                sqlexception.setNextException((SQLException)exception);
                throw sqlexception;
            } else
            {
                throw com.dorlafen.global.SqlErrors.create((new StringBuffer("Can't parse ")).append(paramString1).append("").append(exception.getMessage()).toString(), 270336);
            }
        }
    }

    public short[][] getKeywordTable()
    {
        return keywordTable;
    }

    public short[][] getOperatorTable()
    {
        return operatorTable;
    }

    public short[][] getDelimiterTable()
    {
        return delimiterTable;
    }

    protected void initParser()
    {
        parser = new ParseActions();
    }

    /**
     * The rule number and right-hand length pass unchanged to ParseActions, which builds the
     * reduced symbol.
     */
    public Symbol parseAt(int i, LrParser lrelement, ParseState leftcontext, int rightlen)
        throws Exception
    {
        return parser.reduce(i, lrelement, leftcontext, rightlen);
    }

    public int getTokenLimit()
    {
        return 0;
    }

    public int getFlags()
    {
        return 0;
    }

    public int getOffset()
    {
        return 0;
    }

    public int getVersion()
    {
        return 1;
    }

    public void reset()
        throws Exception
    {
        // ParseActions reaches this parser's state through its context field, so the link is reset
        // on every reset call.
        parser.context = this;
        index = 0;
        // The count comes from the tokenizer's current input, so it reflects the text last given
        // to setSqlText.
        paramCount = tokenizer.tokenCount();
        counter = 0;
        bufferA.clear();
        bufferB.clear();
    }

    public Symbol nextStatement()
        throws Exception
    {
        // Hands out tokens one at a time in order; index starts again from zero only on reset.
        return tokenizer.tokenAt(index++);
    }

    public void setSqlText(String paramString)
    {
        sqlText = paramString;
        tokenizer.setInput(new CharInput(paramString.toCharArray()));
    }

    protected static final short keywordTable[][];
    protected static final short operatorTable[][];
    protected static final short delimiterTable[][];
    protected ParseActions parser;
    private JdbcConnection context;
    private int position;
    int paramCount;
    int counter;
    ObjectArrayList bufferA;
    ObjectArrayList bufferB;
    private String source;
    String sqlText;
    private int index;
    Tokenizer tokenizer;

    /**
     * The three tables are decoded once when the class loads, and all instances share the same
     * arrays through the getters.
     */
    static 
    {
        keywordTable = com.dorlafen.global.TableDecoder.decode("");
        operatorTable = com.dorlafen.global.TableDecoder.decode("");
        delimiterTable = com.dorlafen.global.TableDecoder.decode("");
    }
}
