/*
 * Pivots an aggregate over the values of a key column: the constructor plans aggregate(id) and
 * keyword, grouped by keyword, filtered by keyword IN values. populate runs the planner and
 * defines one result column per IN constant followed by the key column. getResultSet executes the
 * plan once, places each aggregate under the column named by its key value and caches the rows.
 * findColumn can widen the plan with an extra source column, but only while the cursor exists and
 * nothing is cached; getResultSet or closeCursor releases the shared cursor.
 */
package com.valsalia.sql;

import com.valsalia.expr.AggregateExpr;
import com.valsalia.expr.ColumnName;
import com.valsalia.expr.Condition;
import com.valsalia.expr.RowBuffer;
import com.valsalia.expr.ValueOps;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.Charsets;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.BaseResultSet;
import com.valsalia.sql.common.CachedResultSet;
import com.valsalia.sql.common.SqlTypes;

import java.sql.ResultSet;
import java.sql.SQLException;

class AggregateStatement extends ResultSetBase {
    private ColumnBinding unpivotSpecification;
    private CursorHandle cursor;
    private int aggregateOffset;
    private com.valsalia.sql.common.ColumnInfo[] columns;
    private CachedResultSet resultSet;

    protected AggregateStatement(Object table, String fullText, String id, String keyword, ObjectList values, String encoding) throws SQLException{
        super(encoding);
        ObjectList iso = new ObjectList(1);
        iso.add(table);
        ObjectList selectList = new ObjectList(2);
        // A negative index means fullText is not a known aggregate function name, which is
        // rejected with code 139299.
        int idx = AggregateExpr.functionIndex(fullText);
        if(idx < 0) {
            throw SQLState.SQLException(
                fullText + " isn't an aggregate function", 139299);
        }
        selectList.add(new AggregateExpr(idx, new ColumnName(id)));
        selectList.add(new ColumnName(keyword));

        ObjectList groupFields = new ObjectList(2);
        groupFields.add(new ColumnName(keyword));

        // The IN list holds the caller's values; populate later turns its constants into the pivot
        // column names.
        Condition inCondition = Condition.createIn(new ColumnName(keyword), null, values.toArray());
        unpivotSpecification = new ColumnBinding(iso, null, null, selectList, inCondition, null, groupFields, null);
    }

    /**
     * Only names missing from the result columns are looked up in the first source table, and only
     * before getResultSet has cached rows, since afterwards the cursor is null.
     */
    protected ColumnMeta2 findColumn(String name) throws SQLException {
        ColumnMeta2 col = super.findColumn(name);
        if(col == null && resultSet == null && cursor != null) {
            col = cursor.resources.tables[0].findColumn(name);
            if(col != null) {
                // the column exists in the source table: rebuild the plan so it is selected and grouped as well
                ((ColumnName)((AggregateExpr)unpivotSpecification.upperBound.get(0)).getValue())
                    .setExpr(null);
                // The remaining select entries, and below them the IN condition's left side and
                // each group entry, are cleared the same way so nothing attached by the previous
                // planning is carried into the rebuild.
                for(int i = 1; i < unpivotSpecification.upperBound.size(); i++) {
                    ((ColumnName)unpivotSpecification.upperBound.get(i)).setExpr(null);
                }

                ((ColumnName)((Condition)unpivotSpecification.lowerExpression.get(0)).left)
                    .setExpr(null);

                for(int i = 0; i < ((ObjectList) unpivotSpecification.upperValue).size(); i++) {
                    ((ColumnName)((ObjectList) unpivotSpecification.upperValue).get(i)).setExpr(null);
                }

                // The new column is selected after the existing entries. It is grouped before the
                // key, which moves to the end of the group-by list.
                unpivotSpecification.upperBound.add(new ColumnName(name));

                // Example: group list [keyword] becomes [name, keyword], keeping the key last,
                // while the select list becomes aggregate, keyword, name.
                Object groupKey = ((ObjectList) unpivotSpecification.upperValue).get(
                    ((ObjectList) unpivotSpecification.upperValue).size() - 1);
                ((ObjectList) unpivotSpecification.upperValue).set(
                    ((ObjectList) unpivotSpecification.upperValue).size() - 1, new ColumnName(name));
                ((ObjectList) unpivotSpecification.upperValue).add(groupKey);

                StatementState st = new StatementState(cursor.resources.owner, cursor.resources.props);

                CursorHandle plan = StatementUtils.buildSelectPlan(0, null,
                    unpivotSpecification, st, st.owner.getFetchSize(), true, 
                    st.owner.connection.maxRows,
                    st.owner.connection.getConnInfo().encoding
                );
                // cursor takes the new plan even if releasing the old one throws.
                try {
                    cursor.release(0);
                } finally {
                    cursor = plan;
                }

                // The array grows by one and the new column takes the last position, matching the
                // extra trailing value that getResultSet reads from each row.
                columns = (com.valsalia.sql.common.ColumnInfo[])ArrayUtils.copyInto(columns, 0,
                    columns.length, columns.length + 1);
                columns[columns.length-1] = new com.valsalia.sql.common.ColumnInfo(null,
                    columns.length-1, col.getName(), col.getSqlType(), col.getRadix(),
                    col.getScale(), col.getLength(), col.getScale(), col.getAlias());
                super.addColumn(columns[columns.length-1]);

                col = super.getColumn(columns.length-1);
            }
        }
        return col;
    }

