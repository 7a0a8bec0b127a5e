package com.valsalia.sql;

import com.valsalia.util.ArrayObjectList;

/**
 * The rows a plan node (TreeNode) keeps once it has read them, as a sorted, grouped or distinct
 * node does before it hands them on; TreeNode releases them when the plan is reset.
 */
class NodeCache
{
	protected ArrayObjectList rows;

	protected NodeCache(ArrayObjectList rows)
	{
		this.rows = rows;
	}

	protected void release()
	{
		rows = null;
	}
}
