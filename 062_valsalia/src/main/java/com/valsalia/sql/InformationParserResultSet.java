/*
 * Exposes the parse of an SQL string as a seven-column table: each parsed statement's descriptive
 * rows become result rows. fillRows takes the SQL_COMMAND comparison out of the WHERE conditions
 * and keeps its other side as the command expression; getResultSet later evaluates that
 * expression, parses the text through the connection and caches the rows in memory until the text
 * changes. releaseResources closes the cache.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.expression.Condition;
import com.valsalia.expression.Expression;
import com.valsalia.expression.ColumnReference;
import com.valsalia.global.DottedName;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.sql.common.ObjectName;
import com.valsalia.sql.common.ColumnDescriptor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

class InformationParserResultSet extends ResultSetCursor {

	 /**
	  * Used for parsing and for the charset of the cached result; cleared by releaseResources once
	  * a cache existed.
	  */
	 private BaseConnection connection;

	    private Expression commandExpr;

	    private ColumnDescriptor columnDescriptors[];

	    /**
	     * Rows for lastCommand; rebuilt whenever the evaluated command text differs.
	     */
	    private MemoryResultSet cachedResult;

	    private String lastCommand = null;

	    protected InformationParserResultSet(BaseConnection c, String name, ConnectionInfo cfg) throws SQLException {
	        super(name, cfg);
	        this.connection = c;
	        // Column order here is the index order getResultSet fills: type, object kind, object
	        // name, command, alias, schema, remarks. All are VARCHAR in the connection charset.
	        ColumnDescriptor c1s[] = new ColumnDescriptor[7];
	        c1s[0] = new ColumnDescriptor(null, 0, "SQL_TYPE", Types.VARCHAR,
	                1, 24, 0, 0, cfg.charset);
	        c1s[1] = new ColumnDescriptor(null, 1, "OBJECT_TYPE", Types.VARCHAR,
	                1, 16, 0, 0, cfg.charset);
	        c1s[2] = new ColumnDescriptor(null, 2, "OBJECT_NAME", Types.VARCHAR,
	                1, 16, 0, 0, cfg.charset);
	        c1s[3] = new ColumnDescriptor(null, 3, "SQL_COMMAND", Types.VARCHAR,
	                1, 128, 0, 0, cfg.charset);
	        c1s[4] = new ColumnDescriptor(null, 4, "OBJECT_ALIAS", Types.VARCHAR,
	                1, 16, 0, 0, cfg.charset);
	        c1s[5] = new ColumnDescriptor(null, 5, "TABLE_SCHEMA", Types.VARCHAR,
	                1, 16, 0, 0, cfg.charset);
	        c1s[6] = new ColumnDescriptor(null, 6, "REMARKS", Types.VARCHAR,
	                1, 128, 0, 0, cfg.charset);
	        columnDescriptors = c1s;
	        super.initColumns(columnDescriptors, false, cfg.charset);
	    }

	    /**
	     * No row count is estimated; it always returns 0.
	     */
	    protected int countMatching(int fromWhere, String  sql, Object [] parameterValues) throws SQLException {
	        return 0;
	    }

	    protected void fillRows(int pos, ObjectArrayList conditions, ObjectArrayList secondaryConditions, int sizeTo, boolean flag , boolean secondFlag) throws SQLException {
	        // conditions and secondaryConditions are removed at the same index, so they must stay
	        // aligned. Only the first matching comparison is taken, with SQL_COMMAND on either
	        // side; the other side must be an Expression.
	        for (int i = 0; i < conditions.size(); i++) {
	            Condition condition = (Condition) conditions.getElement(i);
	            if (condition.operator == 1036) { // looks for SQL_COMMAND = ?
	                if (condition.left instanceof ColumnReference && ((ColumnReference) condition.left).getPath().matchesName("SQL_COMMAND")
	                        && condition.right instanceof Expression) {
	                    conditions.removeAt(i);
	                    secondaryConditions.removeAt(i);
	                    commandExpr = (Expression) condition.right;
	                    break;
	                }
	                if (condition.right instanceof ColumnReference && ((ColumnReference) condition.right).getPath().matchesName("SQL_COMMAND")
	                        && condition.left instanceof Expression) {
	                    conditions.removeAt(i);
	                    secondaryConditions.removeAt(i);
	                    commandExpr = (Expression) condition.left;
	                    break;
	                }
	            }
	        }
	        // If no comparison was found now or in an earlier call, the query is refused.
	        if (commandExpr == null) {
	            throw ErrorFactory.create(
	                    "INFORMATION_PARSER.sql need an SQL_COMMAND = ? condition in WHERE clause",
	                    270337);
	        }
	    }

	    protected ResultSet getResultSet() throws SQLException {
	        // Expects fillRows to have set commandExpr. The evaluated value must be a String, or
	        // the cast fails.
	        String sql = (String) commandExpr.getValue(32, null);
	        // A different command text discards the cached rows so they are rebuilt below.
	        if (lastCommand != null && !lastCommand.equals(sql)) {
	            lastCommand = null;
	            cachedResult = null;
	        }
	        if (cachedResult == null) {
	            // Each parsed statement appends Object[] rows to items; indexes 0, 1 and 3 copy
	            // straight through, index 2 is rendered by its type, and a fifth element becomes
	            // REMARKS.
	            ParseResult tasks = connection.parseSql(sql);
	            lastCommand = sql;
	            ObjectArrayList rows = new ObjectArrayList();
	            for (int i = 0; i < tasks.statements.size(); i++) {
	                AbstractWriter task = (AbstractWriter) tasks.statements.getElement(i);
	                ObjectArrayList items = new ObjectArrayList();
	                task.appendTo(items);
	                for (int j = 0; j < items.size(); j++) {
	                    // Worked example: a DROP VIEW statement gives {"DROP VIEW", "TABLE", name,
	                    // text}; name is an ObjectName, so OBJECT_NAME, OBJECT_ALIAS and
	                    // TABLE_SCHEMA come from it and REMARKS stays null.
	                    Object [] objects = (Object [ ]) items.getElement(j);
	                    Object [] os = new Object [7];
	                    os[0] = objects[0]; // sql_type
	                    os[1] = objects[1]; // object_type

	                    /*
	                     * ObjectName, Condition, Virtual column
	                     */
	                    os[3] = objects[3]; // sql_command

	                    if (objects[2] instanceof ObjectName) {
	                        ObjectName tblName = (ObjectName) objects[2];
	                        os[2] = tblName.asText(); // objectname
	                        os[4] = tblName.getAlias();// object alias
	                        os[5] = tblName.getSchema();// table_schema
	                    } else if (objects[2] instanceof ColumnMeta) {
	                        os[2] = ( (ColumnMeta) objects[2]).describe();
	                    } else if (objects[2] instanceof ColumnDefinition) {
	                        ColumnDefinition cd = (ColumnDefinition) objects[2];
	                        // REMARKS from the column definition may still be replaced when the
	                        // row has a fifth element.
	                        os[2] = cd.describeAs(null);
	                        os[6] = cd.remarks;
	                    } else if (objects[2] instanceof DottedName) {
	                        // Column
	                        os[2] = ( (DottedName) objects[2]).getName();
	                    } else if (objects[2] instanceof ColumnReference) { // virtual
	                        // column
	                        ColumnReference vc = (ColumnReference)
	                                objects[2];
	                        os[2] = vc.getPath().getName();
	                        os[4] = vc.getAlias();
	                    } else if (objects[2] instanceof TxOptions) { // isolation level
	                        String txl;
	                        // The four JDBC isolation constants map to their names; any other
	                        // value reports NONE.
	                        switch ( ( (TxOptions) objects[2]).isolation) {
	                        case Connection.TRANSACTION_READ_UNCOMMITTED:
	                            txl = "READ_UNCOMMITTED";
	                            break;
	                        case Connection.TRANSACTION_READ_COMMITTED:
	                            txl = "READ_COMMITTED";
	                            break;
	                        case Connection.TRANSACTION_REPEATABLE_READ:
	                            txl = "REPEATABLE_READ";
	                            break;
	                        case Connection.TRANSACTION_SERIALIZABLE:
	                            txl = "SERIALIZABLE";
	                            break;
	                        default:
	                            txl = "NONE";
	                            break;
	                        }
	                        os[2] = txl;
	                    } else { // String
	                        // Any other object, such as a String, is copied as is.
	                        os[2] = objects[2];
	                    }

	                    // Rows of four elements leave REMARKS as set above or null.
	                    if (objects.length == 5) {
	                        os[6] = objects[4]; // remark
	                    }

	                    rows.add((Object) os);
	                }
	            }
	            // Cached rows are built with the connection's current charset.
	            cachedResult = new MemoryResultSet(columnDescriptors, rows,
	                    connection.getConfig().charset);

	        }

	        return cachedResult;
	    }

	    protected void releaseResources(int s) throws SQLException {
	        // The connection is dropped only when a cache existed; a close failure is ignored and
	        // the cache reference cleared anyway.
	        super.releaseResources(s);
	        if (cachedResult != null) {
	            try {
	                cachedResult.close();
	            } catch (SQLException sqlex) {
	            } finally {
	                cachedResult = null;
	            }
	            this.connection = null;
	        }
	    }

}
