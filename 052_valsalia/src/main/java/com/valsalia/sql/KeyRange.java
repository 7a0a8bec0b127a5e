/*
 * Key range bounded by minKey and maxKey byte arrays.
 */
package com.valsalia.sql;

abstract class KeyRange extends KeyRangeBase {
    public byte[] minKey;

    public byte[] maxKey;
}
