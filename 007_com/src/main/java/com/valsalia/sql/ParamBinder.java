/*
 * Binds a key value to an IndexChange, or binds a CacheableEntry, throwing SQLException on
 * failure.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public interface ParamBinder {
	void bindKey(Object value, IndexChange index) throws SQLException ;
	void bind(CacheableEntry cursor) throws SQLException ;
}
