package com.valsalia.sql;

/**
 * An index tag read from an index file.
 */
public abstract class IndexBase extends IndexDefinition {
    /**
     * Takes the tag name from the index file; null leaves the tag without one.
     */
    protected void initHeader(byte[] name) {
        this.name = name;
    }
}
