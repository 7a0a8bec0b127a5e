/*
 * Names a savepoint and gives it an id from a process-wide counter that restarts at 1 after
 * Integer.MAX_VALUE. Equality matches a String against the name case-insensitively, and otherwise
 * only the same object.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class Savepoint {
    private static final transient Object lock = new Object();
    private static transient int counter = 0;

    private static int nextId() {
        synchronized (lock) {
            if (counter == Integer.MAX_VALUE)
                counter = 0;
            ++counter;
            return counter;
        }
    }

    int id = nextId();
    String name;
    int type;
    int flags;

    protected Savepoint(String name, int type, int flags) {
        // A null name becomes the prefix plus the id, e.g. id 7 gives "_HXTT_SVPT7".
        this.name = name == null ? "_HXTT_SVPT" + id : name;
        this.type = type;
        this.flags = flags;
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

    public boolean equals(Object o) {
        if (o instanceof String)
            return ((String) o).equalsIgnoreCase(name);
        else
            return this == o;
    }
}
