package com.valsalia.sql;

/**
 * A savepoint of a connection's transaction: its name and where the connection's operation list
 * and statement cache stood when it was set. It matches its name, so the savepoint list finds and
 * removes it by name.
 */
class SavepointMark {
    final String name;
    final int operationIndex;
    final int statementIndex;

    SavepointMark(String name, int operationIndex, int statementIndex) {
        this.name = name;
        this.operationIndex = operationIndex;
        this.statementIndex = statementIndex;
    }

    public boolean equals(Object obj) {
        if (obj instanceof SavepointMark)
            return obj == this;
        return name != null && name.equals(obj);
    }

    public int hashCode() {
        return name == null ? System.identityHashCode(this) : name.hashCode();
    }
}
