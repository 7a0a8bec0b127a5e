package com.valsalia.sql;

import com.valsalia.d.ColumnKeyBuilder;

/**
 * A condition on one column of a table, as a link of a column chain: chainIndex is its place in
 * the chain and valueKind the largest length of the value the chain ends in.
 */
public class ColumnMeta extends ColumnKeyBuilder {
	public int chainIndex;
	public int valueKind;
	/** Name of the column or index the condition is looked up by. */
	public String indexId;
	/** The operand's type as the parser gave it. */
	public Object rawType;
	/** Set when index hits must be tested again against the condition. */
	public boolean filter;

	public ColumnMeta(int kind, Object column, Object operand, int chainIndex, int valueKind) {
		super(kind, column, operand);
		this.chainIndex = chainIndex;
		this.valueKind = valueKind;
	}

	/** Cache key of the condition with its lookup key value: column, operator kind and value. */
	public static String cacheKey(ColumnMeta column, Object keyValue) {
		String value;
		if (keyValue instanceof byte[])
			value = com.valsalia.codec.Base64.encodeToString((byte[]) keyValue);
		else if (keyValue instanceof Object[])
			value = java.util.Arrays.deepToString((Object[]) keyValue);
		else
			value = String.valueOf(keyValue);
		return new StringBuffer().append(column.left).append(':').append(column.kind).append(':')
				.append(value).toString();
	}
}
