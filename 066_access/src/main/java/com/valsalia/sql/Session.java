package com.valsalia.sql;

/**
 * The work of one connection; connections the driver opens for itself on the caller's behalf
 * share the caller's.
 */
public class Session {
    private final Object owner;

    public Session(Object owner) {
        this.owner = owner;
    }

    /**
     * The connection the session was opened with.
     */
    public Object getOwner() {
        return owner;
    }
}
