/*
 * Index scan that overlays a PendingChanges filter on its results: removed rows are hidden,
 * updated rows take the filter's bytes, and inserted rows matching the condition are added. With
 * no filter, or an empty one, every override falls straight through to IndexedScanSource. Closing
 * detaches the scan from the filter and from its delegate.
 */
package com.valsalia.sql;

import com.valsalia.collection.ByteArrayList;
import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.global.BinarySearch;
import com.valsalia.sql.common.TableName;

import java.sql.SQLException;

public class FilteredRowSet extends IndexedScanSource {
	private PendingChanges filter;

	public FilteredRowSet(ConnectionBase connectionbase, String s, TableName tablename, int i,
			ExecutionContext statementbase) {
		super(connectionbase, s, tablename, i, statementbase);
	}

	@Override
	public void attach(BaseTable table) {
		super.attach(table);
		((BinaryCursor) table).setRowSet(this);
	}

	protected void setFilter(PendingChanges filter) {
		this.filter = filter;
	}

	@Override
	protected int getRowLimit(boolean col) throws SQLException {
		if (filter == null) {
			return super.getRowLimit(col);
		} else {
			return filter.getLimit();
		}
	}

	@Override
	protected boolean isStable() {
		return super.isStable() && (filter == null || filter.isEmpty());
	}

	/**
	 * Keys removed or updated in the filter are dropped, then inserted rows that are not deleted
	 * and pass the condition are appended; flag stays true only when nothing was dropped or added,
	 * and then the original column is kept.
	 */
	@Override
	protected ColumnVector selectRows(ColumnVector column, RowBuffer2 buffer, Condition condition, int i, String s)
			throws SQLException {
		if (filter != null) {
			if (!filter.isEmpty()) {
				ByteArrayList rows = new ByteArrayList(column.getSize());
				boolean flag = true;
				for (column.reset(); column.hasNext();) {
					byte b[] = column.getBytes();
					if (filter.isRemoved(b)) {
						flag = false;
					} else if (filter.updatedRows.get( b) != null) {
						flag = false;
					} else {
						rows.add( b);
					}
				}

				for (int i1 = 0; i1 < filter.insertedRows.size(); i1++) {
					ByteArrayKey bytearraykey = (ByteArrayKey) filter.insertedRows.get(i1);
					if (!BinaryCursor.isDeleted(bytearraykey.nonce)) {
						loadRow( buffer, bytearraykey);
						if (ExpressionUtil.evaluateBoolean( condition, 32, s)) {
							flag = false;
							rows.add( bytearraykey.id);
						}
					}
				}

				if (!flag) {
					column = new ConcatBinaryColumn(column.name, rows, column.kind);
				}
			}
		}
		return super.selectRows( column, buffer, condition, i, s);
	}

	@Override
	protected void mergeRows(RowBuffer2 buffer) throws SQLException {
		if (filter != null) {
			if (!filter.isEmpty()) {
				boolean flag[] = null;
				for (int i = 0; i < buffer.rowCount; i++) {
					ByteArrayKey bytearraykey = filter.updatedRows.get(buffer.keys[i]);
					if (bytearraykey != null) {
						buffer.setRowBytes(i, bytearraykey.nonce);
					}
					if (filter.isRemoved(buffer.keys[i])) {
						if (flag == null) {
							flag = new boolean[buffer.rowCount];
						}
						flag[i] = true;
					}
				}

				// Compaction keeps order: with rows a, b, c and b removed, c moves to slot 1 and
				// rowCount becomes 2.
				if (flag != null) {
					// 去掉已删除的行
					int j = 0;
					for (int k = 0; k < buffer.rowCount; k++) {
						if (!flag[k]) {
							if (j != k) {
								buffer.setRowBytes(j, buffer.values[k]);
							}
							j++;
						}
					}

					buffer.rowCount = j;
				}
			}
		}
		super.mergeRows( buffer);
	}

	@Override
	public byte[] lookupRow(byte key[], byte row[]) throws SQLException {
		if (filter != null) {
			if (!filter.isEmpty()) {
				ByteArrayKey bytearraykey = filter.updatedRows.get(key);
				if (bytearraykey != null) {
					row = BinarySearch.copy(bytearraykey.nonce);
				}
			}
		}
		return super.lookupRow( key, row);
	}

	@Override
	public void beforeClose() {
		super.beforeClose();
		if (filter != null) {
			filter.removePending(this);
			filter = null;
			try {
				getDelegate().removeRowSet(this);
			} catch (SQLException ex) {
			}
		}
	}

	@Override
	public void afterClose() {
		super.afterClose();
		if (filter != null) {
			filter.removePending(this);
			filter = null;
			try {
				getDelegate().removeRowSet(this);
			} catch (SQLException ex) {
			}
		}
	}
}
