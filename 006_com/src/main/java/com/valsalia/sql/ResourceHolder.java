/*
 * Keeps the column expressions, a cache table and child nodes tied to one StatementBase, and gives
 * them all up on release.
 */
package com.valsalia.sql;

class ResourceHolder {

    protected AbstractExpression[] columnDefs;
    protected RecurseSpec resultHandle;
    protected com.dorlafen.global.ObjectIntHashtable cache;
    protected StatementBase handle;
    protected SqlNodeInfo[] children;

    protected ResourceHolder(StatementBase sql) {
        this.handle = sql;
        cache = new com.dorlafen.global.ObjectIntHashtable(10, true);
    }

    protected void finalize() {
        release(-1);
    }

    /**
     * Each part is closed or cleared and then set to null, so a second call finds nothing left to
     * do; finalize passes -1 as the buffer size.
     */
    protected void release(int bufferSize) {

        if (columnDefs != null) {
            ColumnKeys.closeAll(columnDefs, bufferSize);
            columnDefs = null;
        }

        if (cache != null) {
            cache.clear();
            cache = null;
        }

        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                if (children[i] != null) {
                    children[i].release(bufferSize);
                    children[i] = null;
                }
            }
            children = null;
        }
        handle = null;
    }
}
