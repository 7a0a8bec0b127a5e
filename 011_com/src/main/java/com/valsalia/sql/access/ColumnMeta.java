/*
 * Plain holder of package-visible per-column fields; it has no behaviour and sets or checks no
 * values.
 */
package com.valsalia.sql.access;

import com.dorlafen.concurrent.StoreConfig;

class ColumnMeta {
	String tableName;
	int columnIndex;
	int viewId;
	int ordinal;
	int depth;
	int viewRef;
	String alias;
	String columnName;
	String timestampColumn;
	String orderColumn;
	String foreignKeyColumn;
	Object generator;
	StoreConfig connection;
}
