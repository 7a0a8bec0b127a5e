/*
 * Column descriptor that copies another column's names, sizes, scale and radix under a new table
 * and name, and reads each value from a ColumnAccessor.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class ConvertedColumn
    extends ColumnInfo {
    protected ColumnAccessor valueProvider;

    ConvertedColumn(FileInfo table, int name, ColumnInfo col, ColumnAccessor ref) {
        super(table, name, col.getOriginalName(), col.size(), col.getSize(),
              col.getScale(), col.getRadix(), col.getSchemaName());
        valueProvider = ref;
    }

    public Object eval(int offset, String charSet) throws SQLException {
        // The charset argument is not passed on; the accessor alone decides how the value is read.
        return valueProvider.readValue(this, offset);
    }

}
