/*
 * Result set that overlays pending, uncommitted row changes on the rows of its NativeDriver base.
 * Added rows sit in addedRows under negative temporary ids, changes to base rows sit in
 * removedRows, with a value the table reports as null meaning deletion, and in mode 1 rowCache
 * maps bookmarks to other ids so lookups can be redirected. Selection, counting and cursor
 * movement consult the base first and then apply these lists, so base rows always come before
 * added rows. commit and rollback both release and clear the pending lists.
 */
package com.valsalia.sql;

import com.dorlafen.global.Equality;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectIntMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlExceptions;
import com.valsalia.aggregate.ExpressionHelper;
import com.valsalia.aggregate.SqlExpression;
import com.valsalia.core.Monitor;

import java.sql.SQLException;

public class UpdatableResult extends NativeDriver implements ChangeTracking
{
	private RowList addedRows = new RowList();

	private RowList removedRows = new RowList();
	private ObjectHashMap rowCache = new ObjectHashMap();

	/**
	 * Starts at -1 and falls by one per allocateTempId call, which returns the current value
	 * before decrementing, so the first call gives -1 and leaves -2; fillFrom treats any id at or
	 * below the current value as past the added rows.
	 */
	private long nextTempId = -1L;

	UpdatableResult(Owner owner, String query, com.valsalia.model.TableDef schema, int rowIndex, Monitor monitor)
	{
		super(owner, query, schema, rowIndex, monitor);
	}

	public void addRow(int i, RowValue doc) throws SQLException
	{
		PendingChangeResultSet.applyRowChange(this.addedRows, this.removedRows, getHandler(), i, doc, monitor);
	}

	public void addRows(RowEntry entry) throws SQLException
	{
		PendingChangeResultSet.applyRowDeleteChange(this.addedRows, this.removedRows, getHandler(), entry, monitor);
	}

	public Object findRow(byte[] rowIds, Object bookmark) throws SQLException
	{
		// Negative ids are looked up among added rows and non-negative ones among changed base
		// rows; a non-negative id with no change returns the bookmark unchanged.
		RowList list = ValueConverter.isNegativeValue(rowIds) ? this.addedRows : this.removedRows;
		RowValue entry;
		if ((entry = list.findByRowId(rowIds)) == null)
			if (ValueConverter.isNegativeValue(rowIds))
			{
				byte[] prid;
				// In mode 1 a missing temporary id may be mapped in rowCache to another id, and
				// the lookup repeats with that id; otherwise the miss raises an SQLException with
				// code 393216.
				if ((this.options.mode == 1)
						&& ((prid = (byte[]) this.rowCache.get(rowIds)) != null))
					return findRow(prid, bookmark);
				if (entry == null)
					throw SqlExceptions.create(
							new StringBuilder().append("Failed to go row ").append(ValueConverter.toText(rowIds))
									.append(" of table ").append(getTableName())
									.toString(),
							393216);
			} else
			{
				return bookmark;
			}
		return PendingChangeResultSet.bindRowValue(bookmark,
				entry.value);
	}

	@Override
	public long getRowCount(boolean force) throws SQLException
	{
		// Added rows are counted on top of the base count; nothing is subtracted for removedRows.
		return countBaseRows(force) + this.addedRows.size();
	}

	@Override
	public void setRowValue(Object bookmark, RowEntry entry)
			throws SQLException
	{
		// Only bookmarks of added rows have an effect: the handler, if present, gets the row
		// inserted, and in mode 1 rowCache records the mapping later followed by findRow,
		// seekPosition and fillFrom.
		RowValue doc = this.addedRows.findByKey(bookmark);

		if (doc != null)
		{
			CursorHandler cursor = getHandler();
			if (cursor != null)
			{
				cursor.insertRows(doc.getKey(), doc.value, monitor.label,
						monitor.flags);
			}
			if (this.options.mode == 1)
				this.rowCache.put(bookmark, entry.value);
		}
	}

	@Override
	public void commit() {
		super.commit();
		clearPending();
	}

	@Override
	public void rollback()
	{
		super.rollback();
		clearPending();
	}

	private void clearPending() {
		// Each pending row's value bytes are released before each list is cleared, and an
		// SQLException from releaseEntries is swallowed so commit and rollback still finish.
		for (int i = 0; i < this.addedRows.size(); i++)
			releaseRow(this.addedRows.get(i).getValueBytes());
		this.addedRows.clear();
		for (int i = 0; i < this.removedRows.size(); i++)
			releaseRow(this.removedRows.get(i).getValueBytes());
		this.removedRows.clear();
		try {
			CursorHandler cursor = getHandler();
			if (cursor != null)
				cursor.releaseEntries();
		} catch (SQLException exc) {
		}
	}

