package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.RegionHandle;

import java.sql.SQLException;

/**
 * The table behind the block cursors (ResultSetCursor, ScrollableResultSet, FilteredQuery): rows
 * kept as binary blocks by row number, read, written and locked one block at a time, and the
 * transaction's pending large-object changes applied to it. This part holds no table of this kind
 * (its Access tables work through RowIdTable); the cursors reach one through this type.
 */
public interface ExtendedTable extends OpenTable {
	public boolean hasRow(int row) throws SQLException;

	public RegionHandle loadBlock(Object owner, int row, boolean shared, int timeout) throws SQLException;

	public boolean deleteBlock(Object block, int row) throws SQLException;

	public boolean seek(Transaction transaction, int row, BlockArray blocks, int direction, ConnectionConfig config)
			throws SQLException;

	public BlockArray newRowArray(ResultSetCursor owner, int rows) throws SQLException;

	public void beginLoad() throws SQLException;

	public int insert(ResultSetCursor owner, Column[] columns, Object[] values, ColumnFilter keys,
			ConnectionConfig config, String name) throws SQLException;

	public boolean update(ResultSetCursor owner, int row, Object columns, Object[] names, Object[] values,
			int[] types, boolean raise, ConnectionConfig config, String name) throws SQLException;

	public boolean removeRow(ResultSetCursor owner, int row, boolean seek, ConnectionConfig config, String name)
			throws SQLException;

	public void fireEvent(AbstractGrid rows) throws SQLException;

	public boolean isDeleted(BinaryContent block) throws SQLException;

	public boolean isDeletedAt(BlockArray blocks, int index) throws SQLException;

	public boolean contains(BinaryContent block) throws SQLException;

	/** Whether the block is the null row an outer join pads with. */
	public boolean isNull(BinaryContent block) throws SQLException;

	public void attachFilter(FilteredQuery query) throws SQLException;

	public void setActive(LobRequest request, boolean active) throws SQLException;

	public void close(LobRequest request) throws SQLException;

	public void release(int row, RegionHandle region) throws SQLException;

	/** The columns of a row block and the bytes a block holds, as an index rebuild sizes them. */
	public int getRowTotal() throws SQLException;

	public int getRowLimit() throws SQLException;

	public int computeRowCount(boolean flush, int timeout) throws SQLException;

	/** Reads count rows from row on into the blocks; gives how many were read. */
	public int fetchRows(Transaction transaction, int row, int count, BlockArray blocks, ConnectionConfig config)
			throws SQLException;
}
