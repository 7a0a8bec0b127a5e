package com.valsalia.context;

/**
 * The context an index file is opened in, handed to the index (DbfTable.applyContext) and kept by
 * its root node (BTreeIndexNode.attachContext).
 */
public class IndexContext {
}
