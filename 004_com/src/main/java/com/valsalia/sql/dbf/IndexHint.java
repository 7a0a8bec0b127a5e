package com.valsalia.sql.dbf;

/**
 * A leading part of a character key built of joined columns: a lookup on those columns uses
 * the first keyLength bytes of the tag's keys.
 */
final class IndexHint {
    final DbfIndex index;
    final int keyLength;

    IndexHint(DbfIndex index, int keyLength) {
        this.index = index;
        this.keyLength = keyLength;
    }
}
