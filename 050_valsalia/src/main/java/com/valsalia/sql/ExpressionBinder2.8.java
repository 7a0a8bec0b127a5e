package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.expr.ExpressionValue;
import com.valsalia.expr.Operand;
import com.valsalia.expr.RowSet;
import com.valsalia.expr.ValueWrapper;
import com.valsalia.global.BinarySearch;
import com.valsalia.global.Constants;
import com.valsalia.global.IntList;
import com.valsalia.global.NullValues;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ResultQueue;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.CommonResultSet;
import com.valsalia.sql.common.TableName;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

public final class ExpressionBinder2 {
    private static final int DEFAULT_SIZE = 8;

    /**
     * 针对插入操作的输入特殊处理
     * 解析结构
     */
    protected static QueryParams prepareInsert(boolean locked, ObjectCommand markTable, CursorStateBase enter, int maxRows, ExecutionContext sc) throws SQLException {
        ParamQuery paramQuery = enter.request.connection.openTable(markTable.table, markTable.sqlValue, 3, 1, true);
        // The target table is the only field, at index 0. executeInsert reads it back from
        // fields[0].
        enter.fields = new ParamQuery[]{paramQuery};
        addTable(enter.cache, paramQuery, 0);

        // 以下处理多出来的 value_expr SQL 参数对象
        prepareCommand(null, markTable, enter, maxRows, sc);
        int[] columns;
        ResultQueue values = markTable.valueList;
        if (values == null) {  // 若省略列名
            columns = new int[paramQuery.getColumnCount()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = paramQuery.getColumn(i).getIndex();
            }
        } else {
            columns = new int[values.size()];
            for (int i = 0; i < columns.length; i++) {
                try {
                    columns[i] = paramQuery.findColumn((String) values.get(i)).getIndex();
                    // A negative index means the named column belongs to no column of this table.
                    // When the values are a list with an entry at this position, that value is
                    // dropped and the column is removed. i is stepped back so the same position is
                    // checked again. Otherwise the negative index stays in columns.
                    if (columns[i] < 0) {  // multi table
                        if (markTable.value instanceof ObjectList) {
                            ObjectList list = (ObjectList) markTable.value;
                            if (list.size() > i) {  // drop the value of a column that was not found
                                list.remove(i);
                                columns = BinarySearch.removeAt(columns, 0, i, columns.length - 1);
                                i--;
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    throw SQLState.SQLException("Can't find column: " + values.get(i) + " in table " + paramQuery.getTableName(), 213249);
                }
            }
        }
        Object[][] values_2 = null;
        int column_count = 0;
        CursorParams enter2 = null;
        ExpressionValue vh = null;
        if (markTable.value instanceof ObjectList) {
            ObjectList list = (ObjectList) markTable.value;
            // For example, one column with values ('a', 'b', 'c') becomes three rows {'a'}, {'b'},
            // {'c'}. A list whose first entry is already a row is left as it is.
            if (columns.length == 1 && list.size() > 1 && !(list.get(0) instanceof Object[])) {
                ObjectList _list = new ObjectList(list.size());  // INSERT INTO table0 ( column0 ) VALUES ( 'value0', 'value1', ... ) gives one row per value
                for (int i = 0; i < list.size(); i++) {
                    _list.add(new Object[]{list.get(i)});
                }
                list = _list;
            }
            if (list.size() > 0 && list.get(0) instanceof Object[]) {
                column_count = ((Object[]) list.get(0)).length;
                if (column_count == columns.length) {
                    values_2 = new Object[list.size()][];
                    for (int i = 0; i < list.size(); i++) {
                        if (!(list.get(i) instanceof Object[])) {
                            throw SQLState.SQLException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (1 - columns.length) + " column-identifier.",
                                    135169);
                        }
                        Object[] line = (Object[]) list.get(i);
                        // A row of a different length stops the copy. column_count takes that
                        // row's length, so the check below reports the mismatch. values_2 is then
                        // not used.
                        if (line.length != column_count) {  // invalid line in line-data-set
                            column_count = line.length;
                            break;
                        }
                        values_2[i] = line;
                    }
                }
            } else {
                // A flat list of scalars is a single row with one value per column.
                column_count = list.size();
                if (column_count == columns.length) {
                    values_2 = new Object[1][column_count];
                    list.copyInto(values_2[0]);
                }
            }
            // values_2 is non-null exactly when the counts match, so binding only runs then.
            if (column_count == columns.length) {  // if count not that, we don't check
                for (int i = 0; i < values_2.length; i++) {
                    for (int j = 0; j < column_count; j++) {
                        bindStateParameters(values_2[i][j], enter);
                    }
                }
            }
        } else if (markTable.value instanceof ExtraParams) {
            BaseCursorState enter0 = new BaseCursorState(enter);
            enter2 = prepareCursor(0, paramQuery, (ExtraParams) markTable.value, enter0, maxRows, true, sc);
            column_count = enter0.columns.length;
        } else {  // if markTable.value instanceof ExpressionValue
            vh = (ExpressionValue) markTable.value;
            vh.bind(enter.request.rowSet);
            column_count = columns.length;
        }
        // For example, three columns and two values report "missed 1 insert-value". Two columns
        // and three values report "missed 1 column-identifier".
        if (columns.length != column_count) {
            if (columns.length > column_count) {
                throw SQLState.SQLException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (columns.length - column_count) + " insert-value.", 135169);
            } else {
                throw SQLState.SQLException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (column_count - columns.length) + " column-identifier.", 135169);
            }
        }
        return new QueryParams(enter, columns, values_2, enter2, vh);
    }
    private static void bindTarget(ResultSet src, ParamQuery e) throws SQLException {
        // Nested concatenations are walked so that every QueryRunner part is given the insert
        // target.
        if (src instanceof QueryRunner) {
            ((QueryRunner) src).setTarget(e);
        } else if (src instanceof ConcatResultSet) {
            bindTarget(((ConcatResultSet) src).first, e);
            bindTarget(((ConcatResultSet) src).second, e);
        }
    }
    protected static int executeInsert(boolean locked, QueryParams markTable, DatabaseStatement target, Object[] updateCounts, ExecutionContext sc) throws SQLException {
        ParamQuery paramQuery = (ParamQuery) markTable.state.fields[0];
        prepareState(locked, markTable.state, target, target.getMaxRows(), target.getFetchSize(), sc);
        if (markTable.values != null) {
            if (updateCounts != null) {
                int[] index = null;
                // updateCounts[0] picks the generated-key columns and is replaced by resolved
                // table indices. TRUE takes the defaults. String[] gives names to look up. int[]
                // gives 1-based positions in the insert column list. For example, columns {4, 7,
                // 2} with keys {2} give {7}. Any other value leaves null.
                if (updateCounts[0] == Boolean.TRUE) {
                    index = Constants.DEFAULT_KEY_COLUMNS;
                } else if (updateCounts[0] instanceof String[]) {
                    String[] columns2 = (String[]) updateCounts[0];
                    index = new int[columns2.length];
                    for (int i = 0; i < index.length; i++) {
                        index[i] = paramQuery.findColumn(columns2[i]).getIndex();
                    }
                } else if (updateCounts[0] instanceof int[]) {
                    int[] keys = (int[]) updateCounts[0];
                    index = new int[keys.length];
                    for (int i = 0; i < index.length; i++) {
                        // Positions count within the insert column list, not the table, so the
                        // upper bound is markTable.columns.length.
                        if (keys[i] < 1 || keys[i] > markTable.columns.length) {
                            throw SQLState.SQLException("Invalid column index: " + keys[i], 217346);
                        }
                        index[i] = markTable.columns[keys[i] - 1];
                    }
                }
                updateCounts[0] = index;
            }
            // One buffer, sized from the first row, is reused for every row. Prepare only keeps
            // the rows when all of them have the same length. Every row but the last is inserted
            // with null update counts, so only the last row can return generated keys. i ends at
            // length - 1, so three rows give i = 2 and a return value of 3.
            int i = 0;
            Object[] values = new Object[markTable.values[i].length];
            if (markTable.values.length > 1) {
                for (; i < markTable.values.length - 1; i++) {
                    ExpressionUtil.evaluateRow(markTable.values[i], values, sc.scale, sc.encoding);
                    paramQuery.insertRow(markTable.columns, values, null);
                }
            }
            ExpressionUtil.evaluateRow(markTable.values[i], values, sc.scale, sc.encoding);
            paramQuery.insertRow(markTable.columns, values, updateCounts);
            return i + 1;
        } else if (markTable.cursor != null) {
            CommonResultSet value = null;
            try {
                value = executeQuery(locked, markTable.cursor, target, target.getMaxRows(),
                        target.getFetchSize(), false, false, sc);
                return paramQuery.insertRows(markTable.columns, value);
            } finally {
                // Close errors are swallowed so they cannot replace the insert count or the
                // exception already in flight.
                if (value != null) {
                    try {
                        value.close();
                    } catch (SQLException ignored) {
                    }
                }
            }
        } else {  // if (markTable.expression != null) {
            Object value = markTable.expression.evaluate(sc.scale, sc.encoding);
            if (value instanceof ResultSet) {
                ResultSet value2 = (ResultSet) value;
                int count = value2.getMetaData().getColumnCount();
                if (markTable.columns.length != count) {
                    if (markTable.columns.length > count) {
                        throw SQLState.SQLException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (markTable.columns.length - count) + " insert-value.", 135169);
                    } else {
                        throw SQLState.SQLException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (count - markTable.columns.length) + " column-identifier.", 135169);
                    }
                }
                bindTarget(value2, paramQuery);
                // beforeFirst is only legal on scrollable results, so forward-only ones are read
                // from where they stand.
                if (value2.getType() != ResultSet.TYPE_FORWARD_ONLY) {
                    value2.beforeFirst();
                }
                return paramQuery.insertRows(markTable.columns, value2);
            } else {
                throw SQLState.SQLException("Insert Grammar Error: a ResultSet as value is exspected.", 135169);
            }
        }

    }
    protected static int insertBatch(QueryParams markTable, CachedResult target, Object[] values, int offset, Object[] dataValues, int[] selectColumns, int[] currentColumns, ExecutionContext sc) throws SQLException {
        ParamQuery paramQuery = (ParamQuery) markTable.state.fields[0];
        int count = 0;
        try {
            int[] writeColumns = markTable.columns;
            if (selectColumns != null) {
                RowSet rs = target.rowSet;
                // The source row can only be passed straight through when the write and select
                // column counts match and currentColumns is the identity mapping 0, 1, 2, ....
                // Otherwise the selected cells are copied into dataValues each time.
                boolean sameContext = writeColumns.length == selectColumns.length;
                if (sameContext) {
                    for (int i = 0; i < currentColumns.length; i++) {
                        if (i != currentColumns[i]) {
                            sameContext = false;
                            break;
                        }
                    }
                }
                if (sameContext) {
                    // Each inserted row uses the row at rs.rowIndex and advances it, so offset
                    // rows are taken from the current position onward.
                    for (; count < offset; count++) {
                        paramQuery.insertRow(writeColumns, rs.rows[rs.rowIndex], null);
                        rs.rowIndex++;
                    }
                } else {
                    for (; count < offset; count++) {
                        for (int i = 0; i < selectColumns.length; i++) {
                            dataValues[selectColumns[i]] = rs.rows[rs.rowIndex][currentColumns[i]];
                        }
                        paramQuery.insertRow(writeColumns, dataValues, null);
                        rs.rowIndex++;
                    }
                }
            } else {
                // With no select columns, the same dataValues row is inserted offset times.
                for (; count < offset; count++) {
                    paramQuery.insertRow(writeColumns, dataValues, null);
                }
            }
        } finally {
            // one update count of 1 for every inserted row
            int[] updateCounts = new int[count];
            for (int i = 0; i < updateCounts.length; i++) {
                updateCounts[i] = 1;
            }
            values[1] = updateCounts;
        }
        return count;
    }
    protected static int createTable(CreateTableCommand basicTerm, CachedResult target, DatabaseStatement statement, ExecutionContext sc) throws SQLException {
        boolean locked = (basicTerm.query != null);
        TableName tn = basicTerm.name;
        ObjectList value = basicTerm.columns;
        CursorParams command2 = null;
        ResultSet selectRessultSet = null;
        try {
            if (basicTerm.select != null) {
                Object select = null;

                int count = 0;
                if (basicTerm.select instanceof ExtraParams) {
                    BaseCursorState enter = new BaseCursorState(target);
                    ExtraParams cursor = (ExtraParams) basicTerm.select;
                    try {
                        command2 = prepareCursor(0, null, cursor, enter, statement.getFetchSize(), true, sc);
                    } catch (SQLException sqlE) {
                        // If prepare fails, command2 is still null, so the outer finally would not
                        // release this state. It is released here.
                        enter.release(-1);
                        throw sqlE;
                    }
                    count = enter.columns.length;
                    if (value == null) {
                        ColumnMeta[] lines = ColumnDescriptor.fromColumns(enter.columns, sc.encoding);
                        value = new ObjectList(lines.length);
                        for (int i = 0; i < lines.length; i++) {
                            ColumnInfo portion0 = new ColumnInfo(lines[i]);
                            // For driver type 10, a derived column is nullable unless its
                            // descriptor has a source column.
                            if (statement.connection.getContext().driverType == 10) {
                                if (!(lines[i] instanceof ColumnDescriptor
                                        && ((ColumnDescriptor) lines[i]).source != null)) {
                                    portion0.nullable = true;
                                }
                            }
                            value.add(portion0);
                        }
                    }
                } else {
                    ExpressionValue portion = ((ExpressionValue) basicTerm.select);
                    portion.bind(target.rowSet);
                    Object result0 = portion.evaluate(sc.scale, sc.encoding);
                    if (result0 instanceof ResultSet) {
                        selectRessultSet = (ResultSet) result0;
                        ResultSetMetaData metaData = selectRessultSet.getMetaData();
                        count = metaData.getColumnCount();
                        if (value == null) {
                            ColumnMeta[] lines = ColumnDescriptor.fromMetaData(tn, metaData, sc.encoding);
                            value = new ObjectList(lines.length);
                            boolean nullable = false;
                            // For driver type 10, columns from a ResultSet are nullable. The
                            // exception is a result coming from another connection of type 10, or
                            // of type 0 whose subprotocol offset is 9.
                            if (statement.connection.getContext().driverType == 10) {
                                nullable = true;
                                if (selectRessultSet instanceof CommonResultSet
                                        && ((CommonResultSet) selectRessultSet).getStatement() instanceof DatabaseStatement) {
                                    ExecutionContext fromSc = ((DatabaseStatement)
                                            ((CommonResultSet) selectRessultSet).getStatement()).connection.getContext();
                                    if (fromSc.driverType == 10) {
                                        nullable = false;
                                    } else if (fromSc.driverType == 0) {
                                        if (SQLState
                                                .getDriverOffsset(fromSc.properties.getProperty("hxtt.jdbc.subprotocol")) == 9) {
                                            nullable = false;
                                        }
                                    }
                                }
                            }
                            for (int i = 0; i < lines.length; i++) {
                                ColumnInfo portion0 = new ColumnInfo(lines[i]);
                                portion0.nullable = nullable;
                                value.add(portion0);
                            }
                        }
                    } else if (result0 instanceof InputStream) {
                        // An InputStream result skips the column-count check and returns the
                        // import count directly.
                        return statement.connection.importTable(locked, tn, (InputStream) result0);
                    } else {
                        throw SQLState.SQLException("Insert Grammar Error: a ResultSet as value is exspected.", 135169);
                    }
                }
                if (count != value.size()) {
                    if (count < value.size()) {
                        throw SQLState.SQLException("Create Grammar Error: SELECT column list must correspond to column-definition list, but you had missed " + (value.size() - count) + " SELECT column.", 135169);
                    } else {
                        throw SQLState.SQLException("Create Grammar Error: SELECT column list must correspond to column-definition list, but you had missed " + (count - value.size()) + " column-definition.", 135169);
                    }
                }
            } else if (statement.connection.getContext().driverType == 10) {
                for (int i = 0; i < value.size(); i++) {
                    ((ColumnInfo) value.get(i)).nullable = true;
                }
            }
            int results = statement.connection.createTable(locked, tn, value, Constraint.create(value, basicTerm.options));
            if (basicTerm.select != null) {
                ParamQuery result = null;
                try {
                    result = statement.connection.openTable(71, tn, 3, 1, true);
                    if (command2 != null) {
                        selectRessultSet = executeQuery(false, command2, statement, statement.getMaxRows(),
                                statement.getFetchSize(), false, false, sc);
                    } else {
                        bindTarget(selectRessultSet, result);
                    }

                    // The new table's columns are filled by position 0..n-1. This relies on the
                    // count check above.
                    int[] columns = new int[result.getColumnCount()];
                    for (int i = 0; i < columns.length; i++) {
                        columns[i] = i;
                    }
                    if (selectRessultSet.getType() != ResultSet.TYPE_FORWARD_ONLY) {
                        selectRessultSet.beforeFirst();
                    }
                    int count2 = result.insertRows(columns, selectRessultSet);
                    return count2;
                } finally {
                    closeFromItem(result, -1);
                    // Only a result this method executed itself is closed here. A ResultSet
                    // produced by the expression is left open.
                    if (command2 != null) {
                        if (selectRessultSet != null) {
                            try {
                                selectRessultSet.close();
                            } catch (SQLException e) {
                            }
                        }
                    }
                }
            }
            return results;
        } finally {
            if (command2 != null) {
                command2.release(-1);
            }
        }
    }
    protected final static DataSet joinDataSets(DataSet one, DataSet another) throws SQLException {
        // A null or empty side gives an empty result, without looking at the other side's type.
        if (one == null || another == null || one.size() == 0 || another.size() == 0) {
            return new IntListVector(new IntList(0), false, 0);
        } else if (one instanceof IntListVector) {
            if (another instanceof IntListVector) {
                return IntListVector.join((IntListVector) one, (IntListVector) another);
            } else if (another instanceof PositionCursor) {
                return IntListVector.joinCursor((IntListVector) one, (PositionCursor) another);
            } else if (another instanceof StreamValue) {
                return IntListVector.joinStream((IntListVector) one, (StreamValue) another);
            }
        } else if (one instanceof LobImpl) {
            if (another instanceof LobImpl) {
                return LobImpl.join((LobImpl) one, (LobImpl) another);
            }
            // A LobImpl is converted to an IntListVector and the join is retried. The retry cannot
            // convert again, so the recursion ends.
            return joinDataSets(new IntListVector((LobImpl) one), another);
        } else if (one instanceof PositionCursor) {
            if (another instanceof PositionCursor) {
                return PositionCursor.join((PositionCursor) one, (PositionCursor) another);
            } else if (another instanceof IntListVector) {
                return PositionCursor.joinWith((PositionCursor) one, ((IntListVector) another).cursor);
            } else if (another instanceof StreamValue) {
                return PositionCursor.joinWith((PositionCursor) one, ((StreamValue) another).cursor);
            }
        } else if (one instanceof StreamValue) {
            if (another instanceof StreamValue) {
                return StreamValue.join((StreamValue) one, (StreamValue) another);
            } else if (another instanceof PositionCursor) {
                return StreamValue.joinCursor((StreamValue) one, (PositionCursor) another);
            } else if (another instanceof IntListVector) {
                return IntListVector.joinFromStream((StreamValue) one, (IntListVector) another);
            }
        }
        // A LobImpl on the right is reached only when the left side had no matching pair.
        if (another instanceof LobImpl) {
            return joinDataSets(one, new IntListVector((LobImpl) another));
        }

        throw SQLState.SQLException("Inner Error: failed to join " + one + " and " + another + ".", 139264);
    }
    protected final static ColumnVector joinTables(String tableName, int joinType, ColumnVector one, ColumnVector another) throws SQLException {
        if (one.size() == 0 || another.size() == 0) {
            return DerivedColumnVector.empty(tableName);
        } else if (one instanceof DerivedColumnVector) {
            if (another instanceof DerivedColumnVector) {
                return DerivedColumnVector.join(tableName, (DerivedColumnVector) one, (DerivedColumnVector) another);
            } else if (another instanceof RangeColumnVector) {
                return DerivedColumnVector.joinRange(tableName, (DerivedColumnVector) one, (RangeColumnVector) another);
            } else if (another instanceof RowIdScope) {
                return DerivedColumnVector.joinScope(tableName, (DerivedColumnVector) one, (RowIdScope) another);
            }
        } else if (one instanceof ConcatBinaryColumn) {
            if (another instanceof ConcatBinaryColumn) {
                return ConcatBinaryColumn.join(tableName, (ConcatBinaryColumn) one, (ConcatBinaryColumn) another);
            }
            // A ConcatBinaryColumn without a matching partner is converted to a
            // DerivedColumnVector and the join is retried.
            return joinTables(tableName, joinType, new DerivedColumnVector((ConcatBinaryColumn) one), another);
        } else if (one instanceof RangeColumnVector) {
            if (another instanceof RangeColumnVector) {
                return RangeColumnVector.join(tableName, (RangeColumnVector) one, (RangeColumnVector) another);
            } else if (another instanceof DerivedColumnVector) {
                return RangeColumnVector.joinWith(tableName, (RangeColumnVector) one, ((DerivedColumnVector) another).range);
            } else if (another instanceof RowIdScope) {
                return RangeColumnVector.joinWith(tableName, (RangeColumnVector) one, ((RowIdScope) another).range);
            }
        } else if (one instanceof RowIdScope) {
            if (another instanceof RowIdScope) {
                return RowIdScope.join(tableName, (RowIdScope) one, (RowIdScope) another);
            } else if (another instanceof RangeColumnVector) {
                return RowIdScope.joinRange(tableName, (RowIdScope) one, (RangeColumnVector) another);
            } else if (another instanceof DerivedColumnVector) {
                // For join type 0, the operands are swapped so the pair is handled by
                // DerivedColumnVector.joinScope.
                if (joinType == 0) {  // swap the operands for join type 0
                    return joinTables(tableName, joinType, another, one);
                }
                return DerivedColumnVector.joinFromScope(tableName, (RowIdScope) one, (DerivedColumnVector) another);
            }
        }
        if (another instanceof ConcatBinaryColumn) {
            return joinTables(tableName, joinType, one, new DerivedColumnVector((ConcatBinaryColumn) another));
        }
        throw SQLState.SQLException("Inner Error: failed to join " + one + " and " + another + ".", 139264);
    }
    public static ExecutionContext createConnectionInfo(int argsSource, String url, Properties args) throws SQLException {
        // Sources 3 and 4 become 5 and 6 when the driver accepts the URL under the raised source.
        switch (argsSource) {
            case 3:
            case 4:
                if (HxttDriver.acceptsUrl(argsSource + 2, url)) {
                    argsSource += 2;
                }
                break;
        }
        // args only serves as defaults, so setting properties on args2 leaves the caller's
        // Properties unchanged.
        Properties args2 = new Properties(args);
        String user = HxttDriver.getUser(args2, url);
        // The password lookup takes the user, so the user is read first.
        String pwd = HxttDriver.getPassword(argsSource, url, args2, user);
        return new ExecutionContext(argsSource, user, args2, pwd);
    }
    public static Boolean evaluateExists(Operand expression) throws SQLException {
        String col = (String) expression.getArgument(0);
        DatabaseConnection conn = (DatabaseConnection) expression.getConnection();
        // With no connection, the answer is unknown (null) rather than false.
        if (conn == null) {
            return null;  // unknown
        }
        TableName name = new TableName(col);
        try {
            // A positive count from the first call leads to a second call with false and the
            // answer FALSE. Any other count, or error 393216, gives TRUE. Other errors are
            // rethrown.
            int col_count = runWithCleanup(name, true, conn);
            if (col_count > 0) {
                runWithCleanup(name, false, conn);
                return Boolean.FALSE;
            }
        } catch (SQLException sQLException) {
            if (sQLException.getErrorCode() == 393216) {
                return Boolean.TRUE;
            }
            throw sQLException;
        }
        return Boolean.TRUE;
    }
    public static Object getVariable(Operand target) throws SQLException {
        String name = (String) target.getArgument(0);
        String column = (String) target.getArgument(1);
        DatabaseConnection conn = (DatabaseConnection) target.getConnection();
        if (conn == null) {
            return null;
        }
        ByteSource src = conn.openReadTable(72, new TableName(name),
                6, 0, true);
        try {
            return src.readValue(column);
        } finally {
            // The source is closed with the connection's release mode even when the read throws.
            closeFromItem(src, conn.getContext().releaseMode);
        }
    }
    private static void bindParameters(Object generating, CachedResult target) throws SQLException {
        CursorStateBase enter = new CursorStateBase(target);
        // The binding state has no tables, so only values not bound to a table can resolve.
        enter.fields = new ByteSource[0];
        bindStateParameters(generating, enter);
    }
    protected static int declareVariable(DeclareState cmd, CachedResult target,
                                         int scale, String encoding) throws SQLException {
        ColumnInfo column = cmd.bindingRef;

        // Types.OTHER is rejected before any binding or conversion happens.
        if (column.getSqlType() == Types.OTHER) {  // verify if type supported
            throw SQLState.SQLException("DECLARE variable don't know the SQL type " + column.getTypeName() + " of " + column.getName(), 139264);
        }
        bindParameters(cmd.payload, target);
        // The value is converted once and the same object is stored under every declared name. The
        // count returned is the number of names.
        Object value = ExpressionUtil.convert(column.getSqlType(), cmd.payload, scale, encoding);
        int count = 0;
        for (int i = 0; i < cmd.bufferRef.size(); i++) {
            NamedValue v = new NamedValue((String) cmd.bufferRef.get(i), column.getSqlType(), value);
            target.connection.variables.add(v);
            count++;
        }
        return count;
    }
    protected static int setVariable(ResultArgs cmd, CachedResult target,
                                     int scale, String encoding) throws SQLException {
        bindParameters(cmd.rowList, target);
        int count = 0;
        // Each row is {name, new value}, and the value is converted to the variable's declared
        // type. Rows before an unknown name keep their new values.
        for (int i = 0; i < cmd.rowList.size(); i++) {
            Object[] line = (Object[]) cmd.rowList.get(i);
            NamedValue v = target.connection.variables.find((String) line[0]);
            if (v == null) {
                throw SQLState.SQLException("Can't find variable: " + line[0] + " in connection " + target.connection.getName(), 213250);
            }
            v.setValue(ExpressionUtil.convert(v.getSqlType(), line[1], scale, encoding));
            count++;
        }
        return count;
    }
    public static Object resolveValue(Object v, int startIndex, String encoding) throws SQLException {
        Object value = ExpressionUtil.evaluate(v, startIndex, encoding);
        // A null result is replaced by the first non-null value found by repeatedly calling
        // move(-1) on the column's source. The source position is restored even if a read throws.
        // If v is not a column reference, the null is returned as it is.
        if (value == null) {
            try {
                ColumnDescriptor vd = (ColumnDescriptor) ((ValueWrapper) v).getDescriptor();
                if (vd.source instanceof ByteSource) {
                    // step through the source until a value turns up, then restore its position
                    ByteSource source = (ByteSource) vd.source;
                    byte[] oldValue = source.getPosition();
                    try {
                        while (source.move(-1)) {
                            value = vd.getValue(startIndex, encoding);
                            if (value != null) {
                                break;
                            }
                        }
                    } finally {
                        source.setPosition(oldValue);
                    }
                }
            } catch (ClassCastException ignored) {  // not a column reference
            }
        }
        return value;
    }
    public static Object resolveValueRetry(Object v, int startIndex, String encoding) throws SQLException {
        Object value = ExpressionUtil.evaluate(v, startIndex, encoding);
        // This is the same as resolveValue, except that "null" is decided by NullValues.isNull for
        // the encoding instead of a plain null check.
        if (NullValues.isNull(value, encoding)) {
            try {
                ColumnDescriptor vd = (ColumnDescriptor) ((ValueWrapper) v).getDescriptor();
                if (vd.source instanceof ByteSource) {
                    // step through the source until a value turns up, then restore its position
                    ByteSource source = (ByteSource) vd.source;
                    byte[] oldValue = source.getPosition();
                    try {
                        while (source.move(-1)) {
                            value = vd.getValue(startIndex, encoding);
                            if (!NullValues.isNull(value, encoding)) {
                                break;
                            }
                        }
                    } finally {
                        source.setPosition(oldValue);
                    }
                }
            } catch (ClassCastException ignored) {  // not a column reference
            }
        }
        return value;
    }
    protected static int createView(ParameterState basicTerm, CachedResult target, DatabaseStatement statement, ExecutionContext sc) throws SQLException {
        ObjectList columns = basicTerm.columns;
        int count = 0;
        CursorParams command = null;
        try {
            {
                BaseCursorState enter = new BaseCursorState(target);
                ExtraParams cursor = basicTerm.select;
                try {
                    // The SELECT is prepared only to learn its column count and names. It is
                    // released in the finally block.
                    command = prepareCursor(0, null, cursor, enter, statement.getFetchSize(), true, sc);
                } catch (SQLException sQLException) {
                    enter.release(-1);
                    throw sQLException;
                }
                count = enter.columns.length;
                // Without a column list, the view's names come from the SELECT's columns.
                if (columns == null) {
                    ColumnMeta[] lines = ColumnDescriptor.fromColumns(enter.columns, sc.encoding);
                    columns = new ObjectList(lines.length);
                    for (int i = 0; i < lines.length; i++) {
                        columns.add(lines[i].getName());
                    }

                } else if (count != columns.size()) {
                    if (count < columns.size()) {
                        throw SQLState.SQLException("Create VIEW Grammar Error: SELECT column list must correspond to column-name list, but you had missed " + (columns.size() - count) + " SELECT column.", 135169);
                    } else {
                        throw SQLState.SQLException("Create VIEW Grammar Error: SELECT column list must correspond to column-name list, but you had missed " + (count - columns.size()) + " column-definition.", 135169);
                    }
                }
            }
            return statement.connection.createView(basicTerm);
        } finally {
            if (command != null) {
                command.release(-1);
            }
        }
    }
}
