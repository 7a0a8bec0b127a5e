/*
 * Turns an INSERT's column list and literal values into an in-memory result set that the inherited
 * data-set code reads as rows. The first constructor normalizes the values into a list of rows and
 * checks that every row has one value per column. It then derives the column definitions from the
 * first row. The second constructor wraps an existing ListResultSet and marks the data set
 * insertable.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.Expression;
import com.valsalia.country.Operators;
import java.sql.ResultSet;
import java.sql.SQLException;

public class InsertCommand extends ResultSetDataSet {
    private com.dorlafen.sql.BaseResultSet resultSet;

    public InsertCommand(String name, ExprList columns, ExprList linkedValues,
                         ConnectOptions properties, String encoding) throws SQLException {
        super(name, properties);

        // A single column with several plain values is reshaped into one row per value, e.g.
        // column [a] with values [1,2,3] becomes the rows [1], [2] and [3].
        if (columns.size() == 1 && linkedValues.size() > 1
                && !(linkedValues.get(0) instanceof Object[])) {
            // insert int a from x where y
            ExprList col = new ExprList(linkedValues.size());
            for (int i = 0; i < linkedValues.size(); ++i) {
                col.add(new Object[]{linkedValues.get(i)});
            }
            linkedValues = col;
        }

        ExprList values = new ExprList(linkedValues.size());
        // When the first element is an array, every element must be an array of exactly
        // columns.size() values, or error 270337 is thrown.
        if (linkedValues.size()> 0 && linkedValues.get(0) instanceof Object[]){ //混和参数表达式
            for (int i=0; i<linkedValues.size(); ++i){
                if (!(linkedValues.get(i) instanceof Object[])) throw ExceptionFactory.create("Values Grammar Error: column list must correspond to value list.", 270337);
                Object[] testRow = (Object[])linkedValues.get(i);
                if (testRow.length != columns.size()) throw ExceptionFactory.create("Values Grammar Error: column list must correspond to value list.", 270337);
                values.add(testRow);
            }
        }else {
            // Otherwise the plain values form one row, e.g. columns [a,b] with values [x,y] give
            // the row [x,y]; a count mismatch throws 270337.
            if (linkedValues.size()!= columns.size()) throw ExceptionFactory.create("Values Grammar Error: column list must correspond to value list.", 270337);
            values.add((linkedValues.toArray()));
        }

        Object[] titles;
        // Types come from the first row only. Each non-null value yields a Column with the type
        // TypeUtil.typeOf reports and a length from Operators.valueLength, while a null keeps the
        // column entry as given.
        if (values.size() > 0) {
            titles = new Object[columns.size()];
            Object[] testRow = (Object[]) values.get(0);
            for (int i = 0; i < columns.size(); ++i) {
                if (testRow[i] == null) {
                    titles[i] = columns.get(i); // 没有提供参数则不推断类型
                    continue;
                }
                int javaType = com.dorlafen.sql.TypeUtil.typeOf(testRow[i]);
                titles[i] = new com.dorlafen.sql.Column(null, 0,(String) columns.get(i), javaType, 1,
                        Operators.valueLength(testRow[i], javaType, 96, encoding), 0, 0,
                        encoding);
            }
        }else {
            titles = (columns.toArray());
        }

        super.setColumns(titles, false, encoding);
        // The same titles and rows back the ListResultSet that getResultSet returns.
        resultSet = new com.dorlafen.sql.ListResultSet(ResultValue.toColumns(titles,
                encoding), values, encoding);
    }

    protected ResultSet getResultSet() throws SQLException {
        return resultSet;
    }

    protected void closeWithState(int cursorCloseArgs)
            throws SQLException {
        // The inherited close runs first. A SQLException from closing the result set is ignored,
        // and the field is nulled in every case, so getResultSet returns null afterwards.
        super.closeWithState(cursorCloseArgs);
        try {
            if (resultSet != null)
                resultSet.close();
        } catch (SQLException e) {
            // ignore
        } finally {
            resultSet = null;
        }
    }

    // 构造新调用
    public InsertCommand(Expression table, com.dorlafen.sql.ListResultSet linkedValues,
                         ConnectOptions properties, String encoding) {
        // Columns come from the given result set and the alias from the table expression.
        super(table.getName(), properties);
        super.setColumns(linkedValues.getColumns(), false, encoding);
        super.setAlias(table.getAlias());
        this.resultSet = linkedValues;
        this.setInsertable(true);
    }
}
