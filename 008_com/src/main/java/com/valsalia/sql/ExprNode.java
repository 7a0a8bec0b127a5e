package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A subquery of a statement that gives a row of values, such as the right side of
 * SET (a, b) = (SELECT ...) (ResultSetTable, WordTable); Updatable2 closes its statement's ones.
 */
public interface ExprNode {

	/** The row's values for as many columns as the width. */
	Object evaluate(int width, int mode, String encoding) throws SQLException;

	/** Gives back what the subquery holds open, waiting at most the timeout. */
	void close(int timeout) throws SQLException;

	/** Closes each subquery of the list. */
	static void closeAll(ExprNode[] nodes, int timeout) throws SQLException {
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] != null)
				nodes[i].close(timeout);
		}
	}
}
