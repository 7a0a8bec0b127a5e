package com.valsalia.sql;

/**
 * Savepoint with a process-wide unique id, a name given by the caller or built from that id, a
 * level and a kind. Names compare case-insensitively against strings and by identity against
 * everything else.
 */
class SavepointImpl {
    private static transient Object counterLock = new Object();
    private static transient int counter = 0;
    int id;
    String name;
    int level;
    int kind;

    /**
     * Hands out ids from 1 up to Integer.MAX_VALUE under one lock, and after the maximum it starts
     * again at 1.
     */
    private static int nextId() {
        synchronized (counterLock) {
            if (counter == Integer.MAX_VALUE) {
                counter = 0;
            }
            return ++counter;
        }
    }

    protected SavepointImpl(String name, int level, int kind) {
        this.id = SavepointImpl.nextId();
        // When no name is given, the fixed prefix is followed by the id.
        this.name = name == null ? new StringBuffer().append("_ZORV_SVPT").append(this.id).toString() : name;
        this.level = level;
        this.kind = kind;
    }

    public int getId() throws java.sql.SQLException {
        return this.id;
    }

    public String getName() throws java.sql.SQLException {
        return this.name;
    }

    public String toString() {
        return new StringBuffer().append("Savepoint [name=").append(this.name).append("]").toString();
    }

    public int hashCode() {
        // The name is upper-cased first, so names that differ only in case get the same hash.
        return this.name.toUpperCase().hashCode();
    }

    public boolean equals(Object other) {
        // A String argument is compared with the name ignoring case. Any other object is equal
        // only to this same instance.
        if (other instanceof String) {
            return ((String)other).equalsIgnoreCase(this.name);
        }
        return this == other;
    }
}
