package com.valsalia.sql;

import com.valsalia.sql.common.AbstractResultSet;

import java.sql.SQLException;

/**
 * A sub-query a statement runs (missing from the first commit, written from ResourceHolder, which
 * releases them with the statement, and HxttParameterMetaData, which counts its parameters): the
 * node it is compiled to, the result it has open, and the sub-queries inside it; releasing it
 * closes the result and releases the node and the inner ones.
 */
class SubQuery {
	/** The node the sub-query is compiled to, whose parameters are the statement's too. */
	protected SqlNode expression;
	protected AbstractResultSet resultSet;
	protected SubQuery[] children;

	protected void release(int level) {
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException ignored) {
			}
			resultSet = null;
		}
		if (expression != null) {
			expression.releaseFrom(level);
			expression = null;
		}
		if (children != null) {
			for (int i = 0; i < children.length; i++)
				if (children[i] != null)
					children[i].release(level);
			children = null;
		}
	}
}
