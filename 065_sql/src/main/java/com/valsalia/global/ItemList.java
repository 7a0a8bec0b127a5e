package com.valsalia.global;

import java.util.List;

/**
 * A list of items that callers also fill and read by element.
 */
public interface ItemList extends List {
    void append(Object item);

    int count();

    Object elementAt(int index);
}
