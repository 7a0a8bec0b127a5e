package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectIntHashMap;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.io.ConnectionSettings;
import com.valsalia.expression.ExpressionFactory;
import com.valsalia.expression.FieldNames;
import com.valsalia.expression.FunctionCall;
import java.sql.SQLException;

/**
 * Abstract base class for queries that expose named columns and can be
 * evaluated against filter conditions, optionally through a result cache.
 */
public abstract class BaseQuery extends IndexNode implements ColumnSource, Expression {

	/** Column names exposed by this query. */
	private String[] columnNames;

	/** Cached field-name signature. */
	private String signature;

	/** Source name of this query. */
	private transient String sourceName;

	/** Lookup from column name to 0-based index. May be null. */
	protected transient ObjectIntHashMap lookup = null;

	/** Cache of evaluated results; null when caching is disabled. */
	protected transient RecordCache cache = null;

	/** Compared against the column count when building index operands. */
	private int position;

	/**
	 * Returns the column name at the given index.
	 *
	 * @param index 0-based column position
	 * @return the column name
	 */
	@Override
	public final String getColumnName(int index) {
		return columnNames[index];
	}

	/** The cached field-name signature string. */
	@Override
	public final String getSignature() {
		return signature;
	}

	/** The expression the index's key is worked out by. */
	public abstract Object getExpression();

	/** Whether the query is multi-valued: buildIndexOperand then gives each key column the same operator. */
	public abstract boolean isMultiValued();

	/** Exposes the supplied column names and updates the cached signature. */
	protected final void setColumnNames(String[] names) throws SQLException {
		this.columnNames = names;
		// The signature is recomputed from the new names, so a value given earlier through
		// setSignature is replaced here.
		this.signature = FieldNames.toSignature(names);
	}

	/**
	 * Optional explicit signature override.
	 *
	 * @param signature the field-name signature
	 */
	public final void setSignature(String signature) {
		this.signature = signature;
	}

	/** The source name of this query. */
	@Override
	public final String getSourceName() {
		return sourceName;
	}

	/**
	 * Sets the source name of this query.
	 *
	 * @param sourceName the source name
	 */
	public final void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	/**
	 * Returns the stored position value.
	 *
	 * @return the position value
	 */
	@Override
	public final int getPosition() {
		return position;
	}

	/**
	 * Stores the position value.
	 *
	 * @param position the position value
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Maps the given field index to the inner query's index.
	 *
	 * @param index the outer field index
	 * @return the inner query's field index
	 */
	@Override
	public int mapIndex(int index) {
		return index;
	}

	/**
	 * Looks up the 0-based position of {@code name} in {@link #lookup}, or
	 * {@code -1} when missing.
	 *
	 * @param name column name
	 * @return the column index, or {@code -1}
	 */
	@Override
	public int findColumnByName(String name) {
		return resolveColumn(name);
	}

	/**
	 * Null-tolerant lookup of a column index.
	 *
	 * @param name column name
	 * @return the column index, or {@code -1}
	 */
	@Override
	public final int resolveColumn(String name) {
		// A query whose lookup was never built has a null map. The resulting NullPointerException
		// becomes -1, the same answer as for an unknown name.
		try {
			return lookup.get(name);
		} catch (NullPointerException e) {
			return -1;
		}
	}

	/**
	 * Returns the function id when this query's expression is an aggregate
	 * whose {@code FUNC(argument)} column is the first column, or {@code -1}.
	 *
	 * @param name the function argument expression string
	 * @return the matching function id, or {@code -1}
	 */
	public int findFunctionColumn(String name) {
		if (((this).getExpression() instanceof FunctionCall)) {
			FunctionCall call = (FunctionCall) (this).getExpression();
			// The aggregate's column must sit at index 0 and be named FUNC(argument). For a
			// function named SUM and name "x", the column looked for is "SUM(x)".
			if (call.isAggregate() && ((this).findColumnByName(FunctionCall.getFunctionName(call.getFunctionId()) + "(" + name + ")") == 0)) {
				return call.getFunctionId();
			}
		}
		return -1;
	}

	/**
	 * Constructs a BaseQuery.
	 *
	 * @param s settings for this query
	 */
	protected BaseQuery(ConnectionSettings s) {
		// The result cache exists only when the page size is exactly 4096. Otherwise cache stays
		// null, and evaluate and flushCache skip it.
		if (s.pageSize == 4096) {
			cache = new RecordCache(s.maxCacheBytes);
		}
	}

	/**
	 * Clears any cached evaluation results from this query.
	 */
	public void flushCache() {
		if (cache != null) {
			cache.clear();
		}
	}

	/** Flushes the cache of every BaseQuery nested inside the given list. */
	public static void flushAllQueries(ObjectArrayList queries) throws SQLException {
		for (int i = 0; i < queries.size(); i++) {
			// A LazyIndex is replaced by its inner index, so a wrapped query is flushed too.
			// Entries that are neither are skipped.
			Object o = queries.get(i);
			if (o instanceof LazyIndex) {
				o = ((LazyIndex) o).innerIndex;
			}
			if (o instanceof BaseQuery) {
				((BaseQuery) o).flushCache();
			}
		}
	}

