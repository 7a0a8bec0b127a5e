package com.valsalia.sql;

/**
 * The SQL of a saved query, how many parameters it takes, and whether it is a SELECT.
 */
public class ViewDefinition {
    public final String sql;
    public final int parameterCount;
    public final boolean select;

    public ViewDefinition(String sql, int parameterCount, boolean select) {
        this.sql = sql;
        this.parameterCount = parameterCount;
        this.select = select;
    }
}
