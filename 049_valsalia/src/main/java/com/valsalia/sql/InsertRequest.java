/*
 * Expression node with op code 69 that stores a column meta key, a column list and a value exactly
 * as passed.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.ColumnMeta;

class InsertRequest extends ExpressionBase {

	protected ColumnMeta key;

	protected ObjectList columns;

	protected Object value;

	protected InsertRequest(ColumnMeta source, ObjectList folderPath, Object result) {
		opCode = 69;
		key = source;
		columns = folderPath;
		value = result;
	}
}
