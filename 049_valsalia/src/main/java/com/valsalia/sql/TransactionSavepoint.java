package com.valsalia.sql;

/**
 * A savepoint of a transaction: its name (null for an unnamed one), a number of its own, and how
 * far the transaction had come: the count of pending commands (level) and of open statements
 * (mode). It equals its name, so the transaction's list finds it by name.
 */
class TransactionSavepoint {
    private static int lastId;

    private final int id;
    private final String name;
    final int level;
    final int mode;

    TransactionSavepoint(String name, int level, int mode) {
        synchronized (TransactionSavepoint.class) {
            id = ++lastId;
        }
        this.name = name;
        this.level = level;
        this.mode = mode;
    }

    int getId() {
        return id;
    }

    String getName() {
        return name;
    }

    public boolean equals(Object o) {
        return o == this || (name != null && name.equals(o));
    }

    public int hashCode() {
        return name != null ? name.hashCode() : id;
    }
}
