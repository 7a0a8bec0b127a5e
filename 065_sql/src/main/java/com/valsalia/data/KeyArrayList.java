package com.valsalia.data;

import java.util.ArrayList;

/**
 * The keys gathered for one level of an index being built.
 */
public class KeyArrayList extends ArrayList<byte[]> {
    public KeyArrayList(int capacity) {
        super(capacity);
    }

    public void removeRange(int from, int to) {
        super.removeRange(from, to);
    }
}
