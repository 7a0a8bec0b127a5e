package com.valsalia.aggregate;

/**
 * A node of an index's column expression: two operands, each an IndexColumn or another node,
 * either of them possibly null (SharedAccessDatabase walks the tree for the columns it names). Written
 * from SharedAccessDatabase.
 */
public class ExprNode {
	public Object left;
	public Object right;
}
