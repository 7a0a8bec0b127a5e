package com.valsalia.sql.server;

import com.valsalia.sql.common.AbstractItem;

/**
 * A list of named items.
 */
public interface ItemContainer {
    int size();

    Object[] toArray();

    AbstractItem get(int index);

    AbstractItem removeAt(int index);

    AbstractItem findByName(String name);
}
