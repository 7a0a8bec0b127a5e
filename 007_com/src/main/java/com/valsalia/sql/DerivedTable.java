package com.valsalia.sql;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.ValueUtil;
import com.valsalia.country.Operators;
import com.valsalia.country.SqlExpr;
import com.valsalia.country.ValueRef;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A PIVOT (AggregateStatement) or UNPIVOT (QueryCursor) table over a FROM source: the pivot column,
 * the listed values with their labels, the inner query the subclass builds and the result it keeps.
 * A trailing value that is a condition is dynamic: its rows' keys are known only when they are read.
 */
abstract class DerivedTable extends ResultSetDataSet {
	/** The FROM item the inner query reads, put first in its table list. */
	protected Object source;
	protected ValueRef pivotColumn;
	/** The listed values (for UNPIVOT the column names); the last dynamicCount are conditions. */
	protected Object[] pivotValues;
	/** The label of each value: its alias, else its text; a dynamic one is dynamicValue. */
	protected Object[] pivotLabels;
	protected int dynamicCount;
	/** Holds the key of the row being read, which a dynamic value's label evaluates to. */
	protected ValueRef dynamicValue;
	protected boolean explicitColumns;
	protected SelectClause query;
	protected StatementState subQuery;
	protected ResultSet cachedResult;

	protected DerivedTable(boolean pivot, Object source, String alias, ColumnRef column, ExprList values,
			ConnectOptions options) throws SQLException {
		super(alias, options);
		this.source = source;
		this.pivotColumn = new ValueRef(column);
		this.dynamicValue = new ValueRef(column);
		Object[] list = values.toArray();
		pivotValues = new Object[list.length];
		pivotLabels = new Object[list.length];
		for (int i = list.length - 1; pivot && i >= 0 && list[i] instanceof SqlExpr; i--) {
			dynamicCount++;
		}
		for (int i = 0; i < list.length; i++) {
			Object value = list[i];
			String label = null;
			if (value instanceof ValueRef) {
				ValueRef ref = (ValueRef) value;
				if (ref.getValue() != null) {
					label = ref.getAlias();
					value = ref.getValue();
				}
				if (value instanceof ValueRef) {
					value = ((ValueRef) value).getName();
				}
			}
			if (i < list.length - dynamicCount) {
				value = Operators.resolve(value, options.mode, options.encoding);
				pivotLabels[i] = label != null ? label : ValueUtil.toText(value, options.encoding);
			} else {
				pivotLabels[i] = label != null ? label : dynamicValue;
			}
			pivotValues[i] = value;
		}
	}

	/**
	 * The position of a listed value whose label (byLabel) or text is name, ignoring case; a key
	 * that matches no listed value falls to the first dynamic value, if any; else -1.
	 */
	protected int findPivotIndex(String name, boolean byLabel) throws SQLException {
		int listed = pivotValues.length - dynamicCount;
		for (int i = 0; i < listed; i++) {
			Object text = byLabel ? pivotLabels[i] : pivotValues[i];
			if (name != null && name.equalsIgnoreCase(ValueUtil.toText(text, getOptions().encoding))) {
				return i;
			}
		}
		return !byLabel && dynamicCount > 0 ? listed : -1;
	}
}
