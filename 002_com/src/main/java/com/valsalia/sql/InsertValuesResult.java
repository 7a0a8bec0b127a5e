/*
 * Builds an in-memory row set from a VALUES list. The values are normalized into Object[] rows,
 * and each row is checked to hold one value per column in cells. Column metadata comes from the
 * first row: a typed ColumnInfo for each non-null value, or the raw cells entry where the value is
 * null. The rows are served by a CachedResultSet, which openResultSet returns and closeCursor
 * closes and drops.
 */
package com.valsalia.sql;

import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.ObjectList;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.sql.common.CachedResultSet;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.SqlTypes;
import com.valsalia.aggregate.ExprUtil;

import java.sql.ResultSet;
import java.sql.SQLException;

class InsertValuesResult extends CachedRowSet {
    private CachedResultSet resultSet;

    protected InsertValuesResult(String name, ObjectList cells, ObjectList values, OpenOptions config,
                                 String language) throws SQLException {
        super(name, config);

        // With one column and several plain values, each value becomes its own one-element row. So
        // VALUES 1, 2, 3 for column a gives three rows rather than a length mismatch.
        if (cells.size() == 1 && values.size() > 1) {
            if (!(values.get(0) instanceof Object[])) {
                ObjectList temp = new ObjectList(values.size());
                for (int i = 0; i < values.size(); ++i) {
                    temp.add(new Object[]{values.get(i)});
                }
                values = temp;
            }
        }

        ObjectList valueSets = new ObjectList(values.size());
        // If the first value is an array, every value must be an array of cells.size() entries.
        // Otherwise the whole list is one row and must match cells.size(). An empty values list
        // takes this single-row branch, so it throws unless cells is empty too.
        if (values.size() > 0 && values.get(0) instanceof Object[]) {
            for (int i = 0; i < values.size(); ++i) {
                if (!(values.get(i) instanceof Object[])) {
                    throw ErrorFactory.create("Values Grammar Error: " + "column list must correspond to value list.",
                            270337);
                }
                Object[] valueSet = (Object[]) values.get(i);
                if (valueSet.length != cells.size()) {
                    throw ErrorFactory.create("Values Grammar Error: " + "column list must correspond to value list.",
                            270337);
                }
                valueSets.add(valueSet);
            }
        } else {
            if (values.size() != cells.size()) {
                throw ErrorFactory.create("Values Grammar Error: " + "column list must correspond to value list.",
                        270337);
            }
            valueSets.add(values.toArray());
        }

        Object[] keys;
        if (valueSets.size() > 0) {
            keys = new Object[cells.size()];
            Object[] valueSet = (Object[]) valueSets.get(0);
            for (int i = 0; i < cells.size(); ++i) {
                // A null first-row value keeps the raw cells entry as the key; only the first row
                // decides column types.
                if (valueSet[i] == null) {
                    keys[i] = cells.get(i);
                } else {
                    keys[i] = new ColumnInfo(null, 0,
                            (String) cells.get(i),
                            SqlTypes.getSqlType(valueSet[i]),
                            1, ExprUtil.getObjectSize(valueSet[i], 32),
                            0, 0, language);
                }
            }
        } else {
            keys = cells.toArray();
        }

        super.initColumns(keys, false, language);
        resultSet = new CachedResultSet(ResultValue.fromObjects(keys, language), valueSets, language);
    }

    protected ResultSet openResultSet() throws SQLException {
        return resultSet;
    }

    /**
     * Closes the base cursor first, then the cached result set. A close error is ignored, and the
     * field is nulled in every case, so a second call skips that step.
     */
    protected void closeCursor(int timeout) throws SQLException {
        super.closeCursor(timeout);
        if (resultSet != null) {
            try {
                resultSet.close();
            } catch (SQLException e) {

            } finally {
                resultSet = null;
            }
        }
    }

}
