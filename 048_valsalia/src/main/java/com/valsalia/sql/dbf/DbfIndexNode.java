/*
 * Base class for DBF index nodes. Each node keeps its owning DBFIndex, a table slot that selects
 * its file handle, an optional parent and linked field, and its node bytes and flags in fields
 * inherited from QueryState. Subclasses supply validity checks, type, value reading and seeking.
 * parseIndexExpressions evaluates the node's sqlText and label through parseCondition.
 * parseCondition tries ExpressionEvaluator on the raw text, then after rewriting dotted operators,
 * then after rewriting '!' and '#', and finally after turning one '$' test into a LOCATE call.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.FileAccess;
import com.valsalia.global.SQLState;
import com.valsalia.sql.ExpressionEvaluator;
import com.valsalia.sql.QueryState;
import com.valsalia.util.CharArrays;
import com.valsalia.util.CharBuilder;

import java.sql.SQLException;


abstract class DbfIndexNode extends QueryState
{

    /**
     * Owning index; getFile reads this node's handle from its indexHandles array at position
     * tableIndex.
     */
    protected DBFIndex index = null;
    protected int tableIndex;



    protected int state;
    protected int mode;
    /**
     * Parent node, or null; getRoot returns this node itself when it is null.
     */
    protected DbfIndexNode parent;


    protected IndexNodeBase linkedField;

    protected abstract boolean isValid()
        throws SQLException;

    protected abstract int getType();

    protected abstract int readValue()
        throws SQLException;

    protected abstract void seek(int i)
        throws SQLException;

    // Turns "left $ right" into "LOCATE(right,left,0)>=0"
    private static char[] rewriteDollarExpr(char expr[])
    {
        int ix = CharArrays.indexOf(expr, new char[] {
            '$'
        }, 0);
        // Only the first '$' is handled; if there is none, or it sits at index 0 or is the last
        // character, the input comes back unchanged.
        if(ix <= 0 || ix + 1 == expr.length)
            return expr;
        // Walks left over spaces to the end of the left operand; reaching index 0 gives up and
        // returns the input.
        int en = ix - 1;
        while(expr[en] == ' ')
            if(--en <= 0)
                return expr;

        int st;
        // A quoted left operand runs back to the previous quote of the same kind; with no opening
        // quote the input is returned as is.
        if(expr[en] == '\'' || expr[en] == '"')
        {
            if(en == 0)
                return expr;
            char stopChar = expr[en] != '\'' ? '"' : '\'';
            st = en - 1;
            do
            {
                if(expr[st] == stopChar)
                    break;
                if(--st < 0)
                    return expr;
            } while(true);
        } else
        {
            // Otherwise the left operand is the run of letters, digits and underscores ending at
            // en, and st++ steps back onto its first character.
            st = en;
            do
            {
                if(expr[st] != '_' && !Character.isLetterOrDigit(expr[st]))
                    break;
                if(--st < 0)
                    break;
            } while(true);
            st++;
        }
        // The right operand is found the same way going forward: skip spaces, then take a quoted
        // string up to its closing quote or an identifier run; running off the end without an
        // operand or a closing quote returns the input.
        int st1 = ix + 1;
        while(expr[st1] == ' ')
            if(++st1 == expr.length)
                return expr;
        int en1;
        if(expr[st1] == '\'' || expr[st1] == '"')
        {
            if(st1 + 1 == expr.length)
                return expr;
            char stopChar = expr[st1] != '\'' ? '"' : '\'';
            for(en1 = st1 + 1; expr[en1] != stopChar;)
                if(++en1 == expr.length)
                    return expr;

        } else
        {
            en1 = st1;
            do
            {
                if(expr[en1] != '_' && !Character.isLetterOrDigit(expr[en1]))
                    break;
                if(++en1 == expr.length)
                    break;
            } while(true);
            en1--;
        }
        // Example: "'ab' $ NAME" gives st=0, en=3, st1=7 and en1=10, and becomes
        // "LOCATE(NAME,'ab',0)>=0"; text before st and after en1 is kept.
        CharBuilder sb = new CharBuilder(expr.length + 7);
        sb.append(expr, 0, st);
        sb.append("LOCATE(");
        sb.append(expr, st1, (en1 + 1) - st1);
        sb.append(",");
        sb.append(expr, st, (en + 1) - st);
        sb.append(",0)>=0");
        sb.append(expr, en1 + 1, expr.length - en1 - 1);
        char rc[] = sb.toString().toCharArray();
        return rc;
    }

    /**
     * Each attempt works on the text produced by the previous rewrite, so the rewrites stack; if
     * all four fail, the exception from the first, unmodified attempt is rethrown.
     */
    protected static Object parseCondition(char sqlWhereText[], String rootPath)
        throws SQLException
    {
        try
        {
            return ExpressionEvaluator.evaluate(sqlWhereText, rootPath);
        }
        catch(SQLException ex)
        {
            // Dotted operators, matched case-insensitively after the leading dot; the
            // three-character entries are the literals .T. and .F..
            final char opers[][] = {
                {
                    '.', 'A', 'N', 'D', '.'
                }, {
                    '.', 'O', 'R', '.'
                }, {
                    '.', 'N', 'O', 'T', '.'
                }, {
                    '.', 'T', '.'
                }, {
                    '.', 'F', '.'
                }
            };
            CharBuilder sb = new CharBuilder(sqlWhereText.length);
            for(int x = 0; x < sqlWhereText.length; x++)
                if(sqlWhereText[x] != '.' || x >= sqlWhereText.length - 2)
                {
                    sb.append(sqlWhereText[x]);
                } else
                {
                    int q;
                    for(q = 0; q < opers.length; q++)
                    {
                        // Skips any operator that would run past the end of the text.
                        if(x >= (sqlWhereText.length + 1) - opers[q].length)
                            continue;
                        int j;
                        for(j = 1; j < opers[q].length; j++)
                        {
                            char ch = sqlWhereText[x + j];
                            if(ch >= 'a' && ch <= 'z')
                                ch -= 32;
                            if(ch != opers[q][j])
                                break;
                        }

                        if(j == opers[q].length)
                            break;
                    }

                    // Example: "a.and.b" becomes "a AND b" and ".t." becomes "true"; x then jumps
                    // to the operator's closing dot, so scanning resumes right after it.
                    if(q < opers.length)
                    {
                        if(opers[q].length == 3)
                        {
                            if(opers[q][1] == 'T')
                                sb.append("true");
                            else
                                sb.append("false");
                        } else
                        {
                            sb.append(' ');
                            sb.append(opers[q], 1, opers[q].length - 2);
                            sb.append(' ');
                        }
                        x += opers[q].length - 1;
                    } else
                    {
                        sb.append(sqlWhereText[x]);
                    }
                }

            sqlWhereText = sb.toString().toCharArray();
            try
            {
                return ExpressionEvaluator.evaluate(sqlWhereText, rootPath);
            }
            catch(SQLException ex1)
            {
                // Second rewrite: a '!' that is not last and not followed by '=' becomes " NOT ",
                // and a '#' anywhere but last becomes " != ", so "a#1" reads "a != 1".
                sb = new CharBuilder(sqlWhereText.length);
                for(int x = 0; x < sqlWhereText.length; x++)
                    if(sqlWhereText[x] == '!')
                    {
                        if(x < sqlWhereText.length - 1 && sqlWhereText[x + 1] != '=')
                            sb.append(" NOT ");
                        else
                            sb.append(sqlWhereText[x]);
                    } else
                    if(sqlWhereText[x] == '#' && x < sqlWhereText.length - 1)
                        sb.append(" != ");
                    else
                        sb.append(sqlWhereText[x]);

                sqlWhereText = sb.toString().toCharArray();
                try
                {
                    return ExpressionEvaluator.evaluate(sqlWhereText, rootPath);
                }
                catch(SQLException e)
                {

                    try{
                        return ExpressionEvaluator.evaluate(rewriteDollarExpr(sqlWhereText),rootPath);
                    }
                    catch(SQLException ex2){
                        throw ex;
                    }
                }
            }
        }
    }

    protected FileAccess getFile()
    {
        return index.indexHandles[tableIndex];
    }

    protected DbfIndexNode getRoot()
    {
        return parent != null?parent:this;
    }

    protected IndexNodeBase getLinkedField()
    {
        return linkedField;
    }

    /**
     * buffPtr, node and nodeFlags are stored in the inherited rowCount, dataBytes and flags
     * fields; state and mode start at zero.
     */
    protected DbfIndexNode(DBFIndex index, int tableIndex, int buffPtr, DbfIndexNode parent, byte node[], int nodeFlags)
    {
        this.index = null;
        state = 0;
        this.mode = 0;
        this.parent = null;
        linkedField = null;
        this.index = index;
        this.tableIndex = tableIndex;
        rowCount = buffPtr;
        this.parent = parent;
        dataBytes = node;
        flags = nodeFlags;
    }

    /**
     * Parses sqlText into cachedValue and label into defaultValue, each only when it is non-null;
     * with removeAlias set, the text first passes through CharArrays.replace for the "FIELD->"
     * prefix.
     */
    protected void parseIndexExpressions(String rootPath, boolean removeAlias)
        throws SQLException
    {
        try
        {
            if(sqlText != null)
                if(removeAlias)
                    cachedValue = parseCondition(CharArrays.replace(sqlText.toCharArray(), "FIELD->".toCharArray(), null), rootPath);
                else
                    cachedValue = parseCondition(sqlText.toCharArray(), rootPath);
            if(label != null)
                if(removeAlias)
                    defaultValue = parseCondition(CharArrays.replace(label.toCharArray(), "FIELD->".toCharArray(), null), rootPath);
                else
                    defaultValue = parseCondition(label.toCharArray(), rootPath);
        }
        catch(SQLException ex)
        {
            // The message names sqlText while cachedValue is still null and names label otherwise;
            // the parser's exception is chained as the next exception.
            SQLException ex2 = SQLState.SQLException("Can't parse index expression " + (cachedValue == null ? sqlText : label), 270336);
            ex2.setNextException(ex);
            throw ex2;
        }
    }
}
