package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.FileConfig;
import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;

/**
 * A statement's open use of a shared table: the connection state it works for (scrollType, which
 * also owns its locks), the name it opened the table under, its settings (statementState) and
 * the name it reports values under (config). A transaction may hold it past its statement.
 */
public abstract class ClosableObject {
    protected ConnectionState scrollType;
    public Object owner;
    protected String config;
    protected QualifiedName name;
    protected int readMode;
    protected FileConfig statementState;
    private AbstractTable table;
    private boolean held;
    private boolean released;

    protected ClosableObject(ConnectionState connection, String sql, QualifiedName object, int readMode, FileConfig settings) {
        this.scrollType = connection;
        this.owner = connection;
        this.config = sql;
        this.name = object;
        this.readMode = readMode;
        this.statementState = settings;
    }

    public ConnectionState getConnectionState() {
        return scrollType;
    }

    protected Object getSourceObject() throws SQLException {
        return getTable();
    }

    public AbstractTable getTable() throws SQLException {
        if (released || table == null) {
            throw com.valsalia.global.SQLState.SQLException("Maybe you are trying to access a closed table.", 393216);
        }
        return table;
    }

    public void setTable(AbstractTable table) {
        this.table = table;
    }

    public boolean isReleased() {
        return released;
    }

    /** Keeps it open until the transaction that holds it ends. */
    public void hold() {
        held = true;
    }

    public boolean isHeld() {
        return held;
    }

    /** Whether it is the use of the named table in that file. */
    public boolean isFor(QualifiedName other, AbstractFile file) {
        if (released || table == null || name == null || other == null || name.getTable() == null) {
            return false;
        }
        return name.getTable().equalsIgnoreCase(other.getTable()) && file != null && file.equals(table.getRecordLock());
    }

    /** Gives up its locks and its use of the table. */
    public void close() throws SQLException {
        AbstractTable t;
        synchronized (this) {
            if (released) {
                return;
            }
            released = true;
            t = table;
            table = null;
        }
        if (t != null) {
            t.notifyTransaction(this);
            t.release(readMode, -1);
        }
    }
}
