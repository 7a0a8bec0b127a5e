/*
 * Pairs a SQL string with the action list Parser produces for it. Parsing happens in the
 * constructor, so a syntax error surfaces as an SQLException before the object exists. clone
 * copies the action list through ObjectList.clone and keeps the same SQL text, while releaseParsed
 * empties and drops the list, and finalize runs it too.
 */
package com.valsalia.sql;

import com.valsalia.util.ObjectList;

import java.sql.SQLException;

class StatementInfo {
    private String sql;
    protected ObjectList parsedStatement;

    private StatementInfo(String sql, ObjectList parsedStatement) {
        this.sql = sql;
        this.parsedStatement = parsedStatement;
    }

    protected StatementInfo(String sql, String dbName) throws SQLException {
        this(sql, parse(sql, dbName));
    }

    protected Object clone() {
        return new StatementInfo(sql, (ObjectList)parsedStatement.clone());
    }

    /**
     * The null check makes a second call, such as from finalize after an explicit release, do
     * nothing.
     */
    protected void releaseParsed() {
        if (parsedStatement != null) {
            parsedStatement.clear();
            parsedStatement = null;
        }
    }

    protected void finalize() {
        releaseParsed();
    }

    protected String getSql() {
        return sql;
    }

    protected String getSqlForIndex(int i) {
        if(parsedStatement == null || i >= parsedStatement.size())
            return sql;
        else
            return sql;
    }

    /**
     * An SQLException from the parser passes through unchanged. Any other Exception or Error
     * becomes an SQLException naming the SQL, with state "Syntax error or access violation" and
     * vendor code 270337; for an Error, the stack trace is printed first.
     */
    private static ObjectList parse(String sql, String dbName) throws SQLException {
        ObjectList parsedTokens;
        try {
            Parser parser = new Parser(sql.toCharArray(), dbName);
            parser.parse();
            parsedTokens = parser.actions.getActions();
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SQLException((new StringBuffer()).append("Can't parse ").append(sql).append("!").toString(), "Syntax error or access violation", 270337);
        } catch (Error ex) {
            ex.printStackTrace();
            throw new SQLException((new StringBuffer()).append("Can't parse ").append(sql).append("!").toString(), "Syntax error or access violation", 270337);
        }
        return parsedTokens;
    }
}
