package com.valsalia.sql.access;

/**
 * Access Query definition.
 */
class QueryDef {
    /**
     * Alias.
     */
    String alias;

    /**
     * Query expression.
     */
    String expression;

    /**
     * Columns.
     */
    com.valsalia.global.ObjectArrayList columns = new com.valsalia.global.ObjectArrayList();

    /**
     * Joins.
     */
    com.valsalia.global.ObjectArrayList joins = new com.valsalia.global.ObjectArrayList();

    /**
     * Main table name.
     */
    String tableName;

    /**
     * Condition.
     */
    String condition;

    /**
     * Name.
     *
     * @return Alias, or the default object text when no alias is set.
     */
    @Override
    public String toString() {
        // The default text is stored into alias, so alias is never null after the first call.
        if (this.alias == null)
            this.alias = super.toString();
        return this.alias;
    }
}
