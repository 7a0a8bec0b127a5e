package com.valsalia.sql;

import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.StatementOptions;
import com.valsalia.concurrent.Session;
import com.valsalia.expr.Evaluator;
import com.valsalia.expr.Expression;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.sql.common.ResultColumn;
import com.valsalia.util.ByteArrays;
import com.valsalia.util.IntList;
import com.valsalia.util.IntObjectMap;
import com.valsalia.util.ObjectPool;
import com.valsalia.util.ObjectList;
import com.valsalia.util.RecordNumbers;
import com.valsalia.util.SqlErrors;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * An abstract cached table
 */
public abstract class CachedTable extends BaseTable
{
	
	protected Session session = null;
	
	/**
	 * Holds the locks this table has taken, keyed by record number. Key 0 is the table header
	 * lock, and while it is held every record counts as locked.
	 */
	private IntObjectMap recordCache = new IntObjectMap(100); // locked records are cached here
	
	protected byte[] headerBuffer = null;
	
	private ObjectList cursors = new ObjectList(); // filter tables
	
	private ObjectList listeners = new ObjectList();
	
	/**
	 * Zero means not computed yet. computeRecordsPerPage fills it once, on first use.
	 */
	int recordsPerPage = 0; // records per 512-byte page
	
	private ObjectPool pageCache = new ObjectPool();
	
	private ObjectPool headerCache = new ObjectPool();
	
	/**
	 * @return the session
	 */
	public Session getSession()
	{
		return session;
	}
	
	/**
	 * read a subset of records from file
	 * 
	 * @param connection some connection or null for query only
	 * @param start first record no to be fetched
	 * @param holder records to be fetched
	 * @param flags query flags
	 * @param timeout lock wait time
	 * @return true if some record has been read
	 */
	protected boolean fetchRecord(DbConnection connection, int start, RowBuffer holder, int flags,
	                              int timeout) throws SQLException
	{
		// A NullPointerException here is taken to mean the table was closed under us and is
		// reported as SQL error 393216.
		try
		{
			// The holder is reset first, so a failed read leaves count at 0 and not stale rows.
			holder.cursor = 0;
			holder.count = 0;
			holder.prepare(0, flags);
			holder.count = readRecords(connection, start, flags, holder, timeout);
			if (holder.count > 0)
			{
				if (holder instanceof RangeHolder)
				{
					((RangeHolder) holder).recordNumber = start;
				}
				else
				{
					// Request holders keep one record number per slot. A RangeHolder keeps only
					// the first, since its records are consecutive.
					for (int i = 0; i < (holder).count; i++)
					{
						((Request) holder).recordNumbers[i] = start + i;
					}
				}
			}
			else
			{
				// When nothing is read, the position is set to record count + 1 so the holder
				// reads as after last.
				if (holder instanceof RangeHolder)
				{
					((RangeHolder) holder).recordNumber = getRecordCount(false, timeout) + 1;
				}
				else
				{
					((Request) holder).recordNumbers[0] = getRecordCount(false, timeout) + 1;
				}
			}
			return holder.count > 0;
		}
		catch (NullPointerException e)
		{
			throw SqlErrors.create("Maybe you are trying to access a closed table " + getTableName(),
				393216);
		}
	}
	
	/**
	 * get length of a record
	 */
	protected abstract int getRecordLength();
	
	/**
	 * decode a text or binary field
	 */
	protected abstract Object decodeField(byte[] buffer, int start, int byteslen, ColumnMeta fi, int mode,
	                                      String description) throws SQLException;
	
	/**
	 * read a subset of records from file
	 * 
	 * @param connection some connection or null for query only
	 * @param start first record no to be fetched
	 * @param flags query flags
	 * @param holder records to be fetched
	 * @param timeout lock wait time
	 * @return number of records read
	 */
	protected abstract int readRecords(DbConnection connection, int start, int flags, RowBuffer holder,
	                                   int timeout) throws SQLException;
	
