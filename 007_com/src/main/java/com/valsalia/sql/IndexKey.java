/*
 * A key made of a name, an offset and a kind. Kind 0 marks an exact key and any negative kind a
 * special one. ofNegated stores the offset negated with kind -1.
 */
package com.valsalia.sql;

public class IndexKey {

    int offset;

    String name;

    int kind;

    Object data;

    public boolean isExact() {
        return kind == 0;
    }

    public boolean isSpecial() {
        return kind < 0;
    }

    public static IndexKey of(String name, int offset) {
        return new IndexKey(name, offset, 0);
    }

    public static IndexKey ofNegated(String name, int offset) {
        return new IndexKey(name, -offset, -1);
    }

    public IndexKey(String name, int offset, int kind) {
        this.name = name;
        this.offset = offset;
        this.kind = kind;
    }

    /**
     * Leaves name out, which stays consistent with equals. For example, ofNegated("a", 3) hashes
     * to -3 * 1000 - 1 = -3001.
     */
    public int hashCode() {
        return offset * 1000 + kind;
    }

    public boolean equals(Object o) {
        if (o instanceof IndexKey) {
            IndexKey other = (IndexKey) o;
            return name.equals(other.name) && offset == other.offset && kind == other.kind;
        }
        return false;
    }
}
