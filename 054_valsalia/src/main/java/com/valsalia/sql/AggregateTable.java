/*
 * Builds a pivot-style derived table. The constructor turns an aggregate function, its argument
 * column, a pivot column and a constraint into a grouped AggregateQuery over the source
 * expression. evaluate runs that query once and creates one output column per constraint value,
 * named by that value's text, plus a final column for the pivot column itself. buildResultSet then
 * reads the grouped rows and puts each aggregate into the output column whose name matches the
 * row's pivot value, folding together rows that share their extra group values, and caches the
 * result. findColumn can widen the query with further source columns, but only after evaluate and
 * before buildResultSet.
 */
package com.valsalia.sql;

import com.valsalia.expression.AggregateFunction;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

class AggregateTable extends BaseTable {

	/**
	 * Condition on the pivot column against the constraint values; evaluate reads its operator and
	 * operand and may convert the operand in place.
	 */
	private com.valsalia.expression.Condition aggregate;

	private AggregateQuery aggregateQuery;

	/**
	 * Set by evaluate and nulled once buildResultSet has read it or close runs; findColumn only
	 * widens the query while it is set.
	 */
	private QueryResult queryResult;

	/**
	 * Number of output columns taken from constraint values; they fill indexes 0 to selectCount-1,
	 * the pivot column sits at selectCount, and columns added by findColumn follow it.
	 */
	private int selectCount;

	private com.valsalia.sql.common.ColumnDescriptor[] columns;

	private com.valsalia.sql.common.ListResultSet groupedResult;

	/**
	 * The select list is the aggregate at item 0 and the pivot column at item 1, grouped by the
	 * pivot column; evaluate and buildResultSet rely on that order. A name for which codeOf
	 * returns a negative code fails with error 139299.
	 */
	protected AggregateTable(Object fromExp, String aggregateFunction,
			String argument, String columnName, com.valsalia.global.ObjectList constraint,
			String as) throws SQLException {
		super(as);
		com.valsalia.global.ObjectList columns = new com.valsalia.global.ObjectList(1);
		columns.add(fromExp);
		com.valsalia.global.ObjectList selectList0 = new com.valsalia.global.ObjectList(2);
		int t = AggregateFunction.codeOf(aggregateFunction);
		if (t < 0) {
			throw SQLState.SQLException(aggregateFunction + 
					" isn't an aggregate function", 139299);
		} else {
			selectList0.add(new AggregateFunction(t,
					new com.valsalia.expression.ColumnExpression(argument)));
			selectList0.add(new com.valsalia.expression.ColumnExpression(columnName));
			com.valsalia.global.ObjectList groupByList = new com.valsalia.global.ObjectList(2);
			groupByList.add(new com.valsalia.expression.ColumnExpression(columnName));
			aggregate = com.valsalia.expression.Condition.create(new com.valsalia.expression.ColumnExpression(
					columnName), null, constraint.toArray());
			aggregateQuery = new AggregateQuery(columns, null, null, selectList0,
					aggregate, null, groupByList, null);
		}
	}

