package com.valsalia.sql.dbf;

/**
 * An index whose keys compare by the value they encode (KeyNode.compareKey) instead of byte by
 * byte.
 */
interface TypedIndex {
}
