package com.valsalia.sql.paradox;

/**
 * The entry that an index block holds for a block below it: the block's number, its first record
 * and how many records it holds, or its children hold. A split or removal carries the block's old
 * first record too, so that the entry can still be found by it.
 */
class KeyHeader {
    int blockNumber;
    int count;
    byte[] firstRecord;
    byte[] previousFirstRecord;
}
