/*
 * Builds the column mapping of a PIVOT or UNPIVOT table source from a list of pairs. For each pair
 * the constructor turns the first element into a plain name or into a LIKE pattern expression over
 * labelColumn. Plain names are stored ahead of the patterns in columnNames, and columnValues is
 * filled at the same positions. findColumn first compares names for equality, then, unless
 * exactOnly is set, evaluates the trailing patterns after placing the searched name as the
 * override on labelColumn.
 */
package com.valsalia.sql;

import com.dorlafen.global.CompoundName;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.resultset.TableSource;
import com.dorlafen.sql.SerializableRowSet;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.value.ColumnRef2;
import com.valsalia.value.ExprNode;
import com.valsalia.value.ExpressionOps;
import java.sql.SQLException;

abstract class PivotTransform extends AbstractCursorTable {
	protected Object key;
	protected QueryNode table;
	protected StatementPlan context2;
	protected SerializableRowSet dataset;
	protected ResultCollector aliasMap;
	protected ColumnRef2 nameColumn;
	protected ColumnRef2 labelColumn;
	protected ColumnRef2 valueColumn;
	protected int matchCount;
	protected Object[] columnNames;
	protected Object[] columnValues;
	protected boolean hasMatch;

	/**
	 * A ColumnRef2 that has no value is resolved by its text through aliasMap: the matching
	 * TableSource is returned if there is one, otherwise the reference's name. Any other value is
	 * only scanned for table references and is returned unchanged.
	 */
	private Object resolveValue(Object value) throws SQLException {
		if (value instanceof ColumnRef2) {
			ColumnRef2 colRef = (ColumnRef2) value;
			if (colRef.getValue() == null) {
				TableSource source = aliasMap.resolve(colRef.getText());
				if (source == null)
					return colRef.getName();
				return source;
			}
		}
		CacheUtil.collectTableRefs(null, value, aliasMap, null, null, getContext());
		return value;
	}

	protected int findColumn(String name, boolean exactOnly) throws SQLException {
		// Passes the context's prefetchCount and charset as the type and charset arguments of
		// findIndex.
		return findIndex(name, exactOnly, getContext().prefetchCount, getContext().charset);
	}

	private int findIndex(String name, boolean exactOnly, int type,
			String charset) throws SQLException {
		// The patterns were built over the same column object as labelColumn, so setting the
		// override here makes every pattern test the searched name.
		labelColumn.setOverride(name);
		// The first columnNames.length - matchCount entries are the plain names, which are
		// compared as strings in the given charset; for example, with 3 names of which 1 is a
		// pattern, only indexes 0 and 1 are checked here.
		for (int index = 0; index < columnNames.length - matchCount; index++) {
			if (ValueConverter.valuesEqual(
					ValueConverter.toString2(columnNames[index], charset), name, true))
				return index;
		}
		// pattern entries are kept at the end of columnNames
		if (!exactOnly) {
			for (int index = columnNames.length - matchCount; index < columnNames.length; index++) {
				if (ExpressionOps.convertValue(columnNames[index], type,
						charset) == Boolean.TRUE)
					return index;
			}
		}
		// Returns -1 when no plain name matches and, unless exactOnly is set, no pattern evaluates
		// to TRUE.
		return -1;
	}

	public PivotTransform(boolean pivot, Object key, String name,
			CompoundName valueName, ObjectList pairs, StorageConfig storageConfig)
			throws SQLException {
		// When no name is given, one is generated from PIVOT or UNPIVOT plus the current time in
		// milliseconds.
		super(name == null ? (pivot ? "PIVOT" : "UNPIVOT")
				+ System.currentTimeMillis() : name,	storageConfig);
		aliasMap = new ResultCollector();
		matchCount = 0;
		hasMatch = false;
		this.key = key;
		nameColumn = new ColumnRef2(pivot ? "__value__" : "__name__");
		valueColumn = new ColumnRef2(valueName);
		// In a pivot the label column is the value column, and in an unpivot it is the __name__
		// column; findIndex writes its override into this column.
		labelColumn = pivot ? valueColumn : nameColumn;
		aliasMap.addResult(nameColumn);
		ObjectList names = new ObjectList(pairs.size());
		ObjectList values = new ObjectList(pairs.size());
		for (int i = 0; i < pairs.size(); i++) {
			Object[] pair = (Object[]) pairs.get(i);
			Object first = pair[0];
			Object second = pair[1];
			if (first instanceof ColumnRef2)
				first = ((ColumnRef2) first).getName();
			// For an unpivot, a first element that is not a String is converted to a string, so
			// every unpivot entry gets a LIKE expression.
			if (!(pivot || first instanceof String))
				first = ValueConverter.toString2(first, storageConfig.charset);
			ExprNode expr = null;
			if (first instanceof String)
				expr = ExprNode.createLike(1072, pivot ? valueColumn : nameColumn,
						first, null, null);
			int pos = names.size();
			// plain names go before the pattern entries, patterns are appended
			if (expr == null || ExprNode.isSimpleLike(expr)) {
				// Plain names are inserted just before the patterns. For example, for the pairs A,
				// a non-simple pattern P and C, A goes to slot 0, P is appended to give [A, P],
				// and C is inserted at 2 - 1 = 1 to give [A, C, P].
				names.insert(pos = names.size() - matchCount, first);
			} else {
				matchCount++;
				names.add(expr);
			}
			// This is a reference comparison of the original pair elements, checked before first
			// was converted. When they are the same object, a pivot stores first as a string and
			// an unpivot stores the __name__ column.
			if (pair[0] == pair[1]) {
				Object value;
				if (pivot)
					value = ValueConverter.toString2(first, storageConfig.charset);
				else
					value = nameColumn;
				// values is inserted at the same pos as names, so both arrays stay index-aligned
				// as patterns move to the end.
				values.insert(pos, value);
			} else {
				values.insert(pos, resolveValue(second));
			}
		}

		columnNames = names.toArray();
		columnValues = values.toArray();
		hasMatch = matchCount > 0;
	}
}
