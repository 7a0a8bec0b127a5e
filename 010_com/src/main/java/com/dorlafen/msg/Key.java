package com.dorlafen.msg;

/**
 * The key a queued message is replaced under: its type and id.
 */
public final class Key {
    private final int type;
    private final int id;

    public Key(int type, int id) {
        this.type = type;
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Key && ((Key) o).type == type && ((Key) o).id == id;
    }

    @Override
    public int hashCode() {
        return type * 31 + id;
    }
}
