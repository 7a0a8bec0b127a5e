package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A value that stands for a group of columns at once, as a sub-select does on the right of
 * SET (a, b) = (SELECT ...): its values for a group of count columns (AccessTable.buildUpdate),
 * as the sibling release reads a subquery's one row (047 Subquery.getRowValues).
 */
public interface RepeatedValue {
	Object[] expand(int count, int flags, String charset) throws SQLException;
}
