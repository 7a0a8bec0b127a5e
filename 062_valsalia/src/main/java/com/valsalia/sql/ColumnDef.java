package com.valsalia.sql;

/**
 * One indexed condition on a table (missing from the first commit, written from its callers):
 * RowFilter makes one of kind 0 for a value that an index can match, IndexExpressionBuilder one of
 * kind 1 or 2 for the key it encodes (its value is then the encoded key). ExcelSession and
 * AbstractTable2 find the index level from indexExpr, resolve the value under opCode and cache the
 * rows it selects under cacheKey, unless noCache; linkIndex is the row a chain of keys joins on.
 * As a condition (AbstractTable2 and ExcelSession filter a row by it) its value is its operator's
 * on the indexed term and the value.
 */
public class ColumnDef implements com.valsalia.expression.Expression {
	protected int kind;
	public int opCode;
	public Object indexExpr;
	public Object value;
	protected String tableName;
	protected int linkIndex;
	protected int resultType;
	public boolean noCache;
	protected boolean filterRows;

	public ColumnDef(int kind, int opCode, Object indexExpr, Object value, String tableName, int linkIndex) {
		this.kind = kind;
		this.opCode = opCode;
		this.indexExpr = indexExpr;
		this.value = value;
		this.tableName = tableName;
		this.linkIndex = linkIndex;
	}

	/**
	 * The key the selected rows are cached under: the same condition with another resolved value is
	 * another key.
	 */
	public static String cacheKey(ColumnDef def, Object param) {
		StringBuilder key = new StringBuilder().append(def.tableName).append('.').append(def.opCode).append('.');
		append(key, def.indexExpr).append('=');
		return append(key, param).toString();
	}

	/**
	 * The operand def compares its indexed term with, converted to the term's SQL type where the
	 * term is a column (each item of a list in its place), as ExcelSession keys the rows it opens.
	 */
	public static Object convert(ColumnDef def, Object value, int flags, String charset) throws java.sql.SQLException {
		if (!(def.indexExpr instanceof com.valsalia.sql.common.ColumnMeta))
			return value;
		int type = ((com.valsalia.sql.common.ColumnMeta) def.indexExpr).size();
		if (!(value instanceof Object[]))
			return com.valsalia.aggregate.Converter.convert(type, value, flags, charset);
		Object[] values = ((Object[]) value).clone();
		for (int i = 0; i < values.length; i++)
			values[i] = com.valsalia.aggregate.Converter.convert(type, values[i], flags, charset);
		return values;
	}

	private static StringBuilder append(StringBuilder key, Object value) {
		if (value instanceof Object[]) {
			return key.append(java.util.Arrays.deepToString((Object[]) value));
		}
		return key.append(value);
	}

	public Object getValue(int flags, String charset) throws java.sql.SQLException {
		return new com.valsalia.expression.Condition(opCode, indexExpr, value).getValue(flags, charset);
	}

	public StringBuffer appendValue(StringBuffer buffer) {
		return new com.valsalia.expression.Condition(opCode, indexExpr, value).appendValue(buffer);
	}
}
