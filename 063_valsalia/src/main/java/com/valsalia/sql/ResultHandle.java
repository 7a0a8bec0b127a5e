package com.valsalia.sql;

/**
 * A savepoint as the session hands it out (missing from the first commit; written from
 * InternalConnection and CallInterface, which read its id and name). The session rolls back to
 * and releases savepoints by name, so an unnamed one carries the name the session gave it.
 */
public class ResultHandle {
    private final int id;
    private final String name;

    public ResultHandle(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
