/*
 * Holds the state of one parsed request: its statements, owner, a column index cache created with
 * the context, and child subquery values. release tears these down, passing rollbackFlag to the
 * statements and to each child, and nulls each field it frees, so a second call finds nothing left
 * to free; finalize calls it with -1.
 */
package com.valsalia.sql;

import com.valsalia.collect.ColumnIndex;

class QueryContext2 {

    protected SqlStatement[] cells;

    protected ConnectByNode owner;


    protected ColumnIndex cache;

    protected ParsedStatement request;

    protected SubqueryValue[] children;

    protected QueryContext2(ParsedStatement request) {
        this.request = request;
        cache = new ColumnIndex(10,true);
    }

    protected void finalize() {
        release(-1);

    }

	protected void release(int rollbackFlag) {
		if (cells != null) {
            IndexMaintainer.releaseAll(cells,rollbackFlag);
            cells = null;
        }
        if (cache != null) {
            cache.clear();
            cache = null;
        }
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                if (children[i] != null) {
                    children[i].release(rollbackFlag);
                    children[i] = null;
                }
            }
            children = null;
        }
        request = null;
	}
}
