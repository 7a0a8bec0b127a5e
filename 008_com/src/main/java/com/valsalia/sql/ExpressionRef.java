package com.valsalia.sql;

import com.dorlafen.io.ConnectionSettings;
import java.sql.SQLException;

/**
 * Wraps a node together with a column index and a label, delegating type
 * and evaluation to the node.
 */
public class ExpressionRef implements Expression {

	/** The wrapped node. */
	private BaseNode delegate;

	/** The column index used when none is given. */
	public int index;

	/** The label of this reference. */
	private String label;

	@Override
	public int getType() {
		return delegate.getDataType();
	}

	/** Returns the label of this reference. */
	public String getLabel() {
		return label;
	}

	/**
	 * Constructs an ExpressionRef wrapping the given delegate.
	 *
	 * @param delegate the wrapped node
	 * @param index    the column index
	 * @param label    the label
	 */
	protected ExpressionRef(BaseNode delegate, int index, String label) {
		this.delegate = delegate;
		this.index = index;
		this.label = label;
	}

	/** Converts the value to key bytes; a column of 0 means {@link #index}. */
	public byte[] readBytes(int column, Object value, String encoding) throws SQLException {
		// An explicit column 0 can never be addressed here, because 0 always maps to index.
		if (column == 0) {column=this.index;}
		return this.delegate.encodeValue(column, value, encoding);
	}

	@Override
	public ResultRows evaluate(Estimable estimable, FilterCondition condition, Object value, String key, ConnectionSettings settings, String context) throws SQLException {
		// IndexKey values go to the delegate's own evaluate. Every other value is evaluated
		// against this reference's index column.
		if (value instanceof IndexKey) {
			return delegate.evaluate(estimable, condition, value, key, settings, context);
		} else {
			return delegate.evaluateColumn(estimable, this.index, condition, value, key, settings, context);
		}
	}
}
