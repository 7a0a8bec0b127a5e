package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * A sub-query standing as a value in the statement around it (missing from the first commit,
 * written from SqlParseActions, which makes one for each sub-query with its text and registers it
 * in the enclosing scope, as it does the sub-query's TreeNode): its text, the operator it is an
 * operand of where one takes it (1081 IN, 1082 EXISTS, 1083 and 1084 the quantified comparisons),
 * and the sub-queries inside it. A statement keeps its own as its subqueries.
 */
class ExprNode {
	protected String text;
	protected int opcode;
	protected ExprNode[] subqueries;

	protected ExprNode(String text) {
		this.text = text;
	}

	/** The listed nodes as an array; null, not an empty array, for a null or empty list. */
	protected static ExprNode[] fromList(ObjectArrayList list) {
		ExprNode[] array = null;
		if (list != null && list.size() > 0) {
			array = new ExprNode[list.size()];
			list.copyInto(array);
		}
		return array;
	}

	/** The listed nodes put in front of the existing ones. */
	protected static ExprNode[] extendWith(ExprNode[] nodes, ObjectArrayList list) {
		if (list == null || list.size() == 0)
			return nodes;
		if (nodes == null)
			return fromList(list);
		ExprNode[] result = new ExprNode[nodes.length + list.size()];
		list.copyInto(result);
		System.arraycopy(nodes, 0, result, list.size(), nodes.length);
		return result;
	}
}
