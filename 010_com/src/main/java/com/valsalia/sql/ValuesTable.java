package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The _values_ pseudo-column: on each call, the values of its table's current row, one per
 * column in column order (AbstractTable.fetchRow), as an array.
 */
public class ValuesTable extends ColumnValue {

    public ValuesTable(AbstractTable table) throws SQLException {
        super(table, table, -16777219, "_values_", 2003, 1, 0, 0, 0, null);
    }

    @Override
    public Object evaluate(int mode, String cat) throws SQLException {
        return ((AbstractTable) getOwnerConnection()).fetchRow(mode, cat);
    }

    @Override
    public StringBuffer appendTo(StringBuffer sb) {
        return sb.append("_values_");
    }
}
