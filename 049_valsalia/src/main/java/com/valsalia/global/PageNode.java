package com.valsalia.global;

/**
 * The base of a page of an index file, written from its one subclass, BTreeNode, which holds the
 * page's number, header and data itself; its callers use no member of this class.
 */
public abstract class PageNode {
}
