package com.valsalia.sql;

import com.dorlafen.global.ObjectList;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * A stored query (a view or procedure): its SELECT text, the number of its parameters and
 * whether it is a view. Type 0 is a query that gives rows (SELECT), 1 any other.
 */
public class ProcedureDefinition {
    public String name;
    public final String sql;
    public final int parameterCount;
    public final boolean view;

    public ProcedureDefinition(String sql, int parameterCount, boolean view) {
        this.sql = sql;
        this.parameterCount = parameterCount;
        this.view = view;
    }

    public boolean isValid() {
        return sql != null && sql.trim().length() > 0;
    }

    public int getType() {
        return isValid() && sql.trim().regionMatches(true, 0, "SELECT", 0, 6) ? 0 : 1;
    }

    /** The query's columns as metadata rows: running its query needs the statement engine, not in this release. */
    public void collectColumns(AbstractConnection connection, ObjectList rows, String catalog, String schema, String name,
            String columnPattern) throws SQLException {
        throw new SQLFeatureNotSupportedException("The columns of query " + name + " are not supported in this release");
    }
}
