package com.valsalia.collect;

import com.valsalia.global.ObjectList;

/**
 * The positions of the rows a lookup found, in the order found.
 */
public class RowList extends ObjectList {
    public RowList(int capacity) {
        super(capacity);
    }
}
