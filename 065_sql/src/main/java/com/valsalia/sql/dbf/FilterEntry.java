package com.valsalia.sql.dbf;

/**
 * An index entry that serves a leading part of a joined key: an index on NAME+CITY also finds
 * records by NAME alone, comparing the first keyLength bytes of its keys.
 */
class FilterEntry
{
    protected final IndexTag index;
    protected final int keyLength;

    protected FilterEntry(IndexTag index, int keyLength)
    {
        this.index = index;
        this.keyLength = keyLength;
    }
}
