package com.dorlafen.global;

/**
 * An entry of IntHashtable's chains.
 */
public class IntHashtableEntry {
    public int key;
    public Object value;
    public IntHashtableEntry next;

    public IntHashtableEntry(int key, Object value, IntHashtableEntry next) {
        this.key = key;
        this.value = value;
        this.next = next;
    }
}
