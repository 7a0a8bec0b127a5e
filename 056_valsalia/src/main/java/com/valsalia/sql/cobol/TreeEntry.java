package com.valsalia.sql.cobol;

/**
 * An entry of a PageTreeNode. Like the node, it is only held: no code of this release reads one.
 */
class TreeEntry {
}
