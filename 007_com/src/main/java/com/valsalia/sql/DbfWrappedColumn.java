package com.valsalia.sql;

import com.dorlafen.sql.Column;
import java.sql.SQLException;

final class DbfWrappedColumn extends WrappedColumn {

    transient DbfTable fetchTable;

    protected DbfWrappedColumn(DbfTable fetchTable, ResultSource wrapped,
        com.dorlafen.global.Expression expr, int type, Column p, String alias)
        throws SQLException {
        super(wrapped, expr, type, p.getName(), p, alias);

        this.fetchTable = fetchTable;
    }

    public void assign(Column smaller) {
        super.assign(smaller);

        // fetchTable is copied only from another DbfWrappedColumn and is otherwise kept.
        if (smaller instanceof DbfWrappedColumn) {
            fetchTable = ((DbfWrappedColumn) smaller).fetchTable;
        }
    }

    public int getDisplaySize() {
        // For field numbers below 100001 the display width from fetchTable is used; otherwise the
        // base class gives it.
        return (fetchTable != null && getWrapped().getFieldNumber() < 100001) ? fetchTable
            .getColumnWidth(getWrapped().getFieldNumber())
            : super.getDisplaySize();
    }
}
