package com.dorlafen.global;

/**
 * A bucket node of ObjectHashMap: key, value, the key's hash, the next node of the chain and the
 * count of hits that the map's trimming reads. clone copies the chain; deepCopy also copies each
 * value that can copy itself.
 */
class ObjectEntry implements Cloneable {
    int hash;
    Object key;
    Object value;
    ObjectEntry next;
    int hits;

    ObjectEntry(int hash, Object key, Object value, ObjectEntry next) {
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.next = next;
    }

    @Override
    protected Object clone() {
        ObjectEntry copy = new ObjectEntry(hash, key, value, next == null ? null : (ObjectEntry) next.clone());
        copy.hits = hits;
        return copy;
    }

    Object deepCopy() {
        Object v = value instanceof Copyable ? ((Copyable) value).clone() : value;
        ObjectEntry copy = new ObjectEntry(hash, key, v, next == null ? null : (ObjectEntry) next.deepCopy());
        copy.hits = hits;
        return copy;
    }
}