	/**
	 * update a record
	 */
	protected abstract boolean updateRecord(TableStatement connection, int no, RowBuffer newdata,
	                                        Object joinTag, Object[] keys, Object[] oldData,
	                                        int[] keycols, boolean nolock,
	                                        StatementOptions options, String description)
		throws SQLException;
	
	/**
	 * delete a record
	 */
	protected abstract boolean deleteRecord(TableStatement connection, int no, boolean nolock,
	                                        StatementOptions options, String description)
		throws SQLException;
	
	/**
	 * check record
	 */
	protected abstract boolean checkRecord(RowBuffer newdata, int flags) throws SQLException;
	
	/**
	 * write bytes
	 */
	protected abstract boolean writeRecord(byte[] data, int offset, int length)
		throws SQLException;
	
	/**
	 * creates a CachedTable object.
	 */
	protected CachedTable(String name, Session session, int type,
	                      int concurrency, int holdability, int fetchSize, int minTransferSize)
		throws SQLException
	{
		super(name, session.getContext(), type, concurrency, holdability, fetchSize, minTransferSize);
		this.session = session;
	}
	
	/**
	 * lock record/header
	 * 
	 * @param connection the connection to be used
	 * @param position locked record no
	 */
	protected abstract LockHandle lockRecord(Object connection, int position, boolean wait, int timeout)
		throws SQLException;
	
	/**
	 * lock record/header
	 * 
	 * @param connection the connection to be used
	 * @param position locked record no
	 * @param wait sleeps until the record is unlocked
	 * @param timeout maximum wait for a locked header in milliseconds
	 */
	protected LockHandle acquireLock(Object connection, int position, boolean wait, int timeout)
		throws SQLException
	{
		try
		{
			// Returns null when this connection already holds the lock, so callers only release
			// handles they got back here.
			LockHandle alock = (LockHandle) recordCache.get(position);
			if (alock == null)
			{
				int waitcnt = 0;
				// Polls every 5 ms while another owner holds the header. Each pass adds 5 to
				// waitcnt and the wait fails once it passes timeout, so timeout 20 gives about 25
				// ms. Interrupts are swallowed.
				while ((alock = (LockHandle) recordCache.get(0)) != null)
				{
					if (alock.getOwner() == connection)
					{ // already locked
						return null;
					}
					else if (waitcnt > timeout)
					{
						throw SqlErrors.create("Table " + getTableName() + " has been locked by another process",
							721152);
					}
					waitcnt += 5;
					try
					{
						Thread.sleep(5); // Table locked
					}
					catch (InterruptedException ee)
					{
					}
				}
			}
			else if (alock.getOwner() == connection)
			{ // alock is already locked
				return null;
			}
			LockHandle newLock = lockRecord(connection, position, wait, timeout);
			recordCache.put(position, newLock);
			return newLock;
		}
		catch (SQLException e)
		{
			// Every SQLException, including the header timeout above, is rethrown with the same
			// code 721152 and a message naming the header or the record.
			throw SqlErrors.create((position == 0 ? "Table header " : "Record of " + position) + " in "
				+ getTableName() + " has been locked by another process", 721152);
		}
	}
	
	/**
	 * release a lock and drop it from the lock cache
	 */
	protected void releaseLock(int pos, LockHandle filelock) throws SQLException
	{
		if (filelock != null)
		{
			Object alock;
			// Remove and restore happen under one monitor, so a different lock cached for the same
			// position is kept. The given handle is released anyway, outside the monitor.
			synchronized (recordCache)
			{
				if ((alock = recordCache.remove(pos)) != filelock
				    && alock != null)
				{ // the cached lock is another one
					recordCache.put(pos, alock); // put it back
				}
			}
			LockHandle.release(filelock);
		}
	}
	
