/*
 * Pairs two ExprList buffers for subclasses to share: a main one built with the argument 20 and an
 * auxiliary one built with 2.
 */
package com.valsalia.sql;

import com.dorlafen.global.ExprList;

public class BufferPair {
    protected ExprList mainBuffer = new ExprList(20);
    protected ExprList auxBuffer = new ExprList(2);
}
