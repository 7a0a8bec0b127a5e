package com.valsalia.sql;

import com.valsalia.expression.ExprWrapper;
import com.valsalia.sql.common.ColumnDef;
import com.valsalia.sql.common.HashUtil;

import java.sql.ResultSetMetaData;
import java.sql.Types;

/**
 * The result columns of a query's select items (ResultSetImpl.setRowData), written from it: an
 * item that is a table's column (a BaseRecord, or an ExprWrapper bound to one) keeps its table
 * and its index, so an update can write it back (the row id -1, the lock flag -2); any other item
 * is a computed column of no table, of its value's SQL type. An item is labelled by its alias,
 * else its text; the attributes (the result's charset) are the given ones.
 */
final class ColumnFactory {
    private ColumnFactory() {
    }

    static ColumnDef[] createColumns(Object[] items, String attributes) {
        ColumnDef[] columns = new ColumnDef[items.length];
        for (int i = 0; i < items.length; i++) {
            Object item = items[i];
            String label = String.valueOf(item);
            Object target = item;
            if (item instanceof ExprWrapper) {
                if (((ExprWrapper) item).getAlias() != null)
                    label = ((ExprWrapper) item).getAlias();
                target = ((ExprWrapper) item).getTarget();
            }
            if (target instanceof BaseRecord) {
                BaseRecord c = (BaseRecord) target;
                columns[i] = new ColumnDef(c.getOwner(), c.getIndex(), label, c.getType(), c.getNullable(),
                        c.getColumnSize(), c.getPrecision(), c.getScale(), attributes);
            } else {
                int type = target == null ? Types.NULL : HashUtil.sqlTypeOf(target);
                columns[i] = new ColumnDef(null, -1, label, type, ResultSetMetaData.columnNullableUnknown, 0, 0, 0,
                        attributes);
            }
        }
        return columns;
    }
}
