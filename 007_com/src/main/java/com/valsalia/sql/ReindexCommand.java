/*
 * Builds the REINDEX command's description rows: the inherited rows for the table, then one row
 * per named index.
 */
package com.valsalia.sql;

import com.dorlafen.global.ExprList;
import com.dorlafen.global.Expression;

class ReindexCommand extends ObjectToken {
	protected ExprList indexNames; 
	protected ReindexCommand(Expression tab, ExprList indexNames1 //索引名称集合
			) {
		super(120, tab);
		indexNames = indexNames1;
	}
	protected void appendSql(ExprList result) {
		super.appendSql(result);
		if (indexNames != null) {
			for (int i = 0; i < indexNames.size(); ++i) {
				// Each row holds REINDEX, INDEX_FILE, the index name and schemaName; a null list
				// adds no rows.
				result.add(new Object[] { "REINDEX", "INDEX_FILE",
						indexNames.get(i), schemaName });
			}
		}
	}
}
