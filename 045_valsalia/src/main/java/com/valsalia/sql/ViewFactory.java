package com.valsalia.sql;

import com.valsalia.expr.Operand;

/** Opens views and stored queries as tables (ViewTable). */
public class ViewFactory {
    public static ViewTable create(AbstractConnection connection, Operand name, String sql) {
        return new ViewTable(name, sql);
    }

    public static TableCursor openView(AbstractConnection connection, Operand name, ProcedureDefinition query) {
        return new ViewTable(name, query.sql);
    }
}
