package com.valsalia.sql.paradox;

/**
 * An index entry being built for a block: the block's first record before a change
 * (originalKey), its first record after it (keyBytes), the block number and the record count that
 * the entry in the level above holds.
 */
class KeyBuffer {
    byte[] originalKey;
    byte[] keyBytes;
    int blockNumber;
    int count;
}
