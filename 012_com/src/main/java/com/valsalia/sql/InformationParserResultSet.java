/*
 * Builds a metadata result set that describes a SQL text named in the WHERE clause.
 * extractSqlCommand takes the SQL_COMMAND comparison out of the WHERE lists and keeps its value.
 * executeQuery evaluates that value, parses the text through the connection, and flattens each
 * statement's describe output into seven-column rows held in a MemoryResultSet. The result is
 * cached together with its text and rebuilt when the text changes, and closeStatement closes it
 * and drops the connection. createResultSet reuses the same static helpers for a single statement.
 */
package com.valsalia.sql;

import com.dorlafen.global.DottedName;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlExceptions;
import com.valsalia.aggregate.SqlExpression;
import com.valsalia.aggregate.ValueExpression;
import com.valsalia.aggregate.Wrapper;
import com.valsalia.meta.SourceRef;
import com.valsalia.parser.SqlParser;
import com.valsalia.sql.common.ColumnDef;
import com.valsalia.sql.common.MemoryResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * 本类负责解析SQL语句. <br>
 */
class InformationParserResultSet extends BaseMetaResultSet {

    //-------------------------------------------------------------------------
    //
    // 内部属性
    //
    //-------------------------------------------------------------------------
    /**
     * 所属conn *
     */
    private SqlConnection connection;

    /**
     * SQL_COMMAND条件的值表达式 *
     */
    private ValueExpression sqlCommand;

    /*** 结果集字段名集合 */
    private ColumnDef[] columnNames_;

    /**
     * resultSet *
     */
    private MemoryResultSet resultSet;

    /**
     * 上次执行的SQL *
     */
    private String lastSql = null;

    //-------------------------------------------------------------------------
    //
    // ctor
    //
    //-------------------------------------------------------------------------
    /**
     * 创建这个类
     * 必须在SQL的where子句中使用SQL_COMMAND=?条件（等号表达式）
     *
     * @param conn
     * @param sql
     * @param parser,含有有效的SqlExpression表达式
     */
    protected InformationParserResultSet(SqlConnection conn, String sql, SqlParser parser)
            throws SQLException {
        super(sql, parser);
        connection = conn;
        // Columns are built once here, and the same array is reused for every MemoryResultSet that
        // executeQuery creates.
        this.columnNames_ = buildColumns(parser.tableName);
        super.initColumns(columnNames_, false, parser.tableName);
    }

    @Override
    protected int processCommand(int command, String tableName, Object[] data) throws SQLException {
        // Returns 0 for any command and changes nothing.
        return 0;
    }


    //-------------------------------------------------------------------------
    //
    // where处理
    //
    //-------------------------------------------------------------------------

    @Override
    protected void extractSqlCommand(int joinType, ObjectList columnList, ObjectList valueList, int len, boolean alias, SqlParser parser) throws SQLException {
        SqlExpression expr;

        int j;

        // Scans the WHERE conditions in order and stops at the first SQL_COMMAND comparison;
        // columnList and valueList are parallel, so both lose the entry at the same index.
        for (j = 0; j < columnList.size(); j++) {
            expr = (SqlExpression) columnList.get(j);

            // Only expressions with operator code 1036 are examined, and the column may stand on
            // either side, so both SQL_COMMAND = ? and ? = SQL_COMMAND are accepted.
            if (expr.operator == 1036) {
                if ((expr.left instanceof Wrapper)
                        && ((Wrapper) expr.left).getName()
                        .matches("SQL_COMMAND")
                        && (expr.right instanceof ValueExpression)) {
                    columnList.remove(j);
                    valueList.remove(j);
                    sqlCommand = (ValueExpression) expr.right;
                    // The loop breaks right after the removal, so the shifted indexes are never
                    // walked.
                    break;
                }
                if ((expr.right instanceof Wrapper)
                        && ((Wrapper) expr.right).getName()
                        .matches("SQL_COMMAND")
                        && (expr.left instanceof ValueExpression)) {
                    columnList.remove(j);
                    valueList.remove(j);
                    sqlCommand = (ValueExpression) expr.left;
                    break;
                }
            }
        }

        // Thrown with code 270337 when no condition has been taken, in this call or an earlier
        // one, since sqlCommand is a field.
        if (sqlCommand == null) {
            throw (SqlExceptions.create("INFORMATION_PARSER.sql need an SQL_COMMAND = ? condition in WHERE clause",
                    270337));
        }
    }


    //-------------------------------------------------------------------------
    //
    // 执行查询
    //
    //-------------------------------------------------------------------------

    @Override
    protected ResultSet executeQuery() throws SQLException {
        ObjectList rows;
        StatementList all;

        // The kept value expression, for example a bound parameter, is evaluated to the SQL text
        // to describe; a result that is not a String fails the cast.
        String sql = (String) sqlCommand.evaluate(96, null);

        // Cache check: if lastSql was "SELECT 1" and the text is now "SELECT 2", both cache fields
        // are dropped and the text is parsed again; the same text returns the same
        // MemoryResultSet.
        if ((lastSql != null) && (!lastSql.equals(sql))) {
            lastSql = null;
            resultSet = null;
        }

        if (resultSet == null) {
            all = connection.parseSql(sql);
            lastSql = sql;
            rows = new ObjectList();
            // Every statement in the parsed text adds rows, in the order parseSql returned them.
            appendAll(rows, all);
            // The table name comes from the connection's parser, not the one passed to the
            // constructor.
            resultSet = new MemoryResultSet(columnNames_, rows, connection.getParser().tableName);
        }

        return (resultSet);
    }

