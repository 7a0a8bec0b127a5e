package com.valsalia.sql.common;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * The base of the driver's connections (DatabaseConnection): the context it was opened with, the
 * listener that hears what it does, the tables it has open while one listens, and whether it is
 * closed.
 */
public abstract class ConnectionCore {
    protected ExecutionContext settings;
    protected ConnectionConfig transactionListener;
    /** The tables opened (300) and not closed again (301), kept only while a listener hears them. */
    protected Vector tableHandles = new Vector();
    protected boolean closed = false;
    /** The SQL being run, which the listener hears of with 202 and 203 (DatabaseConnection). */
    protected String currentSql;

    protected ConnectionCore(ExecutionContext settings, Properties properties, ConnectionConfig listener) {
        this.settings = settings;
        this.transactionListener = listener;
    }

    public ExecutionContext getContext() {
        return settings;
    }

    public void setCurrentSql(String sql) {
        currentSql = sql;
    }

    /** Adds to statements a holder for each table the connection has open, its handles grouped by table. */
    public abstract void groupResultsByPlan(Vector statements);

    /** The connection's state: 1 once it is closed, else 0 (DatabaseConnection.openTable). */
    public int getStartState() {
        return closed ? 1 : 0;
    }

    /** Throws once the connection is closed; every statement call starts with it. */
    public void getStartStateChecked() throws SQLException {
        if (closed)
            throw SQLState.SQLException("This connection is already closed.", 32771);
    }

    /** Keeps the open tables and tells the listener; without a listener it does nothing. */
    public void doTransaction(int type, Object source) throws SQLException {
        if (transactionListener == null)
            return;
        switch (type) {
        case 201:
            tableHandles.removeAllElements();
            break;
        case 300:
            tableHandles.addElement(source);
            break;
        case 301:
            tableHandles.removeElement(source);
            break;
        }
        transactionListener.doTransaction(type, source);
    }
}
