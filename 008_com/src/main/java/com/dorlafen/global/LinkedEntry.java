/*
 * A key/value entry that links into a hash chain through next. It also carries before and after
 * links and an alive flag, none of which this class sets or reads. Equality compares key and value
 * through ValueConverter.valueEquals in non-identity mode. The hash XORs the key and value hashes,
 * with null counting as 0.
 */
package com.dorlafen.global;

class LinkedEntry {
    LinkedEntry(Object key, Object value, LinkedEntry next) {
        this.key = key;
        this.value = value;
        this.next = next;
    }

    public Object getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public Object setValue(Object value) {
        Object oldValue = this.value;
        this.value = value;
        return oldValue;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LinkedEntry)) {
            return false;
        }
        LinkedEntry e = (LinkedEntry) o;

        return (equalObjects(key, e.getKey())) && (equalObjects(value, e.getValue()));
    }

    static final boolean equalObjects(Object o1, Object o2) {
        return ValueConverter.valueEquals(o1, o2, false);
    }

    @Override
    public int hashCode() {
        return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }

    Object key;
    Object value;
    /**
     * Start out null; nothing in this class assigns them.
     */
    LinkedEntry before = null;
    LinkedEntry after = null;
    LinkedEntry next;
    boolean alive = true;
}