    //-------------------------------------------------------------------------
    //
    // 辅助类
    //
    //-------------------------------------------------------------------------
    /**
     * 一次性生成所有结果集
     */
    protected static ResultSet createResultSet(StatementInfo qualifier, String tableName)
            throws SQLException {
        ObjectList rows;

        //构造行
        rows = new ObjectList();
        // Uses the same row layout as executeQuery, but for one statement and with a fresh column
        // array.
        appendRows(rows, qualifier);

        //生成结果集
        return (new MemoryResultSet(buildColumns(tableName), rows, tableName));
    }

    /**
     * 构造列
     * @param tableName
     * @return
     */
    protected static ColumnDef[] buildColumns(String tableName) {
        // Seven VARCHAR columns whose positions 0 to 6 are the row indexes appendRows fills, so
        // order and count here must match it.
        ColumnDef[] fields = new ColumnDef[7];

        fields[0] = new ColumnDef(null, 0, "SQL_TYPE", Types.VARCHAR,
                1, 24, 0, 0, tableName);
        fields[1] = new ColumnDef(null, 1, "OBJECT_TYPE", Types.VARCHAR,
                1, 16, 0, 0, tableName);
        fields[2] = new ColumnDef(null, 2, "OBJECT_NAME", Types.VARCHAR,
                1, 16, 0, 0, tableName);
        fields[3] = new ColumnDef(null, 3, "SQL_COMMAND", Types.VARCHAR,
                1, 128, 0, 0, tableName);
        fields[4] = new ColumnDef(null, 4, "OBJECT_ALIAS", Types.VARCHAR,
                1, 16, 0, 0, tableName);
        fields[5] = new ColumnDef(null, 5, "TABLE_SCHEMA", Types.VARCHAR,
                1, 16, 0, 0, tableName);
        fields[6] = new ColumnDef(null, 6, "REMARKS", Types.VARCHAR,
                1, 128, 0, 0, tableName);
        return fields;
    }

    /**
     * 增加每一个元数据在结果集中
     *
     * @param rows
     * @param all
     */
    protected static void appendAll(ObjectList rows, StatementList all) {
        int i;

        // Statements are appended in list order, each adding as many rows as its describe output
        // has entries.
        for (i = 0; i < all.statements.size(); i++) {
            appendRows(rows, (StatementInfo) all.statements.get(i));
        }
    }

    /**
     * 增加每一个元数据在结果集中
     *
     * @param rows
     * @param qualifier
     */
    protected static void appendRows(ObjectList rows, StatementInfo qualifier) {
        ObjectList list;
        SourceRef column;
        Object[] row;
        Object[] rawRow;
        SqlTypes field;
        int i;
        String op;
        IndexDef index;
        Wrapper fv;
        list = new ObjectList();
        // describe fills list with Object[] entries; each is read at indexes 0 to 3, so it needs
        // at least four elements.
        qualifier.describe(list);

        for (i = 0; i < list.size(); i++) {
            rawRow = (Object[]) list.get(i);
            // Slots left unset stay null: OBJECT_ALIAS and TABLE_SCHEMA are set only for some
            // object kinds below, and REMARKS only for indexes or five-element entries.
            row = new Object[7];
            row[0] = rawRow[0];
            row[1] = rawRow[1];
            row[3] = rawRow[3];

            // The object in slot 2 becomes the OBJECT_NAME value according to its type; any other
            // type is stored unchanged.
            if (rawRow[2] instanceof SourceRef) {
                column = (SourceRef) rawRow[2];

                row[2] = column.getName();
                row[4] = column.getAlias();
                row[5] = column.getSchema();
            } else if (rawRow[2] instanceof SqlTypes) {
                field = (SqlTypes) rawRow[2];
                row[2] = field.getName();
            } else if (rawRow[2] instanceof IndexDef) {
                index = (IndexDef) rawRow[2];
                row[2] = index.getName((String) null);
                row[6] = index.remarks;
            } else if (rawRow[2] instanceof DottedName) {
                row[2] = ((DottedName) rawRow[2]).joinParts();
            } else if (rawRow[2] instanceof Wrapper) {
                fv = (Wrapper) rawRow[2];
                row[2] = fv.getName().joinParts();
                row[4] = fv.getAlias();
            } else if (rawRow[2] instanceof IsolationLevel) {
                // Codes 1, 2, 4 and 8 match the java.sql.Connection TRANSACTION_ constants; any
                // other code, such as 0, is shown as NONE.
                switch (((IsolationLevel) rawRow[2]).level) {
                    case 1:
                        op = "READ_UNCOMMITTED";

                        break;

                    case 2:
                        op = "READ_COMMITTED";

                        break;

                    case 4:
                        op = "REPEATABLE_READ";

                        break;

                    case 8:
                        op = "SERIALIZABLE";

                        break;

                    default:
                        op = "NONE";

                        break;
                }

                row[2] = op;
            } else if (rawRow[2] instanceof com.dorlafen.text.TextValue) {
                row[2] = rawRow[2].toString();
            } else {
                row[2] = rawRow[2];
            }

            // A fifth element becomes REMARKS, overwriting any remarks set from an IndexDef just
            // above.
            if (rawRow.length == 5) {
                row[6] = rawRow[4];
            }

            rows.add(row);
        }
    }


    //-------------------------------------------------------------------------
    //
    // Statement
    //
    //-------------------------------------------------------------------------

    @Override
    protected void closeStatement(int resultType) throws SQLException {
        super.closeStatement(resultType);

        // Close errors are ignored and the field is cleared in finally, so a failed close still
        // drops the cached result.
        if (resultSet != null) {
            try {
                resultSet.close();
            } catch (SQLException e) {
            } finally {
                resultSet = null;
            }

            // The connection reference is released only when a result set was open; otherwise it
            // is kept.
            connection = null;
        }
    }
}
