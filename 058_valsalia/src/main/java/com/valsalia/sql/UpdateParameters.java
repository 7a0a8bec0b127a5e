/*
 * Carries the working state of an UPDATE, namely a variable map, column index and value arrays,
 * WHERE data and ordering arrays, and releases it in close.
 */
package com.valsalia.sql;

// UPDATE 语句的实参
class UpdateParameters implements Parameters{
    protected transient VariableMap variables;
    protected transient int columnIndexes[];
    protected transient Object values[];
    protected transient WhereInfo where;
    protected transient int sortOrder[];
    protected transient int positions[];
    protected boolean closed;
    UpdateParameters() {
        variables = null;
        where = null;
        values = null;
        sortOrder = null;
        positions = null;
        closed = false;
    }

    /**
     * Closes the VariableMap and clears the WhereInfo before dropping them, then nulls the arrays.
     * The null checks let finalize call it again without effect.
     */
    public void close() {
        if(variables != null) {
            variables.close();
            variables = null;
        }
        if(where != null) {
            where.clear();
            where = null;
        }
        columnIndexes = null;
        values = null;
        sortOrder = null;
    }

    protected void finalize() {
        close();
    }
}