	@Override
	public void notifyRowEvents(IndexBase index) throws SQLException
	{
		PendingChangeResultSet.notifyRowEventsFor(getTable(), this.addedRows, this.removedRows, getHandler(), index, this.monitor);
	}

	public long updateRow(FetchSpec spec, long rowId0, byte[] row0, Object rowValue, int timeLocale, String books) throws SQLException
	{
		return PendingChangeResultSet.updateRowData(this, getTable(), this.addedRows, this.removedRows, getHandler(), spec, rowId0, row0, rowValue, timeLocale, books);
	}

	protected long countBaseRows(boolean force) throws SQLException
	{
		return super.getRowCount(force);
	}

	protected boolean hasNoChanges()
	{
		return (this.removedRows.size() == 0) && (this.addedRows.size() == 0);
	}

	@Override
	protected ColumnValue selectRows(RowBuffer buffer, Object[] exprs, int[] indices, int limit) throws SQLException
	{
		// With no pending changes the base selection is used as is.
		if (hasNoChanges())
			return super.selectRows(buffer, exprs, indices, limit);

		// The first indexed expression gives the starting cursor and each further one narrows it
		// in turn, stopping early once the cursor is empty.
		FieldInfo expr = (FieldInfo) exprs[indices[0]];
		Cursor cursor = selectChunk(buffer, expr, limit);
		int rowIndex = expr.fieldIndex;
		for (int i = 1; (i < indices.length)
				&& (cursor.getSize() != 0L); i++) {
			cursor = mergeChunk(rowIndex, (ByteRowBuffer) buffer, cursor, (FieldInfo) exprs[indices[i]], limit);
		}
		return cursor.getItem(expr.width);
	}

	private final Cursor mergeChunk(int rowIndex, ByteRowBuffer buffer, Cursor hydCurs, FieldInfo expr, int limit) throws SQLException
	{
		String name = null;
		// A cursor of at most 8 keys is filtered row by row against the next expression; a larger
		// one selects that expression's own chunk and merges the two through RowSetBuilder.build.
		if (hydCurs.getSize() <= 8L)
		{
			ObjectList newArr = filterRows(buffer, hydCurs, expr, limit);
			return new MemoryCursor(name, newArr, hydCurs.typeCode);
		}
		Cursor memCurs = selectChunk(buffer, expr, limit);
		return RowSetBuilder.build(name, rowIndex, hydCurs, memCurs);
	}

	private ObjectList filterRows(ByteRowBuffer buffer, Cursor memCurs, SqlExpression filter, int limit) throws SQLException
	{
		ObjectList newArr = new ObjectList((int) memCurs.getSize());
		memCurs.reset();
		while (memCurs.hasNext())
		{
			// A key survives only if its row loads, the table does not report the record as null
			// and the filter matches.
			if ((fillFrom((byte[]) (byte[]) memCurs.currentValue(), buffer, 1))
					&& (!getTable().isRecordNull(buffer))
					&& (ExpressionHelper.matches(filter, limit, this.rowFilter)))
				newArr.add(memCurs.currentValue());
		}
		return newArr;
	}

	@Override
	protected Cursor selectChunk(RowBuffer buffer, FieldInfo expr, int limit) throws SQLException
	{
		return overlayChanges(
				super.selectChunk(buffer, expr, limit),
				(ByteRowBuffer) buffer, expr, limit, this.rowFilter);
	}

