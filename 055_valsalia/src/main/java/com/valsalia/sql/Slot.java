package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * Index together with a list of pending objects
 */
class Slot {

    int index;

    /**
     * Created per instance, so slots never share a list.
     */
    ObjectArrayList pending = new ObjectArrayList(10);
}
