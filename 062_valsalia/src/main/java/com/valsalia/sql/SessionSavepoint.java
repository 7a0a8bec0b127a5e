package com.valsalia.sql;

/**
 * A savepoint of a session (TableHandle): the number of pending changes (kind) and of cached
 * cursors (mode) when it was set, which a rollback to it keeps. It equals its name, as the session
 * finds and removes savepoints by name; an unnamed one is named after its id.
 */
public class SessionSavepoint {
    private static int lastId;

    private final int id;
    private final String name;
    public final int kind;
    public final int mode;

    public SessionSavepoint(String name, int kind, int mode) {
        synchronized (SessionSavepoint.class) {
            id = ++lastId;
        }
        this.name = name != null ? name : "SAVEPOINT_" + id;
        this.kind = kind;
        this.mode = mode;
    }

    public int getSavepointId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        return o == this || name.equals(o);
    }

    public int hashCode() {
        return name.hashCode();
    }
}
