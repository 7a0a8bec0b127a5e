/*
 * Reads records of a buffered data stream while an optional ResourcePool filter overlays them.
 * While the filter is set and not idle, its records are merged in at three points: the index list
 * built by filterRecords, the row buffers filled by fillRecordBuffers, and the rowid read by
 * readRecord. Each point runs its overlay first and then defers to the base class. Release and
 * destroy detach the stream from the filter and refresh it on its table, so the stream then reads
 * only the underlying data.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.OpenOptions;
import com.valsalia.aggregate.ExprUtil;
import com.valsalia.sql.common.ColumnDef;
import com.valsalia.collect.IntList;

import java.sql.SQLException;

public class FilteredStream
		extends BufferedRecordSet {

	public FilteredStream(ConnectionHandle connectionHandle, String dataName, ColumnDef orderColumn, int keyLength, OpenOptions cfg) {
		super(connectionHandle, dataName, orderColumn, keyLength, cfg);
	}

	/**
	 * The table must be an IndexHost, otherwise the cast throws ClassCastException; the refresh
	 * runs only after the base attach has linked the table.
	 */
	public void attachTo(AbstractTable table) {
		super.attachTo(table);
		( (IndexHost) table).refreshStream(this);
	}

	/**
	 * while set and not idle, its records take the place of the underlying data
	 */
	private ResourcePool pageFilter;

	protected void setFilter(ResourcePool filter) {
		pageFilter = filter;
	}

	/**
	 * With a filter set, the length is the filter's max size even while the filter is idle; only a
	 * null filter falls back to the base count.
	 */
	protected int computeLength(boolean bFast) throws SQLException {
		if (pageFilter == null) {
			return super.computeLength(bFast);
		}
		else {
			return pageFilter.getMaxSize();
		}
	}

	/**
	 * The stream counts as empty only when the base buffers are empty and there is either no
	 * filter or an idle one.
	 */
	protected boolean isBuffersEmpty() {
		return super.isBuffersEmpty() &&
				( (pageFilter == null) || pageFilter.isIdle());
	}

	/**
	 * Example: entries [1, 5, 9], filter max size 6, filter keyIndex holding 5: 9 is dropped as
	 * out of range, 5 is dropped because the filter owns it, leaving [1]; a filter record with
	 * keyValue 7 that matches whereExpr then gives [1, 7].
	 */
	protected CacheEntry filterRecords(CacheEntry logicalData, RecordCursorState cursor, QueryCondition keySegment, int keyLength, String whereExpr) throws SQLException {
		// pageFilter read first
		if (pageFilter != null && !pageFilter.isIdle()) {
			// combine indexes from pageFilter and logicalData
			IntList pendingRowIndexes = new IntList(logicalData.size());
			// -------------------------------
			boolean onlyOriginalIndexes = true;
			// Rewinds the entry cursor so the scan starts at the first index.
			logicalData.reset();
			while (logicalData.hasNext()) {
				int ixLen = logicalData.toInt();
				if (ixLen > pageFilter.getMaxSize()) { // beyond the filter's size
					onlyOriginalIndexes = false;
					continue;
				}
				else {
					Record r = (Record) pageFilter.keyIndex.get(ixLen);
					if (r != null) { // in pageFilter, checked below instead
						onlyOriginalIndexes = false;
						continue;
					}
				}
				pendingRowIndexes.add(ixLen);
			}
			// Filter records whose key already exists in the table are skipped; each other one is
			// loaded into the cursor so whereExpr is evaluated against its values, and a match
			// adds its keyValue.
			for (int i = 0; i < pageFilter.activeMap.size(); i++) {
				Record r = (Record) pageFilter.activeMap.get(i);
				if (getTable().containsKey
					(r.keyBytes, 0, r.keyBytes.length)) {
					continue;
				}
				loadRecord(cursor, r);
				boolean firstSkipFilter = ExprUtil.evaluate
					(keySegment, 32, whereExpr);
				if (firstSkipFilter) {
					onlyOriginalIndexes = false;
					pendingRowIndexes.add(r.keyValue);
				}
			}

			// When nothing was dropped or added, the original entry is passed on unchanged instead
			// of a rebuilt RowIndexSet.
			if (!onlyOriginalIndexes) {
				logicalData = new RowIndexSet(logicalData.name, pendingRowIndexes, logicalData.length);
			}
		}
		return super.filterRecords(logicalData, cursor, keySegment, keyLength, whereExpr);
	}

	/**
	 * For each row whose record number has a filter record, the key bytes are written at offset i
	 * * rowLength and the row size is set, before the base fill runs.
	 */
	protected void fillRecordBuffers(int startRecNo, RecordCursorState cursor) throws SQLException {
		if (pageFilter != null && !pageFilter.isIdle()) {
			// copy key bytes from pageFilter into the cursor's rows
			for (int i = 0; i < cursor.rowCount; i++) {
				int recNo = startRecNo + i;
				Record keyPtr = (Record) pageFilter.keyIndex.get(recNo);
				if (keyPtr != null) {
					System.arraycopy
						(keyPtr.keyBytes, 0, cursor.data, i * cursor.rowLength, keyPtr.keyBytes.length);
					cursor.rowSizes[i] = keyPtr.keyBytes.length;
				}
			}
		}
		super.fillRecordBuffers(startRecNo, cursor);
	}

	/**
	 * A filter record at streamPos writes its key into the front of rowid and replaces
	 * buffersOffset with the key length before the base read.
	 */
	public int readRecord(int streamPos, byte[] rowid, int buffersOffset) throws
			SQLException {
		if (pageFilter != null && !pageFilter.isIdle()) {
			Record keyPtr = (Record) pageFilter.keyIndex.get(streamPos);
			if (keyPtr != null) {
				buffersOffset = keyPtr.keyBytes.length;
				System.arraycopy(keyPtr.keyBytes, 0, rowid, 0, buffersOffset);
			}
		}
		return super.readRecord(streamPos, rowid, buffersOffset);
	}

	/**
	 * The base release runs first; the stream then leaves the filter and is refreshed on its
	 * table, and any SQLException from the refresh is dropped.
	 */
	public void release() {
		super.release();
		if (pageFilter != null) {
			// Releases this stream from the filter before refreshing. Refresh errors are ignored,
			// and destroy does the same.
			pageFilter.releaseItem(this);
			pageFilter = null;
			try {
				getTable().refreshStream(this);
			}
			catch (SQLException sqlex) {
			}
		}
	}

	public void destroy() {
		super.destroy();
		if (pageFilter != null) {
			pageFilter.releaseItem(this);
			pageFilter = null;
			try {
				getTable().refreshStream(this);
			}
			catch (SQLException sqlex) {
			}
		}
	}
}
