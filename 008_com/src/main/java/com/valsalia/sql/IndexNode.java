package com.valsalia.sql;

/**
 * An index of a table as the query planner reads it (AbstractTable.getIndex): its keys, each an
 * expression text with a type, the slot a key position takes in a plan, and the plan
 * (ExpressionOptimizer) that collects the conditions it serves. BaseQuery is one.
 */
public abstract class IndexNode {

	/** The name the index is known by, which the condition built from its plan carries. */
	public abstract String getSourceName();

	/** The scope the name belongs to, which the condition built from its plan carries beside it. */
	public abstract String getScope();

	/** The index's number among its table's, which the condition built from its plan refers to. */
	public abstract int getId();

	/** The number of its keys. */
	public abstract int getColumnCount();

	/** The expression text of the key at a position. */
	public abstract String getColumnName(int index);

	/** The type of the key at a position, the level a condition on it matches at. */
	public abstract int getKeyType(int index);

	/** The table column the key at a position reads. */
	public abstract int getKeyColumn(int index);

	/** The position of the key whose expression text is given; -1 for none. */
	public abstract int findColumnByName(String name);

	/** The slot of a plan a key position's condition fills. */
	public abstract int mapIndex(int index);

	/**
	 * How well the index serves a condition on the key expression: 0 or more is a direct match (lower
	 * is better), a negative level none.
	 */
	public abstract int matchLevel(String key);

	/** The index's type, which tells how it compares its keys (the key values searching it take it). */
	public abstract int getType();

	/** A new plan for the conditions it serves. */
	public abstract ExpressionOptimizer createPlan();
}
