package com.valsalia.sql;

/**
 * One of the expressions a query block keeps (BlockNode.expressions), handed in when the block is
 * made. Written from BlockNode (in no file); nothing in this release reads one, so it has no
 * members.
 */
class ExpressionNode {
}