	protected Cursor overlayChanges(Cursor memCurs, ByteRowBuffer buffer, FieldInfo filter, int limit, String sorts)
			throws SQLException
	{
		// Overlay work is needed only when removed rows could touch a non-empty cursor or when any
		// rows were added; otherwise the cursor is returned untouched.
		if (((this.removedRows.size() != 0) && (memCurs.getSize() != 0L))
				|| (this.addedRows.size() != 0))
		{
			buffer.currentRow = 0;
			buffer.state = 1;
			ObjectList memArr = new ObjectList(16);
			IntList listID = new IntList();
			ObjectList listGB = new ObjectList(16);
			int i;
			if (this.removedRows.size() > 0)
			{
				ObjectIntMap src;
				// A MemoryCursor supplies its key-to-position map directly; any other cursor is
				// first copied into memArr and indexed from that copy, which also spares the
				// second copy below.
				if ((memCurs instanceof MemoryCursor))
					src = ((MemoryCursor) memCurs).getIndexMap();
				else {
					memCurs.fillArray(memArr);
					src = memArr.toIndexMap();
				}
				for (i = 0; i < this.removedRows.size(); i++)
				{
					RowChange rd = (RowChange) this.removedRows
							.get(i);
					int index = src.get(rd.key);
					// listID collects positions to drop and listGB keys to put in front: a deleted
					// row drops its key if present, and a changed row is refiltered, added when it
					// now matches but was absent and dropped when it no longer matches but was
					// present.
					if (getTable().isNullValue(rd.value)) {
						if (index >= 0)
							listID.add(index);
					}
					else
					{
						buffer.fillCurrent(rd);
						if (ExpressionHelper.matches(filter, limit, sorts)) {
							if (index < 0)
								listGB.add(rd.key);
						}
						else if (index >= 0) {
							listID.add(index);
						}
					}

				}

				// When the removed rows changed nothing and no rows were added, the original
				// cursor is kept.
				if ((listID.size() == 0) && (listGB.size() == 0)
						&& (this.addedRows.size() == 0))
					return memCurs;

				if (memArr.size() == 0) {
					memCurs.fillArray(memArr);
				}

				if (listID.size() > 0)
				{
					// Positions are sorted and removed from the highest down so earlier removals
					// do not shift later ones; for positions 2 and 5, 5 goes first, then 2.
					listID.sort();

					for (i = listID.size() - 1; i >= 0; i--)
						memArr.remove(listID.get(i));
				}
				if (listGB.size() > 0) {
					memArr.insertAll(0, listGB);
				}
			}
			else
			{
				memCurs.fillArray(memArr);
			}if (this.addedRows.size() > 0)
			{
				// Added rows whose value is not null and that pass the filter are appended after
				// the base keys, in addedRows order.
				for (i = 0; i < this.addedRows.size(); i++)
				{
					RowChange rd = (RowChange) this.addedRows
							.get(i);
					if (!getTable().isNullValue(rd.value)) {
						buffer.fillCurrent(rd);
						if (ExpressionHelper.matches(filter, limit, sorts)) {
							memArr.add(rd.key);
						}
					}
				}
			}
			return new MemoryCursor(memCurs.name, memArr, memCurs.typeCode);
		}
		return memCurs;
	}

	public long allocateTempId()
			throws SQLException
	{
		return this.nextTempId--;
	}

	@Override
	protected void resetPosition(ByteRowBuffer buffer) throws SQLException
	{
		// Writing nextTempId into the first slot leaves a past-the-end marker that seekPosition
		// and fillFrom recognise.
		buffer.rowData[0] = ValueConverter.longToBytes(this.nextTempId);

		buffer.currentRow = 0;

		buffer.state = 0;
	}

	@Override
	protected boolean seekPosition(ByteRowBuffer fillTo, long pos) throws SQLException
	{
		// diff is the target offset from the buffer's first row; when it falls inside the loaded
		// rows only currentRow moves, for example currentRow 2, pos 1 and state 5 give diff 3.
		long diff = pos + fillTo.currentRow;

		if ((diff >= 0L) && (diff < fillTo.state))
		{
			fillTo.currentRow = (int) diff;
			byte[] id = fillTo.rowData[fillTo.currentRow];
			return true;
		}

		byte[] id;

		if (diff > 0L)
		{
			if (fillTo.state > 0) {
				// Forward past the buffer, the walk starts from the last loaded id with the rows
				// already covered removed; for state 5 and diff 7 that leaves 3 steps from
				// rowData[4].
				diff -= fillTo.state - 1;
				id = fillTo.rowData[(fillTo.state - 1)];
			} else {
				id = fillTo.rowData[0];
			}

			long longID = ValueConverter.bytesToLong(id);

			if (longID == this.nextTempId) {
				resetPosition(fillTo);
				return false;
			}
			// From a base id the walk steps one row at a time; reaching headMarker means base rows
			// ran out and the steps left index addedRows starting at 1, while more steps than
			// added rows resets to the end.
			if (longID >= 0L) {
				while (diff > 0L)
				{
					id = step(id, 1L);
					if (id == headMarker())
						break;
					diff -= 1L;
				}
				if (id == headMarker())
				{
					if (diff > this.addedRows.size()) {
						resetPosition(fillTo);
						return false;
					}
					id = ((RowChange) this.addedRows.get(diff - 1L)).key;
				}
			} else {
				// From a temporary id the target is its addedRows index plus diff, resetting when
				// past the end; an unknown id is resolved in mode 1 through rowCache using the id
				// shifted back by diff, and otherwise resets.
				int startIndex = this.addedRows.indexOfKey(Equality.keyOf(longID));
				if (startIndex >= 0)
				{
					diff += startIndex;
					if (diff >= this.addedRows.size()) {
						resetPosition(fillTo);
						return false;
					}
					id = ((RowChange) this.addedRows.get(diff)).key;
				} else {
					int f = 1;
					if (this.options.mode == 1)
					{
						byte[] cprid = ValueConverter.longToBytes(ValueConverter.bytesToLong(id) - diff);
						id = (byte[]) (byte[]) this.rowCache.get(cprid);
						if (id != null)
							f = 0;
					}
					if (f != 0) {
						resetPosition(fillTo);
						return false;
					}
				}
			}
		}
		else {
			id = fillTo.rowData[0];
			long longID = ValueConverter.bytesToLong(id);

			if (longID < 0L) {
				// Backward from a temporary id, a negative index leaves addedRows and continues
				// from the last base row, found by stepping back from headMarker; reaching
				// tailMarker there means no base rows, so the buffer is marked ended.
				int startIndex = this.addedRows.indexOfKey(Equality.keyOf(longID));
				if (startIndex >= 0)
				{
					diff += startIndex;
					if (diff >= 0L)
					{
						id = ((RowChange) this.addedRows.get(diff)).key;
					} else {
						id = step(headMarker(), -1L);
						if (id == tailMarker()) {
							markEnd(fillTo);
							return false;
						}
						diff += 1L;
					}
				} else {
					int f = 1;
					if (this.options.mode == 1)
					{
						byte[] cprid = ValueConverter.longToBytes(ValueConverter.bytesToLong(id));
						id = (byte[]) (byte[]) this.rowCache.get(cprid);
						if (id != null)
							f = 0;
					}
					if (f != 0) {
						id = step(headMarker(), -1L);
						diff += 1L;
					}
					if (id == tailMarker())
					{
						markEnd(fillTo);
						return false;
					}
				}
			}
			// From a positive base id the remaining zero or negative diff is stepped in one call,
			// and reaching tailMarker marks the end.
			if (ValueConverter.bytesToLong(id) > 0L) {
				id = step(id, diff);
				if (id == tailMarker()) {
					markEnd(fillTo);
					return false;
				}
			}
		}

		return fillFrom(id, fillTo, fillTo.rowCount);
	}

