/*
 * Holds a statement's prepared settings: SQL text, bindings, parameter filter, types, index map,
 * fetch and row limits, timeout and batch flag, and, for a composite statement, its child states.
 * One constructor fills these from a single statement; the other builds a reusable, unbatched
 * container of children with no row cap and a timeout of 100. release clears the references and
 * releases each child with the same index, depth first.
 */
package com.valsalia.sql;

class StatementState extends ResourceHolder {

	protected transient SerialRef[] bindings = null;

	protected transient String sql;

	/**
	 * CachedResult takes this filter, and indexes below, when it is built from this state.
	 */
	protected transient ColumnFilter parameters = null;

	protected transient int[] types = null;

	protected transient int[][] indexes = null;

	protected transient ColumnStore sessionInfo = null;

	protected transient StartCondition resultType;

	transient boolean reusable;

	transient boolean ownsCursor;

	transient boolean scrollable;

	transient int fetchSize;

	transient int maxRows;

	transient Object[] args;

	transient short timeout;

	transient boolean batched;

	/** The join level a cached result of this query resumes its nested loop at. */
	protected int generation;

	/**
	 * Set only by the composite constructor; null for a single statement.
	 */
	protected StatementState[] children;

	protected int[] childIndexes;

	/** SELECT ... INTO OUTFILE name, or null. */
	protected String outfile;
	protected Projection projection = new Projection();
	protected Object grouping;
	protected int limit;
	/** The queries of a join, and the join type between each two. */
	protected StatementState[] joins;
	protected int[] joinTypes;

	/** The select list of a query. */
	static final class Projection {
		Object[] columns;
	}

	protected StatementState(ChildStatement handle, SerialRef[] bindings, String sql, ColumnFilter parameters, StartCondition resultType,
			int[] types, int[][] indexes, ColumnStore sessionInfo, boolean reusable, boolean ownsCursor, int fetchSize, int maxRows,
			Object[] args, short timeout, boolean batched) {

		super(handle);
		this.bindings = bindings;
		this.sql = sql;
		this.parameters = parameters;
		// When the handle records a plan, its recorder receives the parameter filter as its row
		// spec.
		if (handle.handle != null) handle.handle.rowSpec = parameters;

		this.resultType = resultType;
		this.types = types;
		this.indexes = indexes;
		this.sessionInfo = sessionInfo;
		this.reusable = reusable;
		// A reusable statement never owns its cursor, whatever ownsCursor says.
		this.ownsCursor = !reusable && ownsCursor;
		this.fetchSize = fetchSize;
		this.maxRows = maxRows;
		this.args = args;
		this.timeout = timeout;
		this.batched = batched;
	}

	protected StatementState(ChildStatement handle, StatementState[] children, int[] childIndexes) {

		super(handle);
		this.reusable = true;
		this.batched = false;
		this.children = children;
		this.childIndexes = childIndexes;
		// Integer.MAX_VALUE leaves the composite statement without a row cap.
		this.maxRows = Integer.MAX_VALUE;
		this.timeout = 100;
	}

	protected void release(int index) {
		super.release(index);
		this.bindings = null;
		this.parameters = null;
		this.types = null;
		this.indexes = null;
		this.sessionInfo = null;

		// Children are released before being dropped, so their references and their own children
		// are cleared too; null slots are skipped.
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				if (children[i] != null) {
					children[i].release(index);
					children[i] = null;
				}
			}
			children = null;
		}
		this.childIndexes = null;
	}
}
