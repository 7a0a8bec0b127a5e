package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.global.ObjectVector;

/**
 * The conditions of a query that one index can serve, slot by slot over the index's key fields,
 * with what is left over for the rows it finds.
 */
public abstract class BlockView {
	/** Slots that a condition binds. */
	public final boolean[] bound;
	/** Per slot, the operator of the condition that binds it. */
	public final int[] operators;
	/** Per slot, the value that a condition gives as its lower and upper bound. */
	public final Object[] lowerBounds;
	public final Object[] upperBounds;
	/** The conditions that the slots came from. */
	public final ObjectVector expressions = new ObjectVector();
	/** Conditions that only the rows found can settle. */
	public final Residual residual = new Residual();

	protected BlockView(int slots) {
		bound = new boolean[slots];
		operators = new int[slots];
		lowerBounds = new Object[slots];
		upperBounds = new Object[slots];
	}

	protected abstract int getKeyColumn(int i);

	/** The table field that slot i stands for. */
	public abstract int getFieldIndex(int i);

	protected abstract String getKeyName();

	protected abstract int getIndexType();

	/** Binds slot to a condition of the query that the predicate describes. */
	public void bind(int slot, Object condition, IndexedPredicate predicate) {
		bound[getKeyColumn(slot)] = true;
		operators[getKeyColumn(slot)] = OperatorUtil.operatorOf(predicate.operator);
		lowerBounds[getKeyColumn(slot)] = condition;
		upperBounds[getKeyColumn(slot)] = condition;
		expressions.add(condition);
	}

	/**
	 * Hands the search over to the query: the condition becomes the query's first row source,
	 * and the conditions it settles leave the ones still to test.
	 */
	public void apply(int mode, Condition condition, int operator, ObjectVector rowids, ObjectVector indexedFields, int resultSetType) throws SQLException {
		rowids.add(0, condition);
		indexedFields.add(0, this);
	}

	/** Conditions left for the rows found. */
	public static class Residual {
		private final ObjectVector conditions = new ObjectVector();

		public void add(Object condition) {
			conditions.add(condition);
		}

		public void merge(Residual other) {
			for (int i = 0; i < other.conditions.size(); i++)
				conditions.add(other.conditions.get(i));
		}

		public int size() {
			return conditions.size();
		}
	}
}