	/**
	 * Falls back to the source table only between evaluate and buildResultSet. A found column is
	 * appended as a select item and inserted as a group item, and the executed query's parallel
	 * arrays (state items and flags, columnMaps, grouping items, flags, orders and positions) each
	 * grow by one so that the already-built result matches the widened query. The column then
	 * becomes this table's next output column after the pivot column.
	 */
	protected ColumnInfo findColumn(String cs) throws SQLException {
		ColumnInfo col = super.findColumn(cs);
		if (col == null && groupedResult == null && queryResult != null) {
			col = queryResult.state.tables[0].findColumn(cs);
			if(col != null) {
				com.valsalia.expression.ColumnExpression e = new com.valsalia.expression.ColumnExpression(cs);
				e.bind(col);
				aggregateQuery.selectItems.add(e);
				com.valsalia.expression.ColumnExpression g = new com.valsalia.expression.ColumnExpression(cs);
				g.bind(col);
				// The new column is inserted just before the last group item. In grouping, it is
				// likewise inserted just before the previous last item, which stays last.
				aggregateQuery.groupItems.insert(aggregateQuery.groupItems.size() - 1, g);
				QueryState state = (QueryState) queryResult.state;
				state.items = com.valsalia.global.ArrayUtil.copyOfItems(state.items, 0, state.items.length,
						state.items.length + 1);
				state.items[state.items.length - 1] = e;
				if(state.flags != null) {
					state.flags = (boolean[])com.valsalia.global.ArrayUtil.copyOf(state.flags, 0, state.flags.length, state.flags.length + 1);
				}
				// The new select item is the last entry of state.items, so the column map gains
				// that index; with 2 items before, the map gains 2.
				queryResult.columnMaps[0] = (int[])com.valsalia.global.ArrayUtil.copyOf((Object) queryResult.columnMaps[0], 0, queryResult.columnMaps[0].length, queryResult.columnMaps[0].length + 1);
				queryResult.columnMaps[0][queryResult.columnMaps[0].length - 1] = state.items.length - 1;				
				queryResult.grouping.items = com.valsalia.global.ArrayUtil.copyOfItems(
						queryResult.grouping.items, 0, queryResult.grouping.items.length,
						queryResult.grouping.items.length + 1);
				queryResult.grouping.items[queryResult.grouping.items.length - 1] = queryResult.grouping.items[queryResult.grouping.items.length - 2];
				queryResult.grouping.items[queryResult.grouping.items.length - 2] = g;
				queryResult.grouping.flags = (boolean[])com.valsalia.global.ArrayUtil.copyOf(queryResult.grouping.flags, 0, queryResult.grouping.flags.length,
						queryResult.grouping.flags.length + 1);
				queryResult.grouping.orders = (int[])com.valsalia.global.ArrayUtil.copyOf((Object) queryResult.grouping.orders, 0, queryResult.grouping.orders.length,
						queryResult.grouping.orders.length + 1);
				queryResult.grouping.positions = (int[])com.valsalia.global.ArrayUtil.copyOf((Object) queryResult.grouping.positions, 0, queryResult.grouping.positions.length,
						queryResult.grouping.positions.length + 1);
				queryResult.grouping.positions[queryResult.grouping.positions.length - 1] = queryResult.grouping.items.length - 1;
				columns = (com.valsalia.sql.common.ColumnDescriptor[]) com.valsalia.global.ArrayUtil
						.copyOf(this.columns, 0, this.columns.length,
								this.columns.length + 1);
				this.columns[this.columns.length - 1] = new com.valsalia.sql.common.ColumnDescriptor(null,
						this.columns.length - 1, col.getName(), col.getSqlType(), col
								.getNullability(), col.getPrecision(), col.getScale(), col.getFlags(), col.getCharset());
				addColumn(this.columns[this.columns.length - 1]);
				col = getColumn(this.columns.length - 1);
			}
		}
		return col;
	}

	protected void evaluate(QueryState qs, QueryContext c, com.valsalia.expression.SourceExpression fromExp,
			int logicOp, String charset) throws SQLException {
		// The aggregate query runs in its own state. An outer row for correlated evaluation is
		// passed through, and the caller's outer row and indexes are cleared afterwards even if
		// execution fails.
		QueryState subState = new QueryState(c, fromExp);
		try {
			if(qs.outerRow != null) {
				subState.outerRow = qs.outerRow;
				subState.outerIndexes = qs.outerIndexes;
			}
			queryResult = QueryExecutor.execute( 0, null, aggregateQuery, subState, c.getFetchSize(), true,
                    logicOp, charset);
		}finally {
			if(qs.outerRow != null) {
				qs.outerRow = null;
				qs.outerIndexes = null;
			}
		}
		// Items 0 and 1 are the aggregate and the pivot column, in the order the constructor built
		// them.
		AggregateFunction agg = (AggregateFunction) subState.items[0];
		com.valsalia.sql.common.ColumnDescriptor col = ColumnInfo.toDescriptor(agg, charset);
		// A single non-array value is treated as a one-element list, so constraint values 'A' and
		// 'B' give selectCount 2 and columns [A, B, pivot].
		Object f = com.valsalia.expression.Condition.resolveOperand(aggregate.operator, aggregate.operand,
				logicOp, charset);
		Object[] g;
		if(f instanceof Object[]) {
			g = (Object[]) f;
		} else {
			g = new Object[]{f};
		}
		// Unless the type of the condition's left side accepts any type, operand values are
		// converted to it in place; with operator 35 the operand is an array whose elements from
		// index 1 on are converted.
		int t = com.valsalia.sql.common.SqlTypes.typeOf(aggregate.left);
		if (!com.valsalia.expression.Converter.acceptsAnyType(t)) {
			if(aggregate.operator == 35) {
				Object[] h = (Object[]) aggregate.operand;
				for (int i = 1; i < h.length; ++i) {
					if (com.valsalia.sql.common.SqlTypes.typeOf(h[i]) != t) {
						h[i] = com.valsalia.expression.Converter.convertTo(t, h[i], logicOp, charset);
					}
				}
			} else if (com.valsalia.sql.common.SqlTypes.typeOf(aggregate.operand) != t) {
				aggregate.operand = com.valsalia.expression.Converter.convertTo(t, aggregate.operand, logicOp, charset);
			}
		}
		com.valsalia.expression.ColumnExpression dcs = (com.valsalia.expression.ColumnExpression) subState.items[1];
		com.valsalia.sql.common.ColumnDescriptor col0 = (com.valsalia.sql.common.ColumnDescriptor) (dcs).getDescriptor();
		this.selectCount = g.length;
		this.columns = new com.valsalia.sql.common.ColumnDescriptor[selectCount + 1];
		for (int i = 0; i < this.selectCount; ++i) {
			// Each value column is named by a constraint value's text and uses the aggregate's SQL
			// type with nullability 1, while precision, scale, flags and charset come from the
			// aggregate's descriptor.
			this.columns[i] = new com.valsalia.sql.common.ColumnDescriptor(null, i,
					com.valsalia.global.StringUtil.toText(g[i], charset), agg.getSqlType(), 1, col
							.getPrecision(), col.getScale(), col.getFlags(), col
							.getCharset());
		}
		this.columns[g.length] = new com.valsalia.sql.common.ColumnDescriptor(null, g.length,
				col0.getName(), col0.getSqlType(), col0.getNullability(),
				col0.getPrecision(), col0.getScale(), col0.getFlags(), col0.getCharset());
		super.setColumns(this.columns, false, charset);
	}

