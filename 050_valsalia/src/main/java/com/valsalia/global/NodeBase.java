package com.valsalia.global;

/**
 * The base of the nodes of an index tree: IndexCursor, a page of an index file, is one, and keeps
 * its page, its parent and its entries itself; the base holds nothing they share.
 */
public abstract class NodeBase {
}
