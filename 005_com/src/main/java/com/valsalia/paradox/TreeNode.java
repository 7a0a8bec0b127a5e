/*
 * Tree node that links upward to its parent and holds an index plus a list of int bits. The first
 * constructor starts a new list with one bit, while the second adopts the given list without
 * copying it.
 */
package com.valsalia.paradox;

import com.dorlafen.global.IntList;

class TreeNode
{
    protected int index;
    protected IntList bits;
    protected TreeNode parent;
    
    protected TreeNode(final int index, final int bit, final TreeNode parent) {
        this.index = index;
        (this.bits = new IntList(2)).add(bit);
        this.parent = parent;
    }
    
    protected TreeNode(final int index, final IntList bits, final TreeNode parent) {
        this.index = index;
        this.bits = bits;
        this.parent = parent;
    }
}
