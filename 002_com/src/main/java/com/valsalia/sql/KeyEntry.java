package com.valsalia.sql;

/**
 * The limit entry a query block keeps (BlockNode.limit), handed in when the block is made.
 * Written from BlockNode (in no file); nothing in this release reads one, so it has no members.
 */
class KeyEntry {
}
