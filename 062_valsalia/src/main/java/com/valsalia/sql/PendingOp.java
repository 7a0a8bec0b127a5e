package com.valsalia.sql;

import com.valsalia.concurrent.ObjectList;

import java.sql.SQLException;

/**
 * A change a session (TableHandle) keeps until the transaction ends: its kind (61 or -65 an
 * inserted row, 64 an updated one, 65 a deleted one), the row lock it holds, the lock timeout, and
 * the columns and extra detail the change listener is told. At commit a deferred change is
 * applied (or, where that fails, the earlier ones undone) and every change with a target is
 * finished; a rollback undoes them in reverse order.
 */
public abstract class PendingOp {
    public int kind;
    public ObjectList lock;
    public int columns;
    public String extra;
    public int timeout;
    public Object target;

    public abstract void apply() throws SQLException;

    public abstract void undo(boolean keep) throws SQLException;

    public abstract void finish() throws SQLException;
}
