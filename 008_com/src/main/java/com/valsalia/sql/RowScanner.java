package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.io.ConnectionSettings;
import com.valsalia.data.LongRangeList;

/**
 * The rows a condition on the row number selects, where no index serves it (AbstractTable.createRowSet,
 * ReadOnlyTable.findCursor): the row ids from 1 to the table's row count that the operator keeps for the value,
 * one number (a comparison), a list (1081, IN) or two bounds (1078, BETWEEN); 1091 and 1093 take every row.
 */
final class RowScanner {

	private RowScanner() {
	}

	static ResultRows scan(Estimable table, FilterCondition condition, Object value, String key,
			ConnectionSettings settings) throws SQLException {
		long count = table.getRowCount(false, settings.lockTimeout);
		int operator = condition.operator;
		LongRangeList rows = null;
		if (value instanceof Number) {
			long id = ((Number) value).longValue();
			// A row number past the table's rows or below 1 names no row.
			if (operator != 1036 || (id >= 1 && id <= count))
				rows = IntScopeRowidList.calcSingleScope(1, count, operator, id);
		} else if (value instanceof Object[]) {
			Object[] values = (Object[]) value;
			com.dorlafen.global.LongArrayList ids = new com.dorlafen.global.LongArrayList(values.length);
			// Values that are no numbers are left out, and so are IN's row numbers past the rows.
			for (int i = 0; i < values.length; i++)
				if (values[i] instanceof Number) {
					long id = ((Number) values[i]).longValue();
					if (operator != 1081 || (id >= 1 && id <= count))
						ids.onValue(id);
				}
			if (operator == 1081 && ids.size() > 0
					|| operator == 1078 && ids.size() == 2 && ids.get(0) <= ids.get(1))
				rows = IntScopeRowidList.applyScopeOp(1, count, operator, ids.toArray());
		} else if (operator == 1091 || operator == 1093) {
			rows = new LongRangeList(1);
			rows.addRange(1, count);
		}
		return rows == null ? ScanResult.create(key) : IntScopeRowidList.create(key, rows);
	}
}