	protected void resetBuffer(ByteRowBuffer buffer) throws SQLException
	{
		PendingChangeResultSet.fillRowValues(this.removedRows, buffer);
	}

	@Override
	protected boolean fillFrom(byte[] id, ByteRowBuffer buffer, int limit) throws SQLException
	{
		// Cases in order: tailMarker ends the buffer, an id at or below nextTempId lies past the
		// added rows, a non-negative id loads base rows and then added ones, and a negative id
		// loads added rows from its index on.
		long longID = ValueConverter.bytesToLong(id);
		if (id == tailMarker()) {
			markEnd(buffer);
			return false;
		}
		if (longID <= this.nextTempId) {
			resetPosition(buffer);
			return false;
		}
		if (longID >= 0L) {
			super.fillFrom(id, buffer, limit);

			// When base rows were loaded, the buffer and removedRows are passed to
			// PendingChangeResultSet.fillRowValues.
			if (buffer.state > 0) {
				resetBuffer(buffer);
			}
			if (limit > buffer.state)
			{
				// Room left after the base rows is filled from the start of addedRows, capped at
				// its size; limit 10, state 7 and 5 added rows append 3 of them.
				int size = limit - buffer.state;
				if (size > this.addedRows.size()) {
					size = this.addedRows.size();
				}

				for (int i = 0; i < size; i++) {
					RowChange e = (RowChange) this.addedRows.get(i);

					RowValue entry = this.addedRows.get(i);
					buffer.fillEntry(buffer.state, entry);
					buffer.state += 1;
				}
			}
		} else {
			int i = this.addedRows.indexOfKey(Equality.keyOf(longID));
			if (i < 0)
			{
				// In mode 1 an unknown temporary id may be mapped in rowCache, and loading
				// restarts from the mapped id.
				if (this.options.mode == 1)
				{
					byte[] prid = (byte[]) (byte[]) this.rowCache.get(id);
					if (prid != null)
					{
						return fillFrom(prid, buffer, limit);
					}
				}
				resetPosition(buffer);
				return false;
			}
			buffer.currentRow = 0;
			buffer.state = 0;
			buffer.clearRows(0, limit);
			// The count is capped at the added rows left from index i; with 4 added rows, i of 2
			// and limit 10, 2 rows are loaded.
			if (limit > this.addedRows.size() - i) {
				limit = this.addedRows.size() - i;
			}
			for (int j = 0; j < limit; j++) {
				RowValue entry = this.addedRows.get(i + j);
				buffer.fillEntry(buffer.state, entry);
				buffer.state += 1;
			}
		}
		return buffer.state > 0;
	}
}
