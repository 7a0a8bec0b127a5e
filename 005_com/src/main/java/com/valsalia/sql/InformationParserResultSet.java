/*
 * Presents the result of parsing an SQL string as a table of seven VARCHAR columns. collectRows
 * finds the WHERE condition that ties SQL_COMMAND to a value and keeps that value operand.
 * openResultSet reads the command text from it and has the owning connection parse it. It then
 * turns the rows reported by each parsed command into fixed seven-element rows and keeps the row
 * set until the command text changes. closeCursor closes that row set and drops the connection.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

class InformationParserResultSet extends AbstractCursorTable
{
    private JdbcConnection owner;
    private com.valsalia.value.ColumnRef sqlCommand;
    private com.dorlafen.sql.ColumnInfo[] columns3;
    private com.dorlafen.sql.SerializableRowSet resultSet;
    private String lastCommand = null;

    protected InformationParserResultSet(JdbcConnection connection, String sql, com.valsalia.concurrent.StorageConfig config) throws SQLException
    {
        super(sql, config);
        owner = connection;
        // The same column array is passed to the superclass and later to every SerializableRowSet,
        // so the row layout built in addTableRows must keep to these seven positions.
        columns3 = createColumns(config.charset);
        super.setColumns(columns3, false, config.charset);
    }

    /**
     * Always reports 0 and touches nothing.
     */
    protected int doUpdate(int compiledSQL, String cursor, Object[] operation) throws SQLException {
        return 0;
    }

    protected void collectRows(int criteria, com.dorlafen.global.ObjectList conditions, com.dorlafen.global.ObjectList eventHandler,
                               int max_rows) throws SQLException {
        // Takes the SQL_COMMAND = ? condition out of the WHERE clause and keeps its value operand.
        for (int i = 0; i < conditions.length(); i++) {
            com.valsalia.value.ExprNode node = (com.valsalia.value.ExprNode)conditions.get3(i);
            // Only nodes with opCode 1036 are checked. The column may stand on either side, with
            // the value operand on the other, and the loop stops at the first match.
            if (node.opCode == 1036) {
                if (node.left instanceof com.valsalia.value.ColumnRef2 && ((com.valsalia.value.ColumnRef2)node.left).getText().matches("SQL_COMMAND", true) &&
                    node.right instanceof com.valsalia.value.ColumnRef) {
                    conditions.getOrNull(i);
                    eventHandler.getOrNull(i);
                    sqlCommand = (com.valsalia.value.ColumnRef)node.right;
                    break;
                }
                if (node.right instanceof com.valsalia.value.ColumnRef2 && ((com.valsalia.value.ColumnRef2)node.right).getText().matches("SQL_COMMAND", true) &&
                    node.left instanceof com.valsalia.value.ColumnRef) {
                    conditions.getOrNull(i);
                    eventHandler.getOrNull(i);
                    sqlCommand = (com.valsalia.value.ColumnRef)node.left;
                    break;
                }
            }
        }
        // A query without such a condition fails here, before any parsing is tried.
        if (sqlCommand == null)
            throw com.dorlafen.global.SqlErrors.createSqlException
                /*INFORMATION_PARSER.sql need an SQL_COMMAND = ? condition in WHERE clause*/
                ("INFORMATION_PARSER.sql need an SQL_COMMAND = ? condition in WHERE clause",
                 270337);
    }

    protected ResultSet openResultSet() throws SQLException
    {
        // Read on every open, so re-running with a different bound value gives a fresh parse.
        String sql = (String)sqlCommand.getValue(96, null);
        // Caching rule: a cached set is reused only while the command text equals lastCommand. Any
        // other text, null included, clears the cache so the block below parses again.
        if (lastCommand != null && !lastCommand.equals(sql)) {
            lastCommand = null;
            resultSet = null;
        }
        if (resultSet == null) {
            // The returned slot's buffer holds SqlCommand objects, and addAllRows adds the rows of
            // each one in order.
            IndexSlot result = owner.parseStatements(sql);
            lastCommand = sql;
            com.dorlafen.global.ObjectList _set = new com.dorlafen.global.ObjectList();
            addAllRows(_set, result);
            resultSet = new com.dorlafen.sql.SerializableRowSet(columns3,
                                                     _set,
                                                     owner.getStorageConfig().charset);
        }
        return resultSet;
    }

    /**
     * Builds a stand-alone row set for a single parsed command, with the same columns and row
     * mapping as openResultSet.
     */
    protected static ResultSet createResultSet(SqlCommand sql, String charset) throws SQLException
    {
        com.dorlafen.global.ObjectList rows = new com.dorlafen.global.ObjectList();
        addTableRows(rows, sql);
        return new com.dorlafen.sql.SerializableRowSet(createColumns(charset), rows, charset);
    }

    protected static com.dorlafen.sql.ColumnInfo[] createColumns(String charset)
    {
        com.dorlafen.sql.ColumnInfo[] _columns = new com.dorlafen.sql.ColumnInfo[7];
        // Indexes 0 to 6 match the row array in addTableRows: 2 holds the object name, 4 the
        // alias, 5 the schema and 6 the remarks.
        _columns[0] = new com.dorlafen.sql.ColumnInfo(null, 0, "SQL_TYPE", Types.VARCHAR, 1, 24, 0, 0, charset);
        _columns[1] = new com.dorlafen.sql.ColumnInfo(null, 1, "OBJECT_TYPE", Types.VARCHAR, 1, 16, 0, 0, charset);
        _columns[2] = new com.dorlafen.sql.ColumnInfo(null, 2, "OBJECT_NAME", Types.VARCHAR, 1, 16, 0, 0, charset);
        _columns[3] = new com.dorlafen.sql.ColumnInfo(null, 3, "SQL_COMMAND", Types.VARCHAR, 1, 128, 0, 0, charset);
        _columns[4] = new com.dorlafen.sql.ColumnInfo(null, 4, "OBJECT_ALIAS", Types.VARCHAR, 1, 16, 0, 0, charset);
        _columns[5] = new com.dorlafen.sql.ColumnInfo(null, 5, "TABLE_SCHEMA", Types.VARCHAR, 1, 16, 0, 0, charset);
        _columns[6] = new com.dorlafen.sql.ColumnInfo(null, 6, "REMARKS", Types.VARCHAR, 1, 128, 0, 0, charset);
        return _columns;
    }

    protected static void addAllRows(com.dorlafen.global.ObjectList rs, IndexSlot result)
    {
        for (int i = 0; i < result.buffer.length(); i++)
            addTableRows(rs, (SqlCommand)result.buffer.get3(i));
    }

    protected static void addTableRows(com.dorlafen.global.ObjectList rs, SqlCommand sql)
    {
        com.dorlafen.global.ObjectList rows = new com.dorlafen.global.ObjectList();
        // Each command gives raw rows whose elements 0, 1 and 3 are copied as is into SQL_TYPE,
        // OBJECT_TYPE and SQL_COMMAND. Element 2 is mapped by its type below, and index 6 of the
        // output comes from element 4 when present.
        sql.collectRows(rows);
        for (int i = 0; i < rows.length(); i++) {
            Object[] _row = (Object[])rows.get3(i);
            Object[] row = new Object[7];
            row[0] = _row[0];
            row[1] = _row[1];
            row[3] = _row[3];
            // A qualified name fills three columns: label as the name, getUser at index 4 and
            // schema at index 5.
            if (_row[2] instanceof com.dorlafen.global.QualifiedName) {
                com.dorlafen.global.QualifiedName name = (com.dorlafen.global.QualifiedName)_row[2];
                row[2] = name.getLabel();
                row[4] = name.getUser();
                row[5] = name.getSchema();
            }
            else if (_row[2] instanceof com.dorlafen.sql.DbValue)
                row[2] = ((com.dorlafen.sql.DbValue)_row[2]).getString();
            else if (_row[2] instanceof ColumnInfo) {
                ColumnInfo ci = (ColumnInfo)_row[2];
                row[2] = ci.getIndexName((String)null);
                row[6] = ci.errorText;
            }
            else if (_row[2] instanceof com.dorlafen.global.CompoundName)
                row[2] = ((com.dorlafen.global.CompoundName)_row[2]).getJoined();
            else if (_row[2] instanceof com.valsalia.value.ColumnRef2) {
                com.valsalia.value.ColumnRef2 r = (com.valsalia.value.ColumnRef2)_row[2];
                row[2] = r.getName();
                row[4] = r.getAlias();
            }
            else if (_row[2] instanceof TransactionOptions) {
                String n;
                // Levels 1, 2, 4 and 8 match the java.sql.Connection TRANSACTION_ constants; any
                // other value is shown as NONE.
                switch (((TransactionOptions)_row[2]).isolationLevel) {
                case 1:
                    n = "READ_UNCOMMITTED";
                    break;
                case 2:
                    n = "READ_COMMITTED";
                    break;
                case 4:
                    n = "REPEATABLE_READ";
                    break;
                case 8:
                    n = "SERIALIZABLE";
                    break;
                default:
                    n = "NONE";
                }
                row[2] = n;
            }
            else if (_row[2] instanceof com.dorlafen.resultset.TableSource)
                row[2] = _row[2].toString();
            else
                row[2] = _row[2];
            // A five-element raw row puts its last element in REMARKS, overwriting a ColumnInfo
            // error text set above. For example, a ColumnInfo row whose fifth element is "x" ends
            // up with REMARKS "x".
            if (_row.length == 5)
                row[6] = _row[4];
            rs.add(row);
        }
    }

    protected void closeCursor(int after) throws SQLException
    {
        // The superclass runs first. A failure from closing the row set is swallowed and the field
        // is still cleared, but owner is cleared only when a row set was open.
        super.closeCursor(after);
        if (resultSet != null) {
            try { resultSet.close(); } catch (SQLException e) { }
            finally
            {
                resultSet = null;
            }
            owner = null;
        }
    }

}
