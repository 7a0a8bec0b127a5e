package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SharedState;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.CommonResultSet;
import com.valsalia.sql.common.ScrollResultSet;
import com.valsalia.sql.common.VirtualResultSet;

import java.sql.SQLException;

/**
 * The result of a SELECT over tables, as ExpressionBinder2.prepareQuery builds it: its columns
 * are the select list's, its rows the ones its executor gives, read as they are fetched
 * (setExecutor with pumping on; fetch size rows at a time) or all at once (materialize), then
 * cut to TOP n or its percent where the executor has them. restart reads the tables again, as a
 * correlated subquery does for each outer row.
 */
class QueryRunner extends ScrollResultSet {
	protected boolean readOnly;
	private final ByteSource[] sources;
	private final Object[] select;
	private final ObjectList rows;
	private final ExecutionContext context;
	private SelectExecutor executor;
	private boolean pumping;
	private boolean exhausted;

	protected QueryRunner(DatabaseStatement statement, ByteSource[] sources, SharedState names,
			Object[] select, ObjectList rows, int[][] outputFlags, ExecutionContext context) {
		this.columns = this.fields = ColumnDescriptor.fromColumns(select, context.encoding);
		this.columnIndex = ColumnDescriptor.buildIndex(columns);
		this.encoding = context.encoding;
		this.statement = statement;
		this.sources = sources;
		this.select = select;
		this.rows = rows;
		this.context = context;
	}

	/** The executor, and whether rows are still to be read from it (not with CONNECT BY). */
	protected void setExecutor(SelectExecutor executor, boolean pumping) {
		this.executor = executor;
		this.pumping = pumping;
		exhausted = executor == null;
	}

	/** Opens the executor's tables at their first rows. */
	protected void prepare() throws SQLException {
		if (executor != null)
			executor.restart(context);
	}

	/** Reads up to count more rows; false when there are none. */
	private boolean pump(int count) throws SQLException {
		if (exhausted || !pumping)
			return false;
		int before = rows.size();
		int limit = (int) Math.min((long) before + Math.max(count, 1), executor.maxRows);
		if (executor.limits != null)
			limit = executor.maxRows;
		boolean fillDefault = before == 0 && executor.aggregates != null && executor.groupColumns == null;
		if (executor instanceof NestedExecutor)
			ExpressionBinder2.fillResultRows(sources, select, rows, (NestedExecutor) executor, limit, fillDefault, context);
		else
			ExpressionBinder2.pumpRows(sources, select, rows, (ExtendedExecutor) executor, limit, fillDefault, context);
		if (rows.size() == before || rows.size() >= executor.maxRows || executor.limits != null) {
			exhausted = true;
			applyLimits();
		}
		return rows.size() > before;
	}

	/** TOP n, and TOP n PERCENT of the rows read. */
	private void applyLimits() {
		if (executor.limits == null)
			return;
		int keep = Math.min(executor.limits[0], rows.size());
		if (executor.limits[1] < 100)
			keep = Math.min(keep, (int) Math.ceil(rows.size() * (double) executor.limits[1] / 100));
		while (rows.size() > keep)
			rows.remove(rows.size() - 1);
	}

	/** Reads every row now; the result is this one. */
	protected CommonResultSet materialize() throws SQLException {
		while (pump(Integer.MAX_VALUE))
			;
		return this;
	}

	/** The rows as a result of their own, which stays open when this one closes. */
	protected VirtualResultSet snapshot() throws SQLException {
		materialize();
		VirtualResultSet copy = new VirtualResultSet(columns, rows, encoding);
		copy.setStatement(statement);
		return copy;
	}

	/** An INSERT's target: rows are all read before it writes any. */
	protected void setTarget(ParamQuery target) throws SQLException {
		materialize();
	}

	/** Before the first row, the rows kept. */
	protected void reset() {
		markBeforeFirst();
	}

	/** Reads the tables again from their first rows. */
	protected void restart() throws SQLException {
		if (executor == null)
			return;
		rows.clear();
		executor.restart(context);
		exhausted = false;
		markBeforeFirst();
	}

	@Override
	public int getRowCount(boolean fetch) throws SQLException {
		if (fetch)
			materialize();
		return rows.size();
	}

	@Override
	protected boolean moveRelative(int offset) throws SQLException {
		int target = rowIndex + offset;
		while (target >= rows.size() && pump(Math.max(fetchSize, target + 1 - rows.size())))
			;
		rowIndex = target;
		if (rowIndex < 0 || rowIndex >= rows.size()) {
			rowIndex = rowIndex < 0 ? -1 : rows.size();
			currentRow = null;
			return false;
		}
		currentRow = (Object[]) rows.get(rowIndex);
		return true;
	}

	@Override
	protected void markAfterLast() throws SQLException {
		materialize();
		rowIndex = rows.size();
		currentRow = null;
	}

	@Override
	protected void markBeforeFirst() {
		rowIndex = -1;
		currentRow = null;
	}

	@Override
	public void close() throws SQLException {
		if (executor != null)
			executor.release();
		executor = null;
		exhausted = true;
		super.close();
	}
}
