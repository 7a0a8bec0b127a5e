/*
 * Expression node with op code 72 holding a column meta key and an operand list built from o with
 * Evaluator.toOperandList.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.ColumnMeta;

class DeleteRequest extends ExpressionBase {

	protected ColumnMeta key;

	protected ObjectList columns;

	protected DeleteRequest(ColumnMeta t, Object o) {
		opCode = 72;
		key = t;
		columns = com.valsalia.expression.Evaluator.toOperandList(o,
				59);
	}
}
