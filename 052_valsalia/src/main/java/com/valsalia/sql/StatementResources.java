/*
 * Owns what a statement holds open: tables, a ConnectionState cache, a RowBuffer, cursor handles
 * and subquery results. release frees each group, passes the lock argument to tables and blocks,
 * and nulls every reference, so a later call finds nothing left to do; finalize calls it with -1.
 */
package com.valsalia.sql;

class StatementResources {
    protected StatementResources(BaseStatement owner, com.valsalia.expr.RowBuffer limitClause) {
        this.owner = owner;
        props = limitClause;
        cache = new com.valsalia.global.ConnectionState(10, true);
    }

    protected void finalize() {
        release(-1);
    }

    protected void release(int locks) {
        if (tables != null) {
            ArrayUtil.closeAllTables(tables, locks);
            tables = null;
        }
        if (cache != null) {
            cache.clear();
            cache = null;
        }
        props = null;
        if (blocks != null) {
            // Null slots are skipped, and each slot is cleared after release, so a partly filled
            // array is handled.
            for (int i = 0; i < blocks.length; i++) {
                if (blocks[i] != null) {
                    blocks[i].release(locks);
                    blocks[i] = null;
                }
            }
            blocks = null;
        }
        if (cursors != null) {
            for (int i = 0; i < cursors.length; i++) {
                if (cursors[i] != null) {
                    cursors[i].releaseResources();
                    cursors[i] = null;
                }
            }
            cursors = null;
        }
    }

    protected AbstractRowSet[] tables;
    protected com.valsalia.global.ConnectionState cache;
    protected BaseStatement owner;
    protected com.valsalia.expr.RowBuffer props;
    protected CursorHandle[] blocks;
    protected SubqueryResult[] cursors;
}
