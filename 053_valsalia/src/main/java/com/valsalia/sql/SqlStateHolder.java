/*
 * Extends ColumnDescriptor with a query generation number, set in the constructor and carried over
 * whenever another holder's state is copied in.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnName;
import com.valsalia.sql.common.DataValue;

public class SqlStateHolder extends ColumnDescriptor {

    /**
     * Marked transient, so Java serialization leaves it out.
     */
    transient int queryGeneration;

    public SqlStateHolder(RowCursor2 cursor, int queryGeneration, ColumnName name, int num, String catName, DataValue dataValue, String schemaName) {
        super(cursor, name, num, catName, dataValue, schemaName);
        this.queryGeneration = queryGeneration;
    }

    protected SqlStateHolder() {
    }

    @Override
    public void copyFrom(ColumnDescriptor s) {
        super.copyFrom(s);
        // The cast requires s to be a SqlStateHolder; any other ColumnDescriptor throws
        // ClassCastException after the superclass fields have already been copied.
        queryGeneration = ((SqlStateHolder) s).queryGeneration;
    }
}
