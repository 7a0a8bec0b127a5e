package com.valsalia.sql;

/**
 * What a SELECT's plan node (TreeNode) keeps for its runs beside its bound select list and WHERE
 * filter: the statement it was built from, whose GROUP BY, HAVING, DISTINCT, ORDER BY and TOP
 * each run applies. TreeNode releases it when the plan is reset.
 */
class NodeCache
{
	protected SelectColumns select;

	protected NodeCache(SelectColumns select)
	{
		this.select = select;
	}

	protected void release()
	{
		select = null;
	}
}
