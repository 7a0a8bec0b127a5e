package com.valsalia.sql;

import java.sql.SQLException;

class ConvertedColumn
    extends ColumnInfo {
    protected ParamRef valueProvider;

    ConvertedColumn(FileInfo table, int name, ColumnInfo col, ParamRef ref) {
        super(table, name, col.getOriginalName(), col.size(), col.getSize(),
              col.getScale(), col.getRadix(), col.getSchemaName());
        valueProvider = ref;
    }

    /**
     * The value always comes from valueProvider; offset is passed through and charSet is ignored.
     */
    public Object eval(int offset, String charSet) throws SQLException {
        return valueProvider.getValue(this, offset);
    }

}
