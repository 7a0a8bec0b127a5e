package com.valsalia.sql;

import com.valsalia.data.RowSource;
import com.valsalia.data.RowUtil;

import java.sql.SQLException;

/**
 * An index plan whose key columns are sought each under its own operator, as the table's planner
 * makes it when the columns' operators differ or a column's operator is IN, LIKE or BETWEEN
 * (AbstractTable.rebalanceIndexes; RowKeyEncoder when they share one). Its key is written as
 * RowKeyEncoder writes its own, with each column's operator before its value.
 */
public class ValueRowCodec extends RowCodec {
	public int[] operators;

	public ValueRowCodec(int[] operators, int[] columnNos, Object[] params) {
		this.operators = operators;
		this.columnNos = columnNos;
		this.params = params;
	}

	/** For each column '&', its number, '&', its operator, '&' and its value as the operator reads it. */
	public StringBuffer appendTo(StringBuffer buf) {
		for (int i = 0; i < columnNos.length; i++) {
			buf.append('&').append((char) columnNos[i]);
			buf.append('&').append((char) operators[i]);
			buf.append('&');
			try {
				RowUtil.append(buf, RowSource.convert(operators[i], params[i], 1, null));
			} catch (SQLException ex) {
				RowUtil.append(buf, params[i]);
			}
		}
		return buf;
	}
}
