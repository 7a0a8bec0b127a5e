/*
 * Names and numbers a savepoint using an id from a counter shared by the whole process; it matches
 * plain strings by name, ignoring case.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class SavepointEntry {

    /**
     * Lock guarding the id counter.
     */
    private final static transient Object lock = new Object();

    /**
     * The member variable is used to generate id for savepoints
     */
    private static transient int idCounter = 0;

    int savepointId;
    String savepointName;
    int type;
    int holdability;

    /**
     * Generates the next id for a savepoint; wraps to 1 after Integer.MAX_VALUE.
     *
     * @return int
     */
    private static int nextId() {
        // The lock stops two threads from getting the same id; after Integer.MAX_VALUE the counter
        // restarts, so the next id is 1.
        synchronized (lock) {
            if (SavepointEntry.idCounter == Integer.MAX_VALUE) {
                // overflow
                SavepointEntry.idCounter = 0;
            }
            ++SavepointEntry.idCounter;
            return SavepointEntry.idCounter;
        }
    }

    protected SavepointEntry(String name, int type, int holdability) {
        this.savepointId = nextId();
        // Without a name, one is made from the id, e.g. id 7 gives "_APP_SVPT7".
        this.savepointName = (name == null) ? "_APP_SVPT" + savepointId : name;
        this.type = type;
        this.holdability = holdability;
    }

    public int getSavepointId() throws SQLException {
        return savepointId;
    }

    public String getSavepointName() throws SQLException {
        return savepointName;
    }

    public String toString() {
        return "Savepoint [name=" + savepointName + "]";
    }

    /**
     * Hashes the lower-cased name so that names differing only in case hash alike, matching the
     * case-insensitive string comparison in equals.
     */
    public int hashCode() {
        return savepointName.toLowerCase().hashCode();
    }

    /**
     * A String matches when it equals the name ignoring case; any other object matches only if it
     * is this very instance.
     */
    public boolean equals(Object x2) {
        if (x2 instanceof String) {
            return ((String) x2).equalsIgnoreCase(savepointName);
        }
        return (this == x2);
    }


}
