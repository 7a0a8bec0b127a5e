package com.valsalia.sql;

/**
 * An index that holds only the rows its filter condition takes (AbstractTable's planner uses it only
 * where the query's conditions include every member of the filter), also listed among a table's
 * constraints.
 */
public abstract class FilteredIndex extends IndexNode {

	/** The condition the index's rows meet. */
	public abstract Object getFilter();

	/**
	 * Whether an operand of the type can't be searched through an index: the binary, long and
	 * object types (-4, -3, -2, 1113, 1114, 1117, 1118, 1132, 1133, 1134, BLOB and SQLXML).
	 */
	public static boolean isNonIndexable(int type) {
		switch (type) {
		case -4:
		case -3:
		case -2:
		case 1113:
		case 1114:
		case 1117:
		case 1118:
		case 1132:
		case 1133:
		case 1134:
		case 2004:
		case 2009:
			return true;
		default:
			return false;
		}
	}
}
