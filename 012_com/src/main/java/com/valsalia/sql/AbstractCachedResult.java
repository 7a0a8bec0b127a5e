/*
 * Abstract table base whose rows are found by byte-array record ids, with subclasses supplying
 * page reads, row fetches, validity checks and batch and query execution. scanRecords resets the
 * buffer, converts the key to bytes and hands off to fetchRowInto, then reports success when
 * buffer.state became positive. scanRows and queryIndexed turn cursors into in-memory lists: the
 * first keeps cursor values whose row loads and matches a filter, the second replaces each index
 * position with the page read from the root page. fetchRows creates a CacheState on first use,
 * which then serves as the sync lock and as the store written by putRowRef.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlExceptions;
import com.valsalia.aggregate.ExpressionHelper;
import com.valsalia.aggregate.SqlExpression;
import com.valsalia.core.Identity;
import com.valsalia.core.Monitor;

import java.sql.SQLException;

public abstract class AbstractCachedResult extends AbstractTable
{
	/**
	 * Stays null until the first fetchRows, so getSyncLock returns null before then and putRowRef
	 * relies on fetchRows having run first.
	 */
	private CacheState rowCache = null;

	@Override
	protected boolean isCacheable()
	{
		return false;
	}

	protected abstract byte[] readPage(Connection paramConnection, byte[] paramArrayOfByte, long paramLong) throws SQLException;

	@Override
	protected final boolean scanRecords(Connection connection, Object bytesOrLong, RowBuffer buffer, int rowCount, Monitor monitor) throws SQLException
	{
		try
		{
			// Zeroing position and state first means state afterwards counts only rows loaded by
			// this call, so the return value is true when at least one row arrived.
			buffer.currentRow = 0;
			buffer.state = 0;
			buffer.clearRows(0, rowCount);

			fetchRowInto(connection, ValueConverter.objectToBytes(bytesOrLong), (ByteRowBuffer) buffer, rowCount, monitor);

			return buffer.state > 0;

		} catch (NullPointerException e)
		{
			// A NullPointerException during the fetch is rethrown as an SQLException with code
			// 393216 that names this table.
			throw SqlExceptions.create(
					"Maybe you are trying to access a closed table " + this.describe(),
					393216);
		}
	}

	protected abstract void fetchRowInto(Connection paramConnection, Object paramObject, ByteRowBuffer paramByteRowBuffer, int paramInt, Monitor paramMonitor) throws SQLException;

	protected abstract byte[] executeBatch(NativeDriver context, byte[] records, Object rowData1, Object[] rowData2, Object[] rowData3, int[] exprIndices, boolean sorted, Monitor monitor, String operation) throws SQLException;

	protected abstract boolean writeRow(NativeDriver paramNativeDriver, byte[] paramArrayOfByte, boolean paramBoolean, Monitor paramMonitor, String paramString) throws SQLException;

	protected AbstractCachedResult(String name, String alias, int mode, int rowIndex, int affectedRows, int options)
			throws SQLException
	{
		super(name, alias, mode, rowIndex, affectedRows, options);
	}

	protected abstract boolean isDeleted(byte[] paramArrayOfByte);

	protected abstract boolean isValid(byte[] paramArrayOfByte);

	@Override
	public boolean seekRow(long paramLong, Monitor paramMonitor) throws SQLException
	{
		throw new UnsupportedOperationException("Inner erro: Not supported for pararodx.");
	}

	protected abstract byte[] rootPage();

	protected abstract byte[] emptyPage();

	@Override
	protected long fetchRecord(RowBuffer buffer) throws SQLException
	{
		return getRecordIdOf(buffer.getBytes());
	}

	@Override
	public Object scanRows(RowBuffer buffer, Cursor cursor, SqlExpression filter, int size, Monitor monitor, String target) throws SQLException
	{
		ObjectList bookmarkList = new ObjectList(200);
		cursor.reset();
		ByteRowBuffer buf = (ByteRowBuffer) buffer;
		// Each cursor value is loaded as a single row with no connection, and only values whose
		// row loads and then matches the filter are kept, in cursor order.
		while (cursor.hasNext())
			if ((this.scanRecords((Connection) null, cursor.currentValue(), buf, 1, monitor))
					&& (ExpressionHelper.matches(filter, size, target)))
				bookmarkList.add(cursor.currentValue());
		return bookmarkList;
	}

	protected abstract byte[] executeQuery(NativeDriver paramNativeDriver, SqlTypes[] paramArrayOfSqlTypes, Object[] paramArrayOfObject, RowRange paramRowRange, Monitor paramMonitor, String paramString) throws SQLException;

	@Override
	protected Cursor queryIndexed(Connection conn, FieldInfo expr, Object target, String name, Monitor monitor) throws SQLException
	{
		Cursor cursor = super.queryIndexed(conn, expr, target, name, monitor);
		// An empty cursor is returned as the superclass built it; otherwise each position is read
		// through readPage from rootPage and the resulting pages back a MemoryCursor of the
		// expression's width.
		if (cursor.size() > 0L)
		{
			ObjectList list = new ObjectList((int) cursor.size());
			cursor.reset();
			while (cursor.hasNext())
				list.add(readPage(conn, this.rootPage(), cursor.nextValue()));
			cursor = new MemoryCursor(name, list, expr.width);
		}
		return cursor;
	}

	@Override
	protected RowSource getSyncLock()
	{
		return this.rowCache;
	}

	@Override
	protected void putRowRef(long paramLong, Object row)
	{
		this.rowCache.put(ValueConverter.longToBytes(paramLong), row);
	}

	@Override
	protected void fetchRows(FetchContext context, Identity id, FetchSpec spec, int startLineno) throws SQLException
	{
		// Created lazily here and kept for later calls, so repeated fetches share one CacheState.
		if (this.rowCache == null)
			this.rowCache = new CacheState(this);
		RowSetBuilder.build(this.rowCache, this, id.toString(), context, spec, spec.getColumns(), spec.getSortKeys());
	}
}
