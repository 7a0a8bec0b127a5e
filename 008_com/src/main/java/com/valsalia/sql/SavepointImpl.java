/*
 * Savepoint record with a process-wide positive id, a name that is never null, and flags and mode
 * kept as given. Names match strings ignoring case, which fits the lowercase hash.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class SavepointImpl {

    private static final transient Object idLock = new Object();

    private static transient int counter = 0;

    /**
     * positive sequence number
     */
    int id = nextId();

    /**
     * never null
     */
    String name;

    int flags;

    int mode;

    private static int nextId() {
        // The lock keeps ids unique across threads. At Integer.MAX_VALUE the counter wraps, so the
        // next id is 1 and never 0 or negative.
        synchronized (idLock) {
            if (counter == Integer.MAX_VALUE) {
                counter = 0;
            }
            counter++;
            return counter;
        }
    }

    /**
     * @param name
     *            User provided name, maybe null, the resulting name must be non-null
     */
    protected SavepointImpl(final String name, final int flags, final int mode) {
        // A null name becomes a fixed prefix followed by the id.
        this.name = name == null ? "_HXTT_SVPT" + id : name;
        this.flags = flags;
        this.mode = mode;
    }

    public int getId() throws SQLException {
        return id;
    }

    public String getName() throws SQLException {
        return name;
    }

    public String toString() {
        return "Savepoint [name=" + name + "]";
    }

    public int hashCode() {
        return name.toLowerCase().hashCode();
    }

    public boolean equals(final Object obj) {
        // A String argument matches when its text equals the name, ignoring case; any other object
        // matches only this same instance.
        if (obj instanceof String) {
            return ((String) obj).equalsIgnoreCase(name);
        }
        return (this == obj);
    }

}
