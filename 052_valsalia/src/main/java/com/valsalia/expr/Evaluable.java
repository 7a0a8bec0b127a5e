package com.valsalia.expr;

import java.sql.SQLException;

/**
 * Value source that can be pinned by setOverride and unpinned by reset.
 */
public interface Evaluable {

	public void reset();

	public void setOverride(Object obj);

	public Object evaluate(int charSet, String charSetName)
			throws SQLException;

}
