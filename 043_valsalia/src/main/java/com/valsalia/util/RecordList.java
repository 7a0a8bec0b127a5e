package com.valsalia.util;

import com.valsalia.global.ObjectArrayList;

/**
 * The records an index search collects from a table's blocks (their pointers), in key order.
 */
public class RecordList extends ObjectArrayList {

    public RecordList(int capacity) {
        super(capacity);
    }
}
