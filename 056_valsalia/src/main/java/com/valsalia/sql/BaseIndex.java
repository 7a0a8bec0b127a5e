package com.valsalia.sql;

/**
 * Base of an index over a table's records: its key as an IndexKey declares it (expression,
 * filter, length, name), with what the index file tells of it. attributes: 1 where keys may
 * repeat, 2 where they are unique, 4 for the table's primary key (the first unique index).
 */
public abstract class BaseIndex extends IndexKey {

    public int attributes;

    /** The flag the index classes pass (true); nothing in this release reads it. */
    protected BaseIndex(boolean flag) {
    }
    /** Per key part: whether it sorts descending. */
    public boolean[] descending;
    /** The byte lengths of the key's parts. */
    public int[] keyLengths;
    /** The key as built from the expression (KeyUtil.createKey). */
    public Object key;
    /** The filter's text, as the index metadata reports it; null where there is none. */
    public String filterCondition;

    /** Uses key as the index's key. */
    protected void applyKey(Object key) {
        this.key = key;
    }

    public boolean isUnique() {
        return (attributes & (2 | 4)) != 0;
    }
}
