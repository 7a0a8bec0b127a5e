package com.valsalia.sql.access;

/**
 * Access delete query definition, as SharedAccessDatabase rebuilds a saved DELETE query from its rows
 * in MSysQueries.
 */
class DeleteDef {

    /**
     * Name of the saved query.
     */
    String sourceText;

    /**
     * Table the rows are deleted from.
     */
    String table;

    /**
     * Condition, or null for every row.
     */
    String where;

    /**
     * SQL text rebuilt from the definition.
     */
    String sql;
}