	/**
	 * Evaluates the condition against this query, using the result cache when
	 * present. Results of negated conditions are not cached.
	 */
	@Override
	public ResultRows evaluate(Estimable estimable, FilterCondition condition, Object value, String key, ConnectionSettings settings, String context) throws SQLException {
		// The negated flag is passed with the key, so a lookup for a negated condition is kept
		// apart from the non-negated one.
		ResultRows rows = cache == null ? null : cache.acquire(key, condition.negated);
		if (rows == null) {
			rows = evaluateFallback(estimable, condition, value, key, settings, context);
			// Only non-negated results are stored. If evaluateFallback throws, nothing is put.
			if (!condition.negated && cache != null) {
				cache.put(key, rows);
			}
		}
		return rows;
	}

	/**
	 * Evaluation without the cache.
	 * Uses index-based evaluation when the index key supports it.
	 */
	protected ResultRows evaluateFallback(Estimable estimable, FilterCondition condition, Object value, String key, ConnectionSettings settings, String context) throws SQLException {
		// The value must be an IndexKey (or null). Any other type fails this cast with
		// ClassCastException.
		IndexKey indexKey = (IndexKey) value;
		if (canUseIndex(indexKey, context)) {
			return evaluateIndexed(estimable, condition, indexKey, key, settings, context);
		} else {
			// When the index cannot be used, a scan result is built from the key alone.
			return ScanResult.create(key);
		}
	}

	/**
	 * Returns whether this query supports index-based evaluation for the given index key and context.
	 */
	protected abstract boolean canUseIndex(IndexKey indexKey, String context) throws SQLException;

	/**
	 * Performs index-based evaluation for this query type.
	 */
	protected abstract ResultRows evaluateIndexed(Estimable estimable, FilterCondition condition, IndexKey indexKey, String key, ConnectionSettings settings, String context) throws SQLException;

	@Override
	public int getType() {
		return 65;
	}

	/**
	 * Evaluates the right operand of a filter condition into a comparison value.
	 *
	 * For sub-query operands, builds an index operand from the query.
	 * For other operands, converts the operand to the column type.
	 *
	 * @param column column index in the calling table
	 * @param condition the filter condition
	 * @param settings connection settings
	 * @return the resolved comparison value
	 */
	protected static Object evaluateOperand(NamedValueStore store, int column, FilterCondition condition, ConnectionSettings settings, String context) throws SQLException {
		Object result;
		// Modes 1 and 2 (ALL and ANY) take an index operand. An IndexKey operand is reused as is; otherwise the
		// value stored at column must be a BaseQuery to build one from.
		switch(condition.mode) {
			case 1:
			case 2:
				if (condition.right instanceof IndexKey) {
					result = (IndexKey) condition.right;
				} else {
					Object query = store.getValue(column);
					result = BaseQuery.buildIndexOperand(condition.operator, (BaseQuery) query, condition.right, context);
				}
				break;
			default:
				// Column type of the left side, or 96 when there is no column
				int type = column >= 0 ? ((Expression) store.getValue(column)).getType() : 96;
				// The operand is converted to the left side's type first, and the decimal scale is
				// applied to the converted value.
				result = FilterCondition.applyDecimalScale(condition, com.valsalia.expression.Filter.resolveOperand(condition.operator, condition.right, type, context), type, context);
		}
		return result;
	}

	/**
	 * Builds the comparison value for a sub-query filter condition.
	 * A single column takes the operand itself; several columns take
	 * one element of the operand array each.
	 */
	protected static IndexKey buildIndexOperand(int operator, BaseQuery index, Object value, String context) throws SQLException {
		int count = index.getColumnCount();
		int[] columns = new int[count];
		Object[] values = new Object[count];

		for (int i = 0; i < count; i++) {
			columns[i] = i;
			// columns.length equals count. One column converts the whole operand. Several columns
			// need an Object[] operand with at least count elements; a non-array operand throws
			// the inner error.
			if (columns.length == 1) {
				values[i] = com.valsalia.expression.Filter.resolveOperand(operator, value, index.getType(), context);
			} else {
				if (!(value instanceof Object[]))
					throw SqlErrors.create("Inner error on query optimization with index expression", 393216);
				values[i] = com.valsalia.expression.Filter.resolveOperand(operator, ((Object[]) value)[i], index.getType(), context);
			}
		}

		// RowBufferWriter is used only when the stored position equals the column count and the
		// query is not multi-valued. Otherwise every column gets the same operator, e.g. count 3
		// gives operators {op, op, op} and columns {0, 1, 2}.
		if (index.getPosition() == count && !index.isMultiValued()) {
			return new RowBufferWriter(operator, columns, values, index.getType());
		} else {
			final int[] operators = new int[count];
			for (int j = 0; j < count; j++) {
				operators[j] = operator;
				columns[j] = j;
			}
			return new MultiIndexKey(operators, columns, values, index.getType());
		}
	}
}
