package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.valsalia.global.BatchResult;
import com.valsalia.global.BitmapSet;

import org.junit.jupiter.api.Test;

/** A temporary index's keys and their records, handed to a record list or a bitmap and taken out again. */
class SortedKeyListTest {
    @Test
    void keysCollectAndDropTheirRecords() {
        SortedKeyList keys = new SortedKeyList();
        keys.addOrIncrement("b", 3);
        keys.addOrIncrement("b", 5);
        keys.addOrIncrementRange("a", 2, 10);
        keys.addOrIncrement("a", 7);
        keys.decrementCount("b", 3);
        BatchEntry a = (BatchEntry) keys.get(keys.indexOfKey("a"));
        BatchEntry b = (BatchEntry) keys.get(keys.indexOfKey("b"));

        BatchResult list = new BatchResult();
        SizedBuffer.pushTo(list, a);
        SizedBuffer.pushTo(list, b);
        assertArrayEquals(new int[] {2, 7, 5}, list.toArray());
        SizedBuffer.pullFrom(list, a);
        assertArrayEquals(new int[] {5}, list.toArray());

        BitmapSet bits = new BitmapSet(10);
        BitmapWriter.pushTo(bits, a);
        BitmapWriter.pushTo(bits, b);
        BitmapWriter.pullFrom(bits, b);
        assertArrayEquals(new int[] {2, 7}, bits.toBatchResult().toArray());
    }
}
