/*
 * Pairs an int index with an ObjectList buffer created with capacity 10.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectList;

class IndexSlot
{
    int index;
    ObjectList buffer = new ObjectList(10);
}
