/*
 * Resource handle that holds buffered columns, a row array, an optional nested row store and an
 * index node, and drops all of them when it is released.
 */
package com.valsalia.sql;

class BufferedResult2 extends ResourceHandle
{

    protected transient com.dorlafen.sql.Column[] statements;
    protected transient Object[][] rows;
    protected transient ResourceHandle rowStore;

    protected transient IndexNode index;

    protected BufferedResult2(QueryResources c, com.dorlafen.sql.Column[] columns,
                              Object[][] temp, ResourceHandle to, IndexNode index) {
        super(c);
        this.statements = columns;
        this.rows = temp;
        this.rowStore = to;
        this.index = index;
    }

    @Override
    protected void release(int releaseMode) {
        super.release(releaseMode);
        statements = null;
        rows = null;

        // The nested store is released with the same mode before it is cleared. The other fields
        // are only set to null.
        if (rowStore != null) {
            rowStore.release(releaseMode);
            rowStore = null;
        }

        index = null;
    }

}
