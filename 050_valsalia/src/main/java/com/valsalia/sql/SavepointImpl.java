/*
 * Holds a savepoint's name, kind and index, numbered from a class-wide counter. A null name gets a
 * generated name built from that number.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class SavepointImpl
{
    private static final transient Object counterLock = new Object();
    private static transient int counter = 0;

    private static int nextId() {
        synchronized (counterLock) {
            // Ids run from 1 up to Integer.MAX_VALUE. After that the counter resets and the next
            // id is 1 again, so an id is never 0 or negative.
            if (counter == 2147483647 /* Integer.MAX_VALUE */) {
                counter = 0;
            }

            return ++counter;
        }
    }

    int id = nextId();
    String name;
    int kind;
    int index;

    protected SavepointImpl(String name, int kind, int index) {
        this.name = (name == null)
            ? "_HXTT_SVPT" + this.id
            : name;

        this.kind = kind;
        this.index = index;
    }

    public int getId() throws SQLException {
        return id;
    }

    public String getName() throws SQLException {
        return name;
    }

    public String toString() {
        return "Savepoint [name=" + name + ']';
    }

    public int hashCode() {
        return name.toLowerCase().hashCode();
    }

    public boolean equals(Object obj) {
        // A String matches by name ignoring case, in line with the lowercase hashCode; any other
        // object matches only by identity.
        return (obj instanceof String) 
                ? ((String)obj).equalsIgnoreCase(name)
                : this == obj;
    }

}