	/**
	 * check whether some header or records are still locked
	 */
	protected boolean isLocked(int position) throws SQLException
	{
		// Ownership is ignored: a lock held by this connection also counts.
		if (recordCache.get(position) != null || recordCache.get(0) != null)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Wait until the record and the header are unlocked
	 * 
	 * return true if they are still locked after the timeout
	 */
	protected boolean waitForLock(DbConnection dbcon, int position, int timeout) throws SQLException
	{
		// A connection never waits on its own record lock. If no record lock is cached, it never
		// waits on its own header lock either.
		LockHandle lockedByCurrent = (LockHandle) recordCache.get(position);
		if (lockedByCurrent != null)
		{
			if (lockedByCurrent.getOwner() == dbcon)
			{
				return false; // already locked by this connection
			}
		}
		else
		{
			lockedByCurrent = (LockHandle) recordCache.get(0);
			if (lockedByCurrent != null && lockedByCurrent.getOwner() == dbcon)
			{
				return false; // header already locked by this connection
			}
		}
		// Polls every 5 ms, taking 5 off timeout each pass. Timeout 12 gives up after about 15 ms.
		// Timeout 0 or less returns true at once while locked.
		while (isLocked(position))
		{
			if (timeout <= 0)
			{
				return true;
			}
			timeout -= 5;
			try
			{
				Thread.sleep(5); // Table locked
			}
			catch (InterruptedException ee)
			{
			}
		}
		return false;
	}
	
	/**
	 * unlock the record given by its encoded number
	 */
	protected boolean tryUnlockBytes(Object sqlConnection, byte[] byteLock)
	{
		int pos = RecordNumbers.decode(byteLock);
		return unlockRecord(sqlConnection, pos);
	}
	
	/**
	 * Returns true when nothing is cached or the lock belongs to another connection. It returns
	 * false only when the release itself fails.
	 */
	protected boolean unlockRecord(Object sqlConnection, int pos)
	{
		LockHandle filelock = null;
		// Check-and-remove must be atomic against releaseLock, so a foreign lock is put back
		// before anyone else can see the gap.
		synchronized (recordCache)
		{ // for concurrency
			filelock = (LockHandle) recordCache.remove(pos);
			if (filelock != null && filelock.getOwner() != sqlConnection)
			{ // owned by another connection
				recordCache.put(pos, filelock); // restore it
				filelock = null; // can't unlock it
			}
		}
		if (filelock != null)
		{
			try
			{
				LockHandle.release(filelock);
			}
			catch (SQLException ee)
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * when some statement is closed, release locks belonging to its connection only
	 */
	protected void onStatementClosed(TableReference statement)
	{
		// This releases every lock of the statement's connection, including those taken by its
		// other statements.
		unlockAll(statement.connection);
		if (statement instanceof IndexedFilterTable)
		{ // is some cursor
			removeCursor((IndexedFilterTable) statement);
		}
	}
	
	/**
	 * when some connection is closed, release locks belonging to it only
	 */
	protected void unlockAll(Object connection)
	{
		// Iterates a snapshot of the keys. releaseLock removes each entry under the monitor, and
		// failures are ignored so one bad lock does not keep the rest held.
		if (recordCache.size() > 0)
		{
			int[] marks = recordCache.keys();
			for (int i = 0; i < marks.length; i++)
			{
				LockHandle lock = (LockHandle) recordCache.get(marks[i]);
				if (lock != null && lock.getOwner() == connection)
				{
					try
					{
						releaseLock(marks[i], lock);
					}
					catch (SQLException ignored)
					{
					}
				}
			}
		}
	}
	
	/**
	 * Is all locks released and can close
	 */
	public boolean canClose()
	{
		// The table may only close once no record or header lock is cached.
		return super.canClose() && recordCache.size() == 0;
	}
	
	/**
	 * release all locks, cursors and listeners
	 */
	public void releaseAllLocks() throws SQLException
	{
		super.releaseAllLocks();
		if (recordCache.size() > 0)
		{
			Object[] locks = null;
			// Snapshot and clear under the monitor, then release outside it so slow releases do
			// not block other lock operations.
			synchronized (recordCache)
			{
				locks = recordCache.values();
				recordCache.clear();
			}
			for (int i = 0; i < locks.length; i++)
			{
				try
				{ // ignore unlock failure
					LockHandle.release((LockHandle) locks[i]);
				}
				catch (SQLException ignored)
				{
				}
			}
		}
		cursors.clear();
		listeners.clear();
	}
	
	/**
	 * for lock management
	 */
	public void collectLocks(Vector v) throws SQLException
	{
		if (!isReleased() && recordCache.size() > 0)
		{
			int[] marks;
			Object[] locks;
			synchronized (recordCache)
			{
				// Keys and values are read under one monitor, so index j pairs a record number
				// with its lock.
				marks = recordCache.keys();
				locks = recordCache.values();
			}
			for (int j = 0; j < marks.length; j++)
			{
				v.addElement(new LockRecordInfo(((LockHandle) locks[j]).getOwner(), this, RecordNumbers
					.encode(marks[j]), marks[j], getLocation()));
			}
		}
	}
	
	/**
	 * get ResultSet from locked records
	 */
	protected ResultSet buildResultSet(Vector lockedRows, String description) throws SQLException
	{
		// Columns are the record number, every table column, STATUS and LOCK, so a 4-column table
		// gives 7.
		ResultColumn[] cols = new ResultColumn[getColumnCount() + 3];
		cols[0] = new ResultColumn(null, 0, "RECORD NUMBER", Types.INTEGER, 1,
			8, 0, 0, description);
		for (int i = 0; i < getColumnCount(); i++)
		{
			cols[i + 1] = ColumnFactory.create(getColumn(i), description);
		}
		cols[getColumnCount() + 1] = new ResultColumn(null, 0, "STATUS", Types.VARCHAR, 1,
			40, 0, 0, description);
		cols[getColumnCount() + 2] = new ResultColumn(null, 0, "LOCK", Types.JAVA_OBJECT, 1,
			40, 0, 0, description);
		
		ObjectList records = new ObjectList(lockedRows.size());
		if (lockedRows.size() > 0)
		{
			// One single-record holder is reused for every locked row.
			RangeHolder rs = new RangeHolder(1, getColumnCount(), getRecordLength());
			for (int i = 0; i < lockedRows.size(); i++)
			{
				LockRecordInfo info = (LockRecordInfo) lockedRows.elementAt(i);
				Object[] r = new Object[cols.length];
				r[0] = Integer.valueOf(info.recordNumber);
				// When the record can't be read (for example the header entry, number 0), its data
				// columns stay null but the row is still listed.
				if (readRecords(null, info.recordNumber, 1, rs, 0) > 0)
				{
					for (int j = 0; j < getColumnCount(); j++)
					{
						r[j + 1] = decodeField(rs.buffer, rs.cursor * rs.recordLength,
							rs.lengths[rs.cursor], cols[j + 1], 0x0020, description);
					}
				}
				r[getColumnCount() + 1] = info.getStatus();
				r[getColumnCount() + 2] = info;
				records.add((Object) r);
			}
		}
		return new MemoryResultSet(cols, records, description);
	}
	
	/**
	 * The base table has no index expressions. Subclasses that support them override this and the
	 * two methods below.
	 */
	protected ScanCondition buildIndexQuery(int id, QueryParams something, String description)
		throws SQLException
	{
		throw SqlErrors
			.create("Inner error on query optimization with index expression", 393216);
	}
	
	protected boolean checkIndexQuery(int id, ScanCondition tree, int mode, String description)
		throws SQLException
	{
		throw SqlErrors
			.create("Inner error on query optimization with index expression", 393216);
	}
	
	/**
	 * records will be filtered with given keys when given keys is not null
	 */
	protected QueryResult queryIndexed(int indexID, QueryParams something, ScanCondition tree,
	                                         String where, StatementOptions options,
	                                         String description) throws SQLException
	{
		throw SqlErrors
			.create("Inner error on query optimization with index expression", 393216);
	}
	
	/**
	 * Query record numbers through an index expression
	 */
	protected QueryResult query(Callback callback, QueryParams something,
	                                  int mode, StatementOptions options, String description)
		throws SQLException
	{
		checkOpen();
		
		// Ids -1 and -2 go to the automatic index. Any other negative id is an error.
		int id = indexManager.indexOf(something.indexName);
		Object tree;
		switch (something.kind)
		{
		// Kinds 1 and 2 use a prepared ScanCondition or build one. Other kinds build and
		// normalize a general condition.
		case 1:
		case 2:
			if (something.value instanceof ScanCondition)
			{ // some basic index
				tree = (ScanCondition) something.value;
			}
			else
			{
				tree = buildIndexQuery(id, something, description);
			}
			break;
		default:
			tree = QueryParams.normalize(something, Expression.parse(something.expression,
				something.value, 32, description), 32, description);
		}
		
		// This key identifies the query in the result cache.
		String where = QueryParams.toKey(something, tree);
		
		QueryResult normalizedKeys = null;
		if (!something.noCache)
		{
			// A cache hit returns before the try, so it is not stored again.
			normalizedKeys = getCachedResult(where, something.noCache);
			if (normalizedKeys != null)
			{
				return normalizedKeys;
			}
		}
		
		// Marks results that came from the automatic index. The finally block writes it onto
		// whatever result is produced.
		boolean extraCopy = false;
		boolean recheckPending = false;
		try
		{
			if (id == -2 || id == -1)
			{
				extraCopy = true;
				normalizedKeys = queryAutoIndex(id, something, tree, where, options);
				return normalizedKeys;
			}
			if (id < 0)
			{
				throw SqlErrors.create("Inner error on query with index expression",
					393216);
			}
			if (tree instanceof ScanCondition)
			{
				ScanCondition indexQuery = (ScanCondition) tree;
				
				if (checkIndexQuery(id, indexQuery, mode, description))
				{
					normalizedKeys = queryIndexed(id, something, indexQuery,
						where, options, description);
				}
				else
				{
					// no match
					normalizedKeys = EmptyRows.create(where);
				}
			}
			else
			{
				byte[][] keys = buildKeys(id, 0, something.expression, tree, mode, description);
				// Null keys mean no record can match. The empty result is still cached by the
				// finally block.
				if (keys == null)
				{
					normalizedKeys = EmptyRows.create(where);
					return normalizedKeys;
				}
				normalizedKeys = queryRecords(id, something, keys, where,
					options, description);
			}
			
			// check the found records against the query again
			if (something.recheck)
			{
				recheckPending = true;
				IntList view = new IntList(1000);
				RowBuffer holder = (RowBuffer) callback;
				normalizedKeys.rewind();
				while (normalizedKeys.hasNext())
				{
					if (fetchRecord(null, normalizedKeys.next(), holder, 1,
						options.lockTimeout))
					{
						if (checkRecord(holder, 0))
						{
							continue;
						}
						if (!Evaluator.isTrue(something, mode, description))
						{
							continue;
						}
						view.add(normalizedKeys.current());
					}
				}
				// The rechecked numbers replace the result but keep its mode.
				normalizedKeys = new EmptyRows(where, view,
					normalizedKeys.order);
				recheckPending = false;
			}
			
			return normalizedKeys;
		}
		finally
		{
			// This runs on every exit from the try, including the early returns, so those results
			// are cached as well; the candidates of a recheck that did not finish are not.
			if (normalizedKeys != null)
			{
				normalizedKeys.autoIndexed = extraCopy;
			}
			if (!something.noCache && !recheckPending)
			{
				putCachedResult(where, normalizedKeys);
			}
		}
	}
	
	/**
	 * filter each record against the given condition
	 * 
	 * @param callback Callback class with given fetchCount size
	 * @param normalizedKeys results record numbers to be filtered
	 * @param condition filter
	 * @param options option: timeout...
	 * @param description msg description for exceptions
	 */
	protected Object filterResults(Callback callback, QueryResult normalizedKeys,
	                               Object condition, int mode, StatementOptions options,
	                               String description) throws SQLException
	{
		RowBuffer holder = (RowBuffer) callback;
		// Same rules as the recheck in query: unreadable or flagged records are dropped.
		IntList view = new IntList(normalizedKeys.size());
		normalizedKeys.rewind();
		while (normalizedKeys.hasNext())
		{
			if (fetchRecord(null, normalizedKeys.next(), holder, 1, options.lockTimeout))
			{
				if (checkRecord(holder, 0))
				{
					continue;
				}
				if (!Evaluator.isTrue(condition, mode, description))
				{
					continue;
				}
				view.add(normalizedKeys.current());
			}
		}
		return view;
	}
	
	/**
	 * Default index query: records matching the given keys
	 * 
	 * @param where some key information
	 */
	protected QueryResult queryRecords(int indexID, QueryParams something, Object[] keys,
	                                         String where, StatementOptions options,
	                                         String description) throws SQLException
	{
		return new EmptyRows(where, keySearcher.search((IndexFile) indexManager.get(indexID),
			something, keys, options, description), 94);
	}
	
	/**
	 * Header only
	 */
	protected void copyHeader(byte[] dataBuffer)
	{
		// dataBuffer must be at least as long as headerBuffer, or arraycopy throws
		// IndexOutOfBoundsException.
		System.arraycopy(headerBuffer, 0, dataBuffer, 0, headerBuffer.length);
	}
	
	/**
	 * insert or append N records
	 * 
	 * @param statement connection
	 * @param indexColId index column ids in JDBC format
	 * @param recordData record data
	 * @param selectRows selected rows to be copied
	 * @param options statement options
	 * @param description msg description for exceptions
	 * @return number of affected rows
	 */
	protected abstract int insertRecords(TableStatement statement, int[] indexColId,
	                                     Object[] recordData, Object[] selectRows,
	                                     StatementOptions options, String description)
		throws SQLException;
	
	/**
	 * commit new data
	 * 
	 * @param rl the lock returned from a former try to make data durable
	 */
	public abstract void commitLock(RecordLock rl) throws SQLException;
	
	/**
	 * close a record lock
	 * 
	 * @param lock the lock of the changed record
	 * @param redo if redo to force commit if timeout occurred
	 */
	public abstract void closeLock(RecordLock lock, boolean redo) throws SQLException;
	
	// -----------------------------------------------------------------
	// general filter management between locking, index and queries
	// -----------------------------------------------------------------
	
	protected void closeStatement(TableReference statement) throws SQLException
	{
		super.closeStatement(statement);
		// Acts only when some cursor other than the closing statement is registered.
		if (cursors.size() != 0
		    && (cursors.size() > 1 || (cursors.size() == 1 && cursors.get(0) != statement)))
		{
			RecordFilter fs = new RecordFilter(this);
			if (cursors.size() > 0)
			{
				addListener(fs);
				synchronized (cursors)
				{
					// Iterates backwards, so the closing statement, re-added at the end, is never
					// visited again. Afterwards the list holds at most that statement, and every
					// other cursor has moved onto the shared filter.
					for (int i = cursors.size() - 1; i >= 0; i--)
					{ // other cursors get the filter, the closed one stays
						IndexedFilterTable cursor = (IndexedFilterTable) cursors.removeAt(i);
						if (cursor == statement)
						{
							cursors.add(cursor); // self
						}
						else
						{
							cursor.setFilter(fs);
							fs.attach(cursor);
						}
					}
				}
			}
		}
	}
	
	protected void addCursor(IndexedFilterTable newCursor)
	{
		synchronized (cursors)
		{
			cursors.add(newCursor);
		}
	}
	
	/**
	 * Registers a cursor again after it attached or left its filter: a cursor still open is
	 * told of changes directly.
	 */
	protected void refreshCursor(IndexedFilterTable cursor)
	{
		removeCursor(cursor);
		if (!cursor.isClosed())
		{
			addCursor(cursor);
		}
	}
	
	/**
	 * whether a record's bytes mark it deleted
	 */
	protected abstract boolean isDeleted(byte[] record, int offset, int length) throws SQLException;
	
	protected void removeCursor(IndexedFilterTable cursor)
	{
		synchronized (cursors)
		{
			cursors.remove(cursor);
		}
	}
	
	private void addListener(RecordFilter tl)
	{
		synchronized (listeners)
		{
			listeners.add(tl);
		}
	}
	
	protected void removeListener(RecordFilter tl)
	{
		synchronized (listeners)
		{
			listeners.remove(tl);
		}
	}
	
	protected void notifyListeners(int id, byte[] oldData, int len)
	{
		if (listeners.size() > 0)
		{
			// One entry is built outside the monitor and shared by all listeners.
			FilterEntry me = new FilterEntry(id, ByteArrays.copyOf(
				oldData, 0, len, len), null);
			synchronized (listeners)
			{
				for (int j = 0; j < listeners.size(); j++)
				{
					((RecordFilter) listeners.get(j)).onRecordChanged(me);
				}
			}
		}
	}
	
	// -----------------------------------------------------------------
	// record caching to avoid buffer re-allocation
	// -----------------------------------------------------------------
	private int computeRecordsPerPage()
	{ // max records per 512 byte
		if (recordsPerPage == 0)
		{
			// Double-checked under the headerCache monitor, so the count is computed once.
			synchronized (headerCache)
			{
				if (recordsPerPage == 0)
				{
					recordsPerPage = 8;
					// Grows from 8 while one more record still fits below 512 bytes.
					while ((recordsPerPage + 1) * getRecordLength() < 512)
					{
						recordsPerPage++;
					}
					// Unless the record length is within 8 bytes of a 512 multiple, adds records
					// until at least 384 bytes of the last page are used, up to 50. Length 100
					// stays at 8 in the first loop, then 800 % 512 = 288 becomes 900 % 512 = 388,
					// giving 9.
					while (getRecordLength() % 512 > 8
					       && (recordsPerPage * getRecordLength()) % 512 < 384
					       && recordsPerPage < 50)
					{
						recordsPerPage++;
					}
				}
			}
		}
		return recordsPerPage;
	}
	
	public RowBuffer obtainRecord(TableReference statement, int fetchCount)
		throws SQLException
	{
		// A fetch count of 0 or less means one page's worth of records.
		if (fetchCount <= 0)
		{
			fetchCount = computeRecordsPerPage();
		}
		// cache key: fetchCount, columns, record length
		StringBuffer sb = new StringBuffer(3);
		// Holders are shared only when fetch size, column count and record length all match.
		sb.append((char) fetchCount).append((char) getColumnCount()).append(
			(char) getRecordLength());
		String id = sb.toString();
		
		RowBuffer holder;
		// QueryCursor statements need per-slot record numbers (Request). Others use consecutive
		// ranges. cacheRecord returns each type to its own pool.
		if (statement instanceof QueryCursor)
		{
			synchronized (headerCache)
			{
				holder = (RowBuffer) headerCache.take(id);
				if (holder == null)
				{
					holder = new Request(fetchCount, getColumnCount(),
						getRecordLength());
				}
			}
		}
		else
		{
			synchronized (pageCache)
			{
				holder = (RowBuffer) pageCache.take(id);
				if (holder == null)
				{
					holder = new RangeHolder(fetchCount, getColumnCount(), getRecordLength());
				}
			}
		}
		return holder;
	}
	
	protected void cacheRecord(Callback holder)
	{
		if (holder != null)
		{
			// Holders are reset before pooling, so a reused one starts empty.
			holder.clear();
			// cache key: fetchCount, columns, record length
			StringBuffer sb = new StringBuffer(3);
			sb.append((char) holder.capacity).append((char) holder.columnCount).append(
				(char) ((RowBuffer) holder).recordLength);
			String id = sb.toString();
			if (holder instanceof Request)
			{
				synchronized (headerCache)
				{
					// Past 50 entries the pool is emptied at once, with no eviction order.
					if (headerCache.size() > 50)
					{
						headerCache.clear();
					}
					headerCache.put(id, holder);
				}
			}
			else
			{
				synchronized (pageCache)
				{
					if (pageCache.size() > 50)
					{
						pageCache.clear(); // clear
					}
					pageCache.put(id, holder);
				}
			}
		}
	}
}
