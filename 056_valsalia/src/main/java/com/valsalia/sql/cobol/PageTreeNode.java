/*
 * Tree node holding an array of entries and one of child nodes.
 */
package com.valsalia.sql.cobol;

class PageTreeNode {

    TreeEntry[] entries;
    PageTreeNode[] children;
}
