/*
 * Plain record holding an active flag, a value, a key, a column definition and options.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.NamedExpression;

class CacheEntry2 {
	boolean active;
	Object value;
	Object key;
	ColumnDef statement;
	NamedExpression options;
}
