/*
 * Pairs an expression index with a default type code and a name, and routes work through that
 * index. It encodes values to bytes, and it builds query results by one of two index methods
 * depending on whether the value is already column data.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class ColumnEncoder implements ResultSource {

	public ExpressionIndex codec;
	public int typeCode;
	private String name;

	public String getName() {
		return name;
	}

	protected ColumnEncoder(ExpressionIndex expressionIndex, int tp, String name) {
		codec = expressionIndex;
		typeCode = tp;
		this.name = name;
	}

	public byte[] encode(int tp, Object value, int options, String field) throws SQLException {
		// A type code of zero means the caller gave none, so the stored default type is used.
		if (tp == 0) {
			tp = typeCode;
		}
		return codec.calcIndexValue(tp, value, options, field);
	}

    @Override
    public BaseResult createResult(BaseTable cursor, ComparisonNode node, Object value, String name, int options, com.valsalia.storage.StorageConfig config, String name2) throws SQLException {
        return value instanceof ColumnData ? this.codec.createResult(cursor, node, value, name, options, config, name2) : this.codec.buildResult(cursor, this.typeCode, node, value, name, options, config, name2);
    }
}
