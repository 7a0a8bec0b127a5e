/*
 * Node of a plan tree pairing a QueryPlan with an array of child nodes. fromList returns null for
 * a null or empty list. prepend returns the children array itself when the list is empty, and
 * otherwise a new array with the list's nodes first; for example, 3 list nodes plus 2 children
 * give 5 entries, with the children at positions 3 and 4.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * 构建树形结构
 */
class TreeNode
{
	// 生成的表达式计划
	protected QueryPlan node;

	// 生成计划对应的子树
	protected TreeNode[] children;

	protected TreeNode(QueryPlan node)
	{
		this.node = node;
	}

	// 根据列表创建
	protected static TreeNode[] fromList(final ObjectList bulks)
	{
		TreeNode[] seg = null;
		if (bulks != null && bulks.size() > 0)
		{
			seg = new TreeNode[bulks.size()];
			bulks.toArray(seg);
		}
		return seg;
	}

	// 将列表中的节点置于数组的前面
	protected static TreeNode[] prepend(final TreeNode[] children,
			final ObjectList bulks)
	{
		TreeNode[] seg = null;
		if (bulks != null && bulks.size() != 0)
		{
			if (children == null)
			{
				seg = fromList(bulks);
			} else
			{
				seg = new TreeNode[children.length + bulks.size()];
				bulks.toArray(seg);
				System.arraycopy(children, 0, seg, bulks.size(),
						children.length);
			}
		} else
		{
			seg = children;
		}
		return seg;

	}
}
