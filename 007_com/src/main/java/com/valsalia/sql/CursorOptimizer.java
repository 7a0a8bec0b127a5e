/*
 * Narrows the table behind a statement when it is reset. This happens only if the table is a
 * DbfTable whose context has selected indexes and is enabled. The absolute location steps reached
 * from the cached columns then decide a sub-table. When that sub-table differs, a new typed
 * statement replaces the old holder. A SQLException during this is caught and ignored.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.global.IntList;
import com.valsalia.xml.xpath.LocationStep;
import com.valsalia.xml.xpath.StepTree;
import com.valsalia.xml.xpath.TableContext;
import java.sql.SQLException;

public class CursorOptimizer extends SqlCommandBase {
	public CursorOptimizer(RowCacheTable en, String sql,
			ConnectOptions properties) {
		super(en, sql, properties);
	}

	protected void onReset() {
		try {
			AbstractTable en1 = statementHolder.getTable();
			if (en1 instanceof DbfTable) {
				DbfTable stats1 = (DbfTable) en1;
				TableContext q = stats1.table;
				if ((q.selectedIndexes != null) && q.context.enabled) {
					int[] selectedIndexes = null;
					IntList x = null;
					Object[] c = rowCache.values();
					for (int i = 0; i < c.length; ++i) {
						com.dorlafen.sql.Column col = ((WrappedColumn) c[i])
								.getWrapped();
						// Columns with a negative position are skipped and contribute no steps.
						if (col.getPosition() < 0)
							continue;
						// 收集所引用列对应的绝对步骤序号
						for (LocationStep ls = q.findStep(col.hashCode(), col
								.getName()); ls != null; ls = ls.getParent()) {
							// Each column's step chain is walked up through its parents, and the
							// ordinal of every absolute step is kept once.
							if (ls.isAbsolute()) {
								if (x == null)
									x = new IntList(2);
								if (!x.contains(ls.getOrdinal()))
									x.add(ls.getOrdinal());
							}
						}
					}
					StepTree tree = null;
					// If no column reaches an absolute step, selectedIndexes and tree stay null
					// and the sub-table gets a context with neither.
					if (x != null) {
						selectedIndexes = x.toArray();
						tree = StepTree.build(q.steps, x);
					}
					DbfTable en = stats1.createSubTable(
							new TableContext(q, selectedIndexes, tree),
							getOptions());
					if (en != stats1) {
						TableStatementBase stats = BaseConnection
								.createTypedQuery(statementHolder.getOwner(),
										getName(),
										CursorOptimizer.this, 3,
										getOptions());
						// The old holder is released only after its replacement has been created.
						statementHolder.release(0);
						statementHolder = stats;
						stats.setTable(en);
					}
				}
			}
		} catch (SQLException readOnlyAppend0) {
		}
	}
}
