package com.dorlafen.global;

/**
 * A hash table from int keys to objects, chained in slots of table; it grows by rehash once count
 * reaches threshold (three quarters of the slots).
 */
public class IntHashtable {
    protected IntHashtableEntry[] table;
    protected int count;
    protected int threshold;

    public IntHashtable(int capacity) {
        if (capacity < 1) {
            capacity = 1;
        }
        table = new IntHashtableEntry[capacity];
        threshold = capacity * 3 / 4;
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

    /** Doubles the slots and moves every entry to its new slot. */
    protected void rehash() {
        IntHashtableEntry[] old = table;
        table = new IntHashtableEntry[old.length * 2 + 1];
        threshold = table.length * 3 / 4;
        for (int i = 0; i < old.length; i++) {
            IntHashtableEntry e = old[i];
            while (e != null) {
                IntHashtableEntry next = e.next;
                int slot = (e.key & 0x7fffffff) % table.length;
                e.next = table[slot];
                table[slot] = e;
                e = next;
            }
        }
    }
}
