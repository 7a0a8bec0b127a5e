/*
 * Answers queries on an information table by parsing the SQL text supplied for its SQL_COMMAND
 * column. fillRows must run before openResultSet: it takes the SQL_COMMAND = ? condition out of
 * the condition lists and keeps the parameter. openResultSet reads that parameter's text, parses
 * it through the owning connection, and turns each row written by the parsed commands' writeSql
 * into a seven-column row. The result is cached for the same SQL text and discarded when the text
 * changes or the cursor closes.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.OpenOptions;
import com.valsalia.aggregate.BinaryValue;
import com.valsalia.aggregate.NamedExpression;
import com.valsalia.aggregate.ParameterValue;
import com.valsalia.sql.common.CachedResultSet;
import com.valsalia.sql.common.ColumnBase;
import com.valsalia.sql.common.ColumnDef;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.ObjectList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

class InformationParserResultSet
    extends CachedRowSet
{

    /**
     * Seven VARCHAR columns with widths 24, 16, 16, 128, 16, 16 and 128; their order is the slot
     * order used by openResultSet when it builds rows.
     */
    protected InformationParserResultSet(RemoteConnection conn, String objectName, OpenOptions opt)
        throws SQLException
    {
        super(objectName, opt);
        owner = conn;
        ColumnInfo[] cis = new ColumnInfo[7];
        cis[0] = new ColumnInfo(null, 0, "SQL_TYPE", Types.VARCHAR, 1, 24, 0, 0, opt.encoding);
        cis[1] = new ColumnInfo(null, 1, "OBJECT_TYPE", Types.VARCHAR, 1, 16, 0, 0, opt.encoding);
        cis[2] = new ColumnInfo(null, 2, "OBJECT_NAME", Types.VARCHAR, 1, 16, 0, 0, opt.encoding);
        cis[3] = new ColumnInfo(null, 3, "SQL_COMMAND", Types.VARCHAR, 1, 128, 0, 0, opt.encoding);
        cis[4] = new ColumnInfo(null, 4, "OBJECT_ALIAS", Types.VARCHAR, 1, 16, 0, 0, opt.encoding);
        cis[5] = new ColumnInfo(null, 5, "TABLE_SCHEMA", Types.VARCHAR, 1, 16, 0, 0, opt.encoding);
        cis[6] = new ColumnInfo(null, 6, "REMARKS", Types.VARCHAR, 1, 128, 0, 0, opt.encoding);
        columns3 = cis;
        super.initColumns(columns3, false, opt.encoding);
    }

    /**
     * Returns 0 and stores nothing.
     */
    protected int setParamValue(int paramIndex, String paramName, Object[] paramValues)
        throws SQLException
    {
        return 0;
    }

    //============================================================
    protected void fillRows(int fromRowIndex, ObjectList paramValues, ObjectList vs3,
                            int actualRowCount, boolean selectAll, boolean removeDuplicates)
        throws SQLException
    {
        // find the SQL_COMMAND = ? condition and take its parameter
        for (int i = 0; i < paramValues.size(); i++)
        {
            // Scans for the first condition with operator 37 that has SQL_COMMAND on one side and
            // a parameter on the other. Removing the same position from both lists keeps vs3
            // aligned with paramValues, and the loop stops after the first match.
            BinaryValue bov = (BinaryValue) paramValues.get(i);
            // Only conditions with operator code 37 are considered. Every element of paramValues
            // must be a BinaryValue.
            if (bov.operator == 37)
            {
                if ( (bov.left instanceof NamedExpression) &&
                    ( (NamedExpression) bov.left).getName().equalsIgnoreCase("SQL_COMMAND") &&
                    (bov.right instanceof ParameterValue))
                {
                    paramValues.remove(i);
                    vs3.remove(i);
                    sqlCommand = (ParameterValue) bov.right;
                    break;
                }
                // The mirrored form, ? = SQL_COMMAND.
                if ( (bov.right instanceof NamedExpression) &&
                    ( (NamedExpression) bov.right).getName().equalsIgnoreCase("SQL_COMMAND") &&
                    (bov.left instanceof ParameterValue))
                {
                    paramValues.remove(i);
                    vs3.remove(i);
                    sqlCommand = (ParameterValue) bov.left;
                    break;
                }
            }
        }
        // check
        if (sqlCommand == null)
        {
            // Thrown with code 270337 while no parameter for SQL_COMMAND is held.
            throw ErrorFactory.newException("INFORMATION_PARSER.sql need an SQL_COMMAND = ? condition in WHERE clause", 270337);
        }
    }

    //============================================================
    protected ResultSet openResultSet()
        throws SQLException
    {
        // The parameter's value is read with code 32 and cast to String.
        String sql = (String) sqlCommand.getValue(32, null);
        // Example: cached "DROP TABLE a" and new text "DROP VIEW v" clear the cache and cause a
        // reparse, while the same text returns the cached result unchanged.
        if (cachedSql != null && !cachedSql.equals(sql))
        { // if sql different then reset
            cachedSql = null;
            cachedResult = null;
        }
        if (cachedResult == null)
        {
            // Each parsed command writes its rows through writeSql, and every row becomes one
            // result row.
            CacheSlot cs = owner.parseSql(sql);
            cachedSql = sql;
            ObjectList values = new ObjectList();
            for (int i = 0; i < cs.values.size(); i++)
            {
                BaseSqlCommand bsc = (BaseSqlCommand) cs.values.get(i);
                ObjectList ol = new ObjectList();
                bsc.writeSql(ol);
                for (int j = 0; j < ol.size(); j++)
                {
                    // Row layout: [0] SQL_TYPE, [1] OBJECT_TYPE, [2] the object, [3] SQL_COMMAND,
                    // and an optional [4] REMARKS. A DropTableCommand row {"DROP TABLE", "TABLE",
                    // tableName, sqlText} fills the first four columns and OBJECT_NAME.
                    Object[] unknowColumn = (Object[]) ol.get(j);
                    Object[] cluny = new Object[7];
                    cluny[0] = unknowColumn[0];
                    cluny[1] = unknowColumn[1];
                    cluny[3] = unknowColumn[3];
                    //
                    if (unknowColumn[2] instanceof ColumnDef)
                    {
                        // A ColumnDef fills OBJECT_NAME, OBJECT_ALIAS and TABLE_SCHEMA; it is
                        // tested before the other kinds.
                        ColumnDef cd = (ColumnDef) unknowColumn[2];
                        cluny[2] = cd.getName();
                        cluny[4] = cd.getAlias();
                        cluny[5] = cd.getQualifier();
                    }
                    else if (unknowColumn[2] instanceof ColumnBase)
                    {
                        cluny[2] = ( (ColumnBase) unknowColumn[2]).getName();
                    }
                    else if (unknowColumn[2] instanceof IndexColumn)
                    {
                        // The index key is read with getKey(null), and the remarks can still be
                        // replaced by a fifth row element.
                        IndexColumn indexColumn = (IndexColumn) unknowColumn[2];
                        cluny[2] = indexColumn.getKey(null);
                        cluny[6] = indexColumn.remarks;
                    }
                    else if (unknowColumn[2] instanceof NamedExpression)
                    {
                        NamedExpression namedExpression = (NamedExpression) unknowColumn[2];
                        cluny[2] = namedExpression.getName();
                        cluny[4] = namedExpression.getAlias();
                    }
                    else if (unknowColumn[2] instanceof TransactionOptions)
                    {
                        // The isolation level is mapped to its JDBC constant name; an unmatched
                        // level keeps "NONE".
                        TransactionOptions transactionDef = (TransactionOptions) unknowColumn[2];
                        String tmp = "NONE";
                        switch (transactionDef.isolationLevel)
                        {
                            case java.sql.Connection.TRANSACTION_NONE:
                                tmp = "NONE";
                                break;
                            case java.sql.Connection.TRANSACTION_READ_UNCOMMITTED:
                                tmp = "READ_UNCOMMITTED";
                                break;
                            case java.sql.Connection.TRANSACTION_READ_COMMITTED:
                                tmp = "READ_COMMITTED";
                                break;
                            case java.sql.Connection.TRANSACTION_REPEATABLE_READ:
                                tmp = "REPEATABLE_READ";
                                break;
                            case java.sql.Connection.TRANSACTION_SERIALIZABLE:
                                tmp = "SERIALIZABLE";
                                break;
                        }
                        cluny[2] = tmp;
                    }
                    else
                    {
                        // Any other object is stored as OBJECT_NAME unchanged.
                        cluny[2] = unknowColumn[2];
                    }
                    //
                    if (unknowColumn.length == 5)
                    {
                        // Only five-element rows carry REMARKS.
                        cluny[6] = unknowColumn[4];
                    }
                    values.add(cluny);
                }
            }
            // Built with the connection's encoding and kept until the SQL text changes or the
            // cursor closes.
            cachedResult = new CachedResultSet(columns3, values,
                                               owner.getOptions().encoding);
        }
        return cachedResult;
    }

    // close ResultSet
    protected void closeCursor(int size)
        throws SQLException
    {
        // The base close runs first; an error from closing the cached result is dropped, and
        // finally always clears the reference. Clearing cachedSql makes the next open reparse.
        super.closeCursor(size);
        //
        if (cachedResult != null)
        {
            try
            {
                cachedResult.close();
            }
            catch (SQLException ex2)
            {
            }
            finally
            {
                cachedResult = null;
            }
            cachedSql = null;
        }
    }

    //=========================================
    private RemoteConnection owner;
    /**
     * ParameterValue is value for field SQL_COMMAND
     */
    private ParameterValue sqlCommand;
    /**
     * The column layout built in the constructor, reused for every cached result.
     */
    private ColumnInfo[] columns3;
    /**
     * SQL text of cachedResult; null means nothing is cached.
     */
    private String cachedSql = null;
    private CachedResultSet cachedResult;
}
