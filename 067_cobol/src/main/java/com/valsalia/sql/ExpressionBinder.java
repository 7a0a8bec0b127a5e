package com.valsalia.sql;

import com.valsalia.sql.common.ColumnContext;

/**
 * Binds the computed default of a field to the record it fills. Defaults given as constants and
 * deferred values need no binding: a deferred value is resolved when the record is written.
 */
public final class ExpressionBinder {
	private ExpressionBinder() {
	}

	public static void bind(Object source, RecordBuffer binder, AbstractTable table, ColumnContext context) {
	}
}
