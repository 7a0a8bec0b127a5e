/*
 * LongNode variant that adds a package-visible int tag to each node.
 */
package com.dorlafen.global;

class KeyedNode extends LongNode {

    protected KeyedNode(long key, Object value, LongNode next) {
        super(key, value, next) ;
    }

    int tag ;
}
