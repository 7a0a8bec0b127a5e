package com.valsalia.sql;

import com.valsalia.expr.Operand;
import com.valsalia.functions.NameReference;

import java.sql.SQLException;

/** Binds the names of an expression to the columns of a table, read from the row a RecordHolder stages. */
public class ExpressionBinder {
    public static void bind(Object context, Object expression, AbstractTable table, RecordHolder row, Operand operand) throws SQLException {
        if (expression instanceof NameReference) {
            NameReference name = (NameReference) expression;
            ColumnRef column = table.resolveColumn(null, name.getIdentifier());
            if (column != null) {
                name.setSource(table.resolveValue(row, operand, table.getColumnType(column), column, table.getSession()));
            }
        }
    }
}