    /**
     * Must run before getResultSet or findColumn's rebuild, since it creates the cursor and
     * columns they use; paramValues slots 0 and 1 hold the planned aggregate and key column.
     */
    protected void populate(BaseStatement st, RowBuffer parameters, int start, int maxResults, int limit, String encoding) throws SQLException {
        StatementState statementState = new StatementState(st, parameters);
        cursor = StatementUtils.buildSelectPlan(0, null, unpivotSpecification,
            statementState, st.getFetchSize(), true, limit, encoding);
        AggregateExpr aggregate = (AggregateExpr)statementState.paramValues[0];

        com.valsalia.sql.common.ColumnInfo aggColumn =
            ColumnMeta2.describeValue(aggregate, encoding);

        Condition inExpression = (Condition)cursor.filter.values[0];
        Object parsed = Condition.prepare(inExpression.opcode, inExpression.right,
            limit, encoding);
        Object[] constArgs;
        // Condition.prepare may give a single constant or an array; both become constArgs, whose
        // length is the number of pivot columns.
        if(parsed instanceof Object[]){
            constArgs = (Object[])parsed;
        }else{
            constArgs = new Object[] {
                parsed
            };
        }

        int t = SqlTypes.getSqlType(inExpression.left);
        // For a key column of neither character nor binary type, constants whose SQL type differs
        // are converted to the key's type; opcode 35 carries an array whose entries are converted
        // from index 1 on, other opcodes a single right value.
        if(!ValueOps.isCharOrBinaryType(t)) {
            if(inExpression.opcode == 35) {
                Object[] va = (Object[])inExpression.right;
                for(int i = 1; i < va.length; ++i) {
                    int t2 = SqlTypes.getSqlType(va[i]);
                    if(t2 != t) {
                        va[i] = ValueOps.convertToType(t, va[i], limit,
                            encoding);
                    }
                }
            } else if(SqlTypes.getSqlType(inExpression.right) != t) {
                inExpression.right = ValueOps.convertToType(t, inExpression.right,
                    limit, encoding);
            }
        }

        com.valsalia.sql.common.ColumnInfo keyColumn = (com.valsalia.sql.common.ColumnInfo)((ColumnName)statementState.paramValues[1]).getExpr();

        // Example: IN (10, 20) gives aggregateOffset 2 and columns named 10 and 20 typed like the
        // aggregate, then the key column at index 2.
        aggregateOffset = constArgs.length;
        columns = new com.valsalia.sql.common.ColumnInfo[aggregateOffset + 1];
        for(int i = 0; i < aggregateOffset; ++i) {
            columns[i] = new com.valsalia.sql.common.ColumnInfo(null, i,
                Charsets.toStringValue(constArgs[i], encoding), aggregate.sqlType(),
                1, aggColumn.getScale(), aggColumn.getLength(),
                aggColumn.getScale(), aggColumn.getAlias());
        }
        columns[constArgs.length] = new com.valsalia.sql.common.ColumnInfo(null, constArgs.length,
            keyColumn.getName(), keyColumn.getSqlType(), keyColumn.getRadix(),
            keyColumn.getScale(), keyColumn.getLength(), keyColumn.getScale(),
            keyColumn.getAlias());
        super.setColumns(columns, encoding);
    }

    protected ResultSet getResultSet() throws SQLException {
        // Built once: rs0 column 1 is the aggregate, column 2 the key value and any further
        // columns the extras added by findColumn.
        if(resultSet == null) {
            BaseResultSet rs0 = StatementUtils.executeQuery(false, cursor,
                false, cursor.resources.owner.connection.maxRows,
                cursor.resources.owner.connection.getConnInfo().encoding);

            ObjectList v = new ObjectList();

            int totalColumns = super.getColumnCount();
            int nColumns = rs0.getColumnCount();
            Object[] acc = new Object[totalColumns];
            Object[] cur = (Object[])null;

            while(rs0.next()) {
                // The key value's text picks the pivot column; rows whose key names no column are
                // dropped.
                ColumnMeta2 col = this.findColumn(rs0.getString(2));
                if(col != null) {
                    // acc keeps the key at aggregateOffset and the extras after it, copied from
                    // rs0 columns 2 onward.
                    for(int i1 = 2; i1 <= nColumns; ++i1) {
                        acc[aggregateOffset + i1-2] = rs0.getObject(i1);
                    }
                    // a row whose group values equal the previous row's is merged into it
                    int cmp = 1;
                    // Only the previous row is compared, from the last slot down to the one after
                    // the key, and the aggregate is written into it only when all those slots are
                    // equal. With no extra column totalColumns - aggregateOffset is 1, so every
                    // input row starts a new output row.
                    if(totalColumns - aggregateOffset != 1 && cur != null) {
                        for(int i2 = totalColumns-1; i2 > aggregateOffset; --i2) {
                            if(java.util.Objects.deepEquals(acc[i2], cur[i2])) {
                                if(i2 == aggregateOffset+1) {
                                    cmp = 0;
                                }
                            }else{
                                break;
                            }
                        }
                    }

                    if(cmp != 0) {
                        acc[col.getPosition()] = rs0.getObject(1);
                        v.add((Object)acc);
                        cur = acc;
                        acc = new Object[totalColumns];
                    } else {
                        cur[col.getPosition()] = rs0.getObject(1);
                    }
                }
            }
            rs0.close();
            resultSet = new CachedResultSet(columns, v,
                cursor.resources.owner.connection.getConnInfo().encoding);
            // The plan is released once rows are cached, so later findColumn calls no longer
            // rebuild it.
            try {
                cursor.release(-1);
            } finally {
                cursor = null;
            }
        }
        return resultSet;
    }

    /**
     * Both fields are nulled even when release fails; errors from closing the cached result are
     * ignored.
     */
    protected void closeCursor(int mode) throws SQLException {
        if(cursor != null) {
            try {
                cursor.release(mode);
            } finally {
                cursor = null;
            }
        }
        if(resultSet != null) {
            try {
                resultSet.close();
            } catch(SQLException e) { /* ignore */
            } finally {
                resultSet = null;
            }
        }
    }
}
