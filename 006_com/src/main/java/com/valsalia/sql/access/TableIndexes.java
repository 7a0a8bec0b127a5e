package com.valsalia.sql.access;

/**
 * A table's definition as its indexes are created through it (SharedAccessFile.loadIndexes,
 * prepareIndex and createIndex): the table definition page, read afresh, is one.
 */
interface TableIndexes {
}
