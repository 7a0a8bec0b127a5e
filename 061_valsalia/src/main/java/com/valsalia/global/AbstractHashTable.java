package com.valsalia.global;

/**
 * A hash table with int keys, its buckets chained through HashEntry.
 */
public class AbstractHashTable {

    protected HashEntry[] table;
    protected int count;

    /** An empty table of a few buckets, as the parser starts a statement's option table. */
    public AbstractHashTable() {
        this(11);
    }

    public AbstractHashTable(int capacity) {
        table = new HashEntry[capacity > 0 ? capacity : 1];
    }

    private int indexOf(int key) {
        return (key & 0x7FFFFFFF) % table.length;
    }

    public synchronized Object get(int key) {
        for (HashEntry e = table[indexOf(key)]; e != null; e = e.next) {
            if (e.key == key) {
                return e.value;
            }
        }
        return null;
    }

    public synchronized boolean containsKey(int key) {
        for (HashEntry e = table[indexOf(key)]; e != null; e = e.next) {
            if (e.key == key) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the value the key had before, or null.
     */
    public synchronized Object put(int key, Object value) {
        int index = indexOf(key);
        for (HashEntry e = table[index]; e != null; e = e.next) {
            if (e.key == key) {
                Object old = e.value;
                e.value = value;
                return old;
            }
        }
        if (count >= table.length * 3 / 4) {
            rehash();
            index = indexOf(key);
        }
        table[index] = new HashEntry(key, value, key, table[index]);
        count++;
        return null;
    }

    public synchronized Object remove(int key) {
        int index = indexOf(key);
        for (HashEntry e = table[index], prev = null; e != null; prev = e, e = e.next) {
            if (e.key == key) {
                if (prev == null) {
                    table[index] = e.next;
                } else {
                    prev.next = e.next;
                }
                count--;
                return e.value;
            }
        }
        return null;
    }

    public synchronized int size() {
        return count;
    }

    public synchronized void clear() {
        for (int i = 0; i < table.length; i++) {
            table[i] = null;
        }
        count = 0;
    }

    /**
     * The keys; keys()[i] pairs with values()[i] while the table is unchanged.
     */
    public synchronized int[] keys() {
        int[] keys = new int[count];
        int k = 0;
        for (int i = 0; i < table.length; i++) {
            for (HashEntry e = table[i]; e != null; e = e.next) {
                keys[k++] = e.key;
            }
        }
        return keys;
    }

    public synchronized Object[] values() {
        Object[] values = new Object[count];
        int k = 0;
        for (int i = 0; i < table.length; i++) {
            for (HashEntry e = table[i]; e != null; e = e.next) {
                values[k++] = e.value;
            }
        }
        return values;
    }

    private void rehash() {
        HashEntry[] old = table;
        table = new HashEntry[old.length * 2 + 1];
        for (int i = 0; i < old.length; i++) {
            for (HashEntry e = old[i]; e != null; ) {
                HashEntry next = e.next;
                int index = indexOf(e.key);
                e.next = table[index];
                table[index] = e;
                e = next;
            }
        }
    }
}