	protected java.sql.ResultSet buildResultSet() throws SQLException {
		if (groupedResult == null) {									
			// Grouped rows carry the aggregate in column 1, the pivot value in column 2 and any
			// columns added by findColumn after it.
			com.valsalia.sql.common.BufferedRowSet br = QueryExecutor.openRowSet(false, queryResult, 
					false, queryResult.state.context.connection.options, 
					queryResult.state.context.connection.getSettings().charset);
			com.valsalia.global.ObjectList groupedData = new com.valsalia.global.ObjectList();
			int columnCount = getColumnCount();
			int s = br.getColumnCount();
			Object[] d = new Object[columnCount];
			Object[] b = null;
			while (br.next()) {				
				// Rows whose pivot value names no output column are dropped.
				ColumnInfo outputColumn = findColumn(
						br.getString(2));
				if (outputColumn == null)
					continue;
				// Columns 2 to s land from index selectCount on: with selectCount 2, the pivot
				// value goes to d[2] and one added column to d[3].
				for (int i = 2; i <= s; ++i) {
					d[selectCount + i - 2] = br.getObject(i);

				}
				// A row whose trailing group values all match the previous row is merged into it.
				boolean newGroup = true;
				// Only columns after the pivot column are compared, from the last one down. With
				// no added columns (columnCount - selectCount == 1), every row starts a new output
				// row. With selectCount 2 and columnCount 4, only index 3 is compared.
				if (columnCount - selectCount != 1 && b != null) {
					for (int i = columnCount - 1; i > selectCount && com.valsalia.global.StringUtil.isEqual(d[i], b[i]); --i) {
						if (i == selectCount + 1) {
							newGroup = false;
						}
					}
				}
				if (newGroup) {
					d[outputColumn.getIndex()] = br.getObject(1);
					groupedData.add((Object) d);
					b = d;
					d = new Object[columnCount];
				} else {
					// A merged row only fills its own value cell in the previous output row; d is
					// kept and overwritten by the next row.
					b[outputColumn.getIndex()] = br.getObject(1);
				}
			}			
			br.close();
			groupedResult = new com.valsalia.sql.common.ListResultSet(columns, groupedData, queryResult.state.context
					.connection.getSettings().charset);
			try {
				// The query result is closed and dropped once its rows are copied, which also
				// stops findColumn from widening the query.
				queryResult.close(-1);
			} finally {
				queryResult = null;
			}
		}
		return groupedResult;		
	}

	/**
	 * Each resource is nulled in finally, so a second close does nothing; an error while closing
	 * the grouped result is ignored.
	 */
	protected void close(int logicOp) throws SQLException {
		if (queryResult != null) {
			try {
				queryResult.close(logicOp);
			} finally {
				queryResult = null;
			}
		}

		if (groupedResult != null) {
			try {
				groupedResult.close();
			} catch (SQLException e) {
			} finally {
				groupedResult = null;
			}
		}
	}
}
