package com.valsalia.sql;

/**
 * A block of a file that BlockCache keeps by its position, and the entry that holds it now: a
 * block found for another entry at the same position is handed over to that entry.
 */
public class CacheBlock {
    public CacheBlock owner;
    public long position;
}
