/*
 * Holds a row lock taken at construction: the constructor fails with code 721152 when the table's
 * findEntry returns null, and otherwise keeps the table, key and a copy of the value. unlock calls
 * the table's matches with them and then clears the table, so repeated calls, including the one
 * from finalize, do nothing.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import java.sql.SQLException;

class RowLock {
    private AbstractTableAccess table;
    private Object key;
    private Object lockValue;

    protected RowLock(AbstractTableAccess t, Object k, Object value) throws SQLException {
        // Checked before any field is set, so a failed construction yields no object.
        if(t.findEntry(k, value)==null) throw ErrorFactory.create("Failed to lock row "+ValueUtil.toStringValue(value)+" because it has been locked by another process",721152);
        this.table = t;
        this.key = k;
        this.lockValue = ValueUtil.copyValue(value);
    }

    protected void unlock() throws SQLException {
        if(table!=null) {
        	table.matches(key, lockValue);
            table = null;
        }
    }

    /**
     * Errors from unlock are swallowed here, since nothing can receive them during finalization.
     */
    protected void finalize() {
        try {
            unlock();
        } catch (SQLException e) {
            //do nothing
        }
    }
}
