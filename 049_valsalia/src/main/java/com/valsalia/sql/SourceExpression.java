package com.valsalia.sql;

import com.valsalia.sql.common.ColumnMeta;

/**
 * Expression node holding a column source
 */
class SourceExpression extends ExpressionBase {
	protected ColumnMeta source;

	protected SourceExpression(final ColumnMeta source) {
		// The operation code is fixed for this node type.
		opCode = 182;
		this.source = source;
	}
}
