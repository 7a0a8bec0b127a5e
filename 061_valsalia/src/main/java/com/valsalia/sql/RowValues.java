/*
 * Serves column values for one row from an Object array that setRow supplies.
 */
package com.valsalia.sql;

import java.sql.SQLException;

/**
        * A handler which directly retrives values from an Object array.
        */
        public class RowValues implements RowSource {
    private transient ResultTable source;
    public transient int rowIndex;
    private transient Object[] values;
            public int getRowIndex(){
                return rowIndex;
            }
    public int rowCount() {
        // Returns the current row index rather than a separate count.
        return rowIndex;
    }
    private ResultTable getSource() throws SQLException {
        return source;
    }

    public RowValues(ResultTable tb){
        this.source=tb;
    }

    public void setRow(int rowIndex, Object[] values) {
        this.rowIndex = rowIndex;
        this.values = values;
    }

    public boolean hasMore() throws SQLException {
        // True whenever a values array has been set, so a null array ends the rows.
        return values!=null;
    }

    public Object fetch(ColumnDef col, int jdbcType,String nullType) throws SQLException {
        Object result=null;
        // Yields null when no row is set or when the column index lies past the end of the array.
        if (values != null && values.length > col.getIndex()) {
            result= values[col.getIndex()];
        }
        return result;
    }

}
