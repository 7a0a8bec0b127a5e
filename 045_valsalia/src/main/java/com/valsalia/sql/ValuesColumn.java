package com.valsalia.sql;

import java.sql.Types;

/** The _values_ pseudo-column of a statement's table: the current row's values together. */
public class ValuesColumn extends ResultColumn {
    public ValuesColumn(StatementBase statement) {
        super(statement, null, -1, "_values_", pseudoColumn("_values_", Types.JAVA_OBJECT), null);
    }
}
