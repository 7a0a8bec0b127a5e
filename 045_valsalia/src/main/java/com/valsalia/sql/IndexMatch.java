package com.valsalia.sql;

/**
 * An index that a condition on some columns can use (AbstractTable.findIndexMatch): on all of
 * its key columns, or on its leading ones only.
 */
public class IndexMatch {
    private final boolean fullMatch;

    public IndexMatch(boolean fullMatch) {
        this.fullMatch = fullMatch;
    }

    public boolean isFullMatch() {
        return fullMatch;
    }

    public boolean isPartial() {
        return !fullMatch;
    }
}
