/*
 * Key made of a name, a position and a kind. Kind 0 marks an exact key and a negative kind a
 * descending one, and equality compares all three fields.
 */
package com.valsalia.sql;

public class IndexKey {
    String name;
    int position;
    int kind;
    Object payload;

    public boolean isExact() {
        return kind == 0;
    }

    public boolean isDescending() {
        return kind < 0;
    }

    public static IndexKey forKey(String src, int end) {
        return new IndexKey(src, end, 0);
    }

    public IndexKey(String source, int begin, int mode) {
        this.name = source;
        this.position = begin;
        this.kind = mode;
    }

    public static IndexKey forDescKey(String src, int end) {
        // The descending factory negates the position, so forDescKey("a", 5) holds position -5 and
        // kind -1.
        return new IndexKey(src, -end, -1);
    }

    @Override
    public int hashCode() {
        // The name is left out of the hash, so position 3 with kind 0 hashes to 3000.
        return position * 1000 + kind;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IndexKey) {
            IndexKey that = (IndexKey) other;
            return name.equals(that.name) && (position == that.position) && (kind == that.kind);
        }
        return false;
    }
}
