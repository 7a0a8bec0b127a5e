package com.valsalia.c;

import com.valsalia.expr.Expression;

/**
 * A parameter marker of a statement as the parser reads it: its index among the parameters of
 * its query level and the parser context it was read in. The statement binds its value.
 */
public class SqlValue implements Expression {
    public final int index;
    public final Object context;

    public SqlValue(int index, Object context) {
        this.index = index;
        this.context = context;
    }

    /** The values the statement's parameters are set to, as the statement binds them. */
    private com.valsalia.sql.PreparedSql.Parameters parameters;

    public void bind(com.valsalia.sql.PreparedSql.Parameters parameters) {
        this.parameters = parameters;
    }

    /** The parameter's value: of the current batch row where a batch runs. */
    public Object getValue(int mode, String encoding) throws java.sql.SQLException {
        if (parameters == null) {
            throw com.dorlafen.global.SqlException.create("Parameter " + (index + 1) + " is not bound", 0x7001);
        }
        return parameters.get(index);
    }

    /** The JDBC type the parameter was set with. */
    public int getSqlType() {
        return parameters == null ? java.sql.Types.OTHER : parameters.getType(index);
    }
}
