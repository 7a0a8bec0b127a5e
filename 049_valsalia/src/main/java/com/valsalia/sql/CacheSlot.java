/*
 * Pairs an int position with an ObjectList buffer created with argument 10.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;

class CacheSlot {
    int position;
    ObjectList buffer;

    CacheSlot() {
        buffer = new ObjectList(10);
    }
}
