/*
 * Holds a count and a list of items with initial capacity 10.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

 class PendingUpdates {
    int count;
    ObjectArrayList items = new ObjectArrayList(10);
}
