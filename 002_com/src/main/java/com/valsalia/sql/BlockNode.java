package com.valsalia.sql;

class BlockNode extends PlanBase
{

	protected transient ExpressionNode[] expressions = null;//expressions.
	protected transient String alias;//alias
	protected transient ColumnChecker filter = null; //column selector
	protected transient int[] columnMap = null;
	/**
	 * One key map per key; null when there are none.
	 */
	protected transient int[][] keyMap = null;//like indexMap
	protected transient RowBuffer orderBy = null;//buffer.
	protected transient KeyEntry limit; //key entry.
	transient boolean isConstant; //constant value
	transient boolean isReverse; //reverse check
	transient boolean isGrouped; //grouped data
	
	transient int limitCount;
	transient int offsetCount;
	transient java.lang.Object[] parameters;

	transient short priority; //priority.

	transient boolean isCached;

	protected BlockNode[] children;//child node.
	protected int[] childIndexes;
	/**
	 * A compound query's ORDER BY keys, as the parser gives them (a select value's position or
	 * name, wrapped in an Object[] when descending); null when it has none.
	 */
	transient java.lang.Object[] sortKeys;
	/**BlockNode constructor*/
	protected BlockNode(QueryBase queryBase,  ExpressionNode[] expressions, String alias,  ColumnChecker filter, 
						 	 KeyEntry limit, int[] columnMap, int[][] keyMap, 
							   RowBuffer orderBy, boolean isConstant, boolean isReverse,
								 int limitCount, int offsetCount, java.lang.Object[] args, 
								   short priority, boolean isCached)
	{
		/* Assign properties */
		this.query = queryBase;
		this.expressions = expressions;
		this.alias = alias;
		this.filter = filter;
		this.limit = limit;
		this.columnMap = columnMap;
		this.keyMap = keyMap;
		this.orderBy = orderBy;
		this.isConstant = isConstant;
		// A constant node is never reversed.
		this.isReverse = !isConstant && isReverse;
		this.limitCount = limitCount;
		this.offsetCount = offsetCount;
		this.parameters = args;
		this.priority = priority;
		this.isCached = isCached;
	}
	/** constructor for a node made of child nodes.*/
	protected BlockNode(QueryBase queryBase, BlockNode[] children, int[] childIndexes)
	{
		/* Assign properties */
		this.query = queryBase;
		this.isConstant = true;
		this.isCached = false;
		this.children = children;
		this.childIndexes = childIndexes;

		/* Initialize */
		this.offsetCount = Integer.MAX_VALUE;
		this.priority = 100;
	}
	/** release the resources of this node and its children.*/
	protected void releaseResources(int i)
	{
		super.releaseResources(i);
	
		this.expressions = null;
		this.filter = null;
		this.columnMap = null;
		this.keyMap = null;
		this.orderBy = null;

		if (this.children!=null)
		{
			for (int j=0; j<this.children.length; ++j)
			{
				if (this.children[j]!=null)
				{
					this.children[j].releaseResources(i);
					this.children[j] = null;
				}
			}
			this.children = null;
		}

		this.childIndexes = null;
	}
}
