/*
 * Turns a VALUES column list and its values into an in-memory JdbcResultSet. The constructor first
 * normalizes the values into rows of Object arrays and checks each row against the column count.
 * It then derives column descriptors from the first row and stores the result set that
 * openResultSet returns and close releases.
 */
package com.valsalia.sql;

import com.valsalia.cache.ExprOperators;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.JdbcResultSet;
import com.valsalia.sql.common.QualifiedName;

import java.sql.ResultSet;
import java.sql.SQLException;

class ValuesResultSet extends AbstractCursorResultSet {
    private JdbcResultSet resultSet;

    /**
         * 创建一个新的实例ValuesResultSet，根据字段名、值对象
     *
     * @param columnNames 字段名
     * @param values      值对象
     */
    protected ValuesResultSet(String sql, ObjectArrayList columnNames,
                              ObjectArrayList values, String encoding)
            throws SQLException {
        super(sql);

        // A single column with several bare values means one value per row, so columns [a] with
        // values [1, 2, 3] become rows [1], [2] and [3].
        if ((columnNames.size() == 1) && (values.size() > 1) && !(values.get(0) instanceof Object[])) {
            ObjectArrayList fixed = new ObjectArrayList(values.size());

            for (int i = 0; i < values.size(); i++) {
                fixed.add((Object) new Object[]{values.get(i)});
            }
            values = fixed;
        }
        ObjectArrayList rows = new ObjectArrayList(values.size());
        // If the first entry is an array, every entry must be an array of exactly the column
        // count, or error 270337 is thrown. Bare values instead form a single row whose length
        // must equal the column count, so two columns with values [1, 2] give one row [1, 2].
        if ((values.size() > 0) && (values.get(0) instanceof Object[])) {
            for (int i = 0; i < values.size(); i++) {
                if (!(values.get(i) instanceof Object[])) {
                    throw SQLState.SQLException(
                            "Values Grammar Error: column list must correspond to value list.",
                            270337);
                }
                Object[] v = (Object[]) values.get(i);

                if (v.length != columnNames.size()) {
                    throw SQLState.SQLException(
                            "Values Grammar Error: column list must correspond to value list.",
                            270337);
                }
                rows.add((Object) v);
            }
        } else {
            if (values.size() != columnNames.size()) {
                throw SQLState.SQLException(
                        "Values Grammar Error: column list must correspond to value list.",
                        270337);
            }
            rows.add((Object) values.toArray());
        }
        Object[] fields;

        if (rows.size() > 0) {
            fields = new Object[columnNames.size()];
            Object[] types = (Object[]) rows.get(0);

            for (int i = 0; i < columnNames.size(); i++) {
                // Column types come only from the first row: a null there keeps the plain name
                // from columnNames, while a value yields a QualifiedName whose type and size are
                // taken from that value.
                if (types[i] == null) {
                    fields[i] = columnNames.get(i);
                } else {
                    fields[i] = new QualifiedName(null, 0,
                            (String) columnNames.get(i),
                            //the column carries the value's size
                            ExprOperators.typeOf(types[i]), 1,
                            ExprOperators.valueSize(types[i], 0),
                            0, 0, encoding);
                }
            }
        } else {
            fields = columnNames.toArray();
        }
        super.initColumns(fields, encoding);

	    resultSet = new JdbcResultSet(Row.toColumns(fields, encoding), rows, 0, encoding);

    }

    /**
     * @return ResultSet
     */
    protected ResultSet openResultSet() throws java.sql.SQLException {

        return resultSet;
    }

    /**
     * A failed close is swallowed, and the finally block still clears resultSet, so later close
     * calls do nothing and openResultSet then returns null.
     */
    protected void close(int step) throws java.sql.SQLException {
        if (resultSet != null) {
            try {
                resultSet.close();
            } catch (SQLException e) {
                return;
            } finally {
                resultSet = null;
            }
        }
    }
}
