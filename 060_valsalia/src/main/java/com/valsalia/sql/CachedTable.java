/*
 * Row-level locking, row buffering and index lookup for a file-backed table, with the actual file
 * access left to subclasses through abstract read, scan, lock and key-encoding methods. Locks live
 * in a per-table map keyed by record number, where key 0 marks the table header, and a header
 * entry makes every record count as locked. Row reads go through reusable cursor buffers taken
 * from and returned to two small caches. Index conditions are resolved either into record-number
 * sets or into index scans whose results are cached by condition key. Columns referenced by index
 * expressions are tracked so temporary in-memory indexes can be built and later listed.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.FileConfig;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.encoder.AggregateFunction;
import com.valsalia.encoder.BinaryOperation;
import com.valsalia.encoder.ColumnRef;
import com.valsalia.encoder.Expression;
import com.valsalia.encoder.ExpressionOperators;
import com.valsalia.encoder.ExtendedFunctionCall;
import com.valsalia.encoder.Function;
import com.valsalia.encoder.Operation;
import com.valsalia.encoder.UnaryOperation;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.IntSet;
import com.valsalia.global.LockCache;
import com.valsalia.global.ObjectList;
import com.valsalia.global.RecordCodec;
import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;
import com.valsalia.global.TableCache;
import com.valsalia.global.ValueConverter;
import com.valsalia.index.IndexSet;
import com.valsalia.sql.common.ArrayResultSet;
import com.valsalia.sql.common.Column;
import com.valsalia.sql.common.FieldDescriptor;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.sql.common.TypeNames;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * Subclasses supply record decoding, key bytes, index scans and the physical lock calls; this
 * class decides when those are called and keeps the shared lock, listener and buffer state.
 */
public abstract class CachedTable extends AbstractTable
{
    /**
     * Lock factory passed to the constructor; its base name also becomes the table name, and both
     * getRecordLock and getLockManagerCopy return this same object.
     */
    protected AbstractFile lockFactory = null;
    /**
     * Held locks keyed by record number; key 0 is the table header lock, as the error text in
     * lockRecord shows.
     */
    private LockCache lockTable = new LockCache(100);
    public static final int MODE_NONE = 0;
    public static final int MODE_SHARED = 1;
    public static final int MODE_EXCLUSIVE = 2;
    /**
     * Raw record bytes copied out whole by applyRecordBytesTo.
     */
    protected byte[] rowBuffer = null;
    /**
     * Listeners registered on this table; flushCache moves all but the flushing result onto a
     * ChangeNotifier.
     */
    private ObjectList listeners = new ObjectList();
    /**
     * Active notifiers; notifyRowChanged forwards every row change to each of them.
     */
    private RecordList notifiers = new RecordList();
    /**
     * Records per block buffer; 0 means not yet computed by computeRecordsPerBlock.
     */
    int recordsPerBlock = 0;
    /**
     * Reusable SingleRowBuffer cursors, keyed by the three-character id built in getRecordBuffer.
     */
    private TableCache rowCache = new TableCache();
    /**
     * Reusable BlockBuffer cursors for RecordStore owners; also the monitor that guards
     * recordsPerBlock.
     */
    private TableCache bufferCache = new TableCache();
    /**
     * Temporary index objects whose array positions are the ids registered through
     * dataFile.putIndexId; closeCache drops them.
     */
    protected transient Object[] tempIndexHandles = null;
    /**
     * Expressions recorded per column position, plus one extra slot at getRecordCount() for
     * table-level expressions.
     */
    protected transient RecordList[] indexedValues = null;
    protected TempIndexState tempIndexState;

    public AbstractFile getRecordLock()
    {
	return lockFactory;
    }

    /**
     * Fills the cursor with up to rows records starting at recordNumber and tags each loaded row
     * with its record number. A single-row cursor keeps one number, while a block cursor gets
     * consecutive numbers, for example 41, 42 and 43 when three rows load from 41. When nothing is
     * read, the cursor's row number becomes one past the value seekRecord returns, which marks a
     * position after the last record. Returns whether any row was read.
     */
    protected boolean loadRecord(ConnectionState connState, int recordNumber, Cursor rowBuffer, int rows, int timeout) throws SQLException
    {
		try
		{
		    // Clears offset and count first so a failed read leaves no rows from an earlier call
		    // visible.
		    rowBuffer.offset = 0;
		    rowBuffer.count = 0;
		    rowBuffer.setRange(0, rows);
		    rowBuffer.count = readRecords(connState, recordNumber, rows, rowBuffer, timeout);
		    if (rowBuffer.count > 0) 
		    {
			if (rowBuffer instanceof SingleRowBuffer)
			    ((SingleRowBuffer)rowBuffer).rowNumber = recordNumber;
			else
			    for (int i = 0; i < rowBuffer.count; i ++)
				((BlockBuffer)rowBuffer).rowNumbers[i] = recordNumber + i;
		    } 
		    else if (rowBuffer instanceof SingleRowBuffer)
			((SingleRowBuffer)rowBuffer).rowNumber = seekRecord(false, timeout) + 1;
		    else
			((BlockBuffer)rowBuffer).rowNumbers[0] = seekRecord(false, timeout) + 1;
		    return rowBuffer.count > 0;
		}
		catch (NullPointerException np)
		{	
			// A null pointer anywhere in the read is reported as an SQL error suggesting a closed
			// table.
			throw SQLState.SQLException("Maybe you are trying to access a closed table.", 393216);
		} 
	}
	protected abstract int getRecordLength();
	protected abstract Object decodeValue(byte[] data, int offset, FieldDescriptor column, int maxBinarySize, String encoding) throws SQLException;
	protected abstract int readRecords(ConnectionState connState, int recordNumber, int rows, Cursor buffer, int timeout) throws SQLException;
	protected abstract boolean scanRecords(ResultHandler handler, int limit, Cursor buffer, int[] columns, Object[] minKey, Object[] maxKey, int[] operators, boolean desc, FileConfig config, String encoding) throws SQLException;
	protected abstract boolean openScan(ResultHandler handler, int limit, boolean desc, FileConfig config, String encoding) throws SQLException;
	protected abstract boolean isRecordDeleted(Cursor buffer, int offset) throws SQLException;
	protected abstract boolean applyRecordBytes(byte[] data, int recordNumber) throws SQLException;

    public AbstractFile getLockManagerCopy()
    {
    	return this.lockFactory;
    }

    protected CachedTable(String id, AbstractFile factory, int type, int columnCount, int headerLength, int columnDefinitionLength, int capacity) throws SQLException
    {	
		// The table name comes from the lock factory's base name, so the factory must not be null.
		super(id, factory.getBaseName(), type, columnCount, headerLength, columnDefinitionLength, capacity);
		this.lockFactory = factory;
	}

	protected abstract LockHandle acquireLock(Object owner, int recordNumber, boolean shared, int timeout) throws SQLException;
	/**
	 * Returns a new lock, or null when the client already owns the record lock or the table header
	 * lock; a null result means nothing to release, and unlockRecord ignores it. Ownership matches
	 * either the client itself or a BaseConnection whose connectionState is the client.
	 */
	protected LockHandle lockRecord(Object client, int recordNumber, boolean exclusive, int timeout) throws SQLException 
	{
	    try
	    {
		LockHandle lockObj = (LockHandle)lockTable.get(recordNumber);
		if (lockObj == null)
		{
		    // With no lock on the record, the caller waits while another owner holds the header
		    // lock, sleeping 5 ms per round and failing once the counted idle time exceeds
		    // timeout.
		    int idleTime = 0;
		    while ((lockObj = (LockHandle)lockTable.get(0)) != null)
		    {
			if (lockObj.getOwner() == client || lockObj.getOwner() instanceof BaseConnection && ((BaseConnection)lockObj.getOwner()).connectionState == client)
			    return null;
			if (idleTime > timeout)
			    throw SQLState.SQLException("Table "+getTableName()+" has been locked by another process", 721152);
			idleTime += 5;
			try	{ Thread.sleep(5); } 
			catch (InterruptedException ex)	{ /*ignore interrupted exception*/ };
		    }
		}
		else if (lockObj.getOwner() == client || lockObj.getOwner() instanceof BaseConnection && ((BaseConnection)lockObj.getOwner()).connectionState == client)
		    return null;
		// Reached when no record lock exists and the header is free, or when the record lock
		// belongs to someone else; acquireLock then gets the timeout.
		lockObj = acquireLock(client, recordNumber, exclusive, timeout);
		lockTable.put(recordNumber, lockObj);
		return lockObj;
	    }
	    catch (SQLException ex)
	    {
			// Every SQLException, including the header wait timeout, is rethrown with a message
			// naming the record, or "Table header" when recordNumber is 0.
			throw SQLState.SQLException((recordNumber == 0 ? "Table header " : "Record of "+recordNumber)+" in "+getTableName()+" has been locked by another process", 721152);
	    }
	}
	/**
	 * A null lockObj, as lockRecord returns for an already owned lock, leaves the map untouched.
	 */
	protected void unlockRecord(int recordNumber, LockHandle lockObj) throws SQLException
	{
	    if (lockObj != null)
	    {
		lockTable.take(recordNumber);
		LockHandle.unlock(lockObj);
	    }
	}
	/**
	 * True when the record or the header is locked, whoever the owner is.
	 */
	protected boolean isLocked(int recordNumber) throws SQLException
	{
	    return lockTable.get(recordNumber) != null || lockTable.get(0) != null;
	}
	/**
	 * Returns true only when the record is still locked after the timeout runs out; false when the
	 * caller owns the record or header lock, or when the lock clears. The timeout drops by 5 per 5
	 * ms sleep, so a timeout of 12 passes through 7, 2 and -3 and returns true after three sleeps
	 * if the lock never clears.
	 */
	protected boolean waitForLock(ConnectionState connState, int recordNumber, int lockTimeout) throws SQLException
	{
	    LockHandle lockObj = (LockHandle)lockTable.get(recordNumber);
	    if (lockObj != null)
	    {
		if (lockObj.getOwner() == connState || lockObj.getOwner() instanceof BaseConnection && ((BaseConnection)lockObj.getOwner()).connectionState == connState)
		{
		    return false;
		}
	    }
	    else
	    {
		lockObj = (LockHandle)lockTable.get(0);
		if (lockObj != null && (lockObj.getOwner() == connState || lockObj.getOwner() instanceof BaseConnection && ((BaseConnection)lockObj.getOwner()).connectionState == connState))
			return false;
	    }
	    while (isLocked(recordNumber))
	    {
		if (lockTimeout <= 0)
			return true;
		lockTimeout -= 5;
		try {Thread.sleep(5); } catch (InterruptedException ie) {}
	    }
	    return false;
	}

	/**
	 * Decodes the record number from the bytes with RecordCodec and releases that lock for the
	 * client.
	 */
	protected boolean matchesBytes(Object client, byte[] data)
	{
	    return releaseLock(client, RecordCodec.toRecordNumber(data));
	}
	
	/**
	 * Removes and checks the lock under the map's monitor, so no other thread sees the entry
	 * missing while ownership is tested; an entry owned by someone else is put straight back. The
	 * unlock runs outside the monitor. Returns false only when unlocking throws, and true when
	 * nothing was held or the entry was left for its owner.
	 */
	protected boolean releaseLock(Object client, int recordNumber) 
	{
	    LockHandle lockObj = null;
	    synchronized (lockTable)
	    {
		lockObj = (LockHandle)lockTable.take(recordNumber);
		if (lockObj != null)
		{
		    if (lockObj.getOwner() != client && (!(lockObj.getOwner() instanceof BaseConnection) || ((BaseConnection)lockObj.getOwner()).connectionState != client))
		    {
			lockTable.put(recordNumber, lockObj); 
			lockObj = null;
		    }
		}
	    }
	    if (lockObj != null)
	    {
		try { LockHandle.unlock(lockObj); } 
		catch (SQLException ex)
		{ 
		    return false;
		}
	    }
	    return true;
	}

	/**
	 * Called when a transaction ends: drops every lock the owner holds and, for a listener, stops
	 * it receiving change notifications.
	 */
	protected void notifyTransaction(ClosableObject cObj)
	{
   		release(cObj.owner);
   		if (cObj instanceof CacheListener)
   			removeListener((CacheListener)cObj);
	}
	/**
	 * Walks a snapshot of the keys and unlocks each entry whose owner is the client by identity;
	 * unlike lockRecord, no BaseConnection match is made. Unlock errors are dropped so the
	 * remaining locks still get released.
	 */
	protected void release(Object client) 
	{
	    if (lockTable.size() > 0)
	    {
		int[] keys = lockTable.keys();
		for (int i = 0; i < keys.length; i ++)
		{
		    LockHandle lockObj = (LockHandle)lockTable.get(keys[i]);
		    if (lockObj != null && lockObj.getOwner() == client)
		    {
			try  { unlockRecord(keys[i], lockObj); }
			catch (SQLException ex)
			{
			}
		    }
		}
	    }
	}

	public boolean isIdle()
	{
	    // The table is only idle when the base class agrees and no locks are held.
	    return super.isIdle() && lockTable.size() == 0;
	}
	
	public void closeCache() throws SQLException
	{		
	    try
	    {
		super.closeCache();
		if (lockTable.size() > 0)
		{
			Object[] lockObjs;
			int lockPos;
		    // Values are copied and the map cleared under the monitor, then unlocked outside it,
		    // so new lookups see no locks while the slow unlocks run.
		    synchronized (lockTable)
		    {
				lockObjs = lockTable.values();
				lockTable.clear();
				lockPos =0;
		    }
		    while (lockPos < lockObjs.length)
		    try 
		    {
				// Each unlock failure is ignored so one bad lock does not stop the rest.
				LockHandle.unlock((LockHandle)lockObjs[lockPos ++]);
		    }
		    catch (SQLException ex)
		    {	
		    }
		}
		listeners.clear();
		notifiers.clear();
	    }
	    finally
	    {
			// Temporary index state is dropped in finally, so it goes even if the base close or an
			// earlier step throws.
			this.tempIndexHandles = null;
			this.indexedValues = null;
	    }
	}

	/**
	 * Adds one RowRef per held lock to v, pairing each lock's owner with its record number and the
	 * encoded key bytes; nothing is added for a closed table.
	 */
	public void fillRows(Vector v) throws SQLException 
	{
	    if (!isClosed() && lockTable.size() > 0)
	    {
			int[] keys;
			Object[] lockObjs;
			int lockPos;
		    synchronized (lockTable)
		    {
				keys = lockTable.keys();
				lockObjs = lockTable.values();
				lockPos = 0;
		    }
		    // lockPos is advanced inside the expression, so lockPos - 1 picks the key matching the
		    // lock just read.
		    while (lockPos < keys.length)
				v.addElement(new RowRef(((LockHandle)lockObjs[lockPos ++]).getOwner(), this, RecordCodec.fromRecordNumber(keys[lockPos - 1]), keys[lockPos - 1], getLockDescription()));
		}
	}
	
	/**
	 * Builds a result set from the RowRef list with columns RECORD NUMBER, every table column,
	 * STATUS and LOCK; with 3 table columns that is 6 columns, STATUS at index 4 and LOCK at index
	 * 5.
	 */
	protected ResultSet buildResultSet(Vector v, String encoding) throws SQLException
	{
	    Column[] columns = new Column[getRecordCount() + 3];
	    columns[0] = new Column(null, 0, "RECORD NUMBER", Types.INTEGER, 1, 8, 0, 0, encoding);
	    for (int i = 0; i < getRecordCount(); i ++)
	    	columns[1 + i] = ColumnMapper.fromFieldDescriptor(getColumn(i), encoding);
	    columns[getRecordCount() + 1] = new Column(null, 0, "STATUS", Types.VARCHAR, 1, 40, 0, 0, encoding);
	    columns[getRecordCount() + 2] = new Column(null, 0, "LOCK", Types.JAVA_OBJECT, 1, 40, 0, 0, encoding);
	    Object row[];
	    RecordList list = new RecordList(v.size());
	    if (v.size() > 0)
	    {
			// One single-row cursor is reused for every reference.
			SingleRowBuffer rowBuffer = new SingleRowBuffer(1, getRecordCount(), getRecordLength());
			RowRef ref;
			for (int i = 0; i < v.size(); i ++)
			{
	 	  	    ref = (RowRef)v.elementAt(i);
			    row = new Object[columns.length];
			    row[0] = ValueConverter.convert(ref.recordKey);
			    // Reads with no connection state and timeout 0; if the record cannot be read, its
			    // data cells stay null while number, status and reference are still filled.
			    if (readRecords(null, ref.recordKey, 1, rowBuffer, 0) > 0)
			    {
					for (int y = 0; y < getRecordCount(); y ++)
					    row[1 + y] = CachedTable.this.decodeValue(rowBuffer.buffer, rowBuffer.offset * rowBuffer.recordLength, columns[1 + y], 0, encoding);
			    }
			    row[getRecordCount()+1] = ref.getStatus();
			    row[getRecordCount()+2] = ref; //tag object associated to the column
			    list.add((Object)row);
			}					    
	    }
	    return new ArrayResultSet(columns, list, encoding);
	}

	/**
	 * Turns one index condition into a list of matching record numbers, cached under a key built
	 * from the condition and its evaluated operand. A cache hit returns at once unless bypassCache
	 * is set. Index types -1 and -2 build record-number sets directly from the operand, while
	 * other non-negative types encode key bytes and call openIndexScan. Results from the first
	 * path are marked temporary. Whatever is produced is cached in the finally block unless the
	 * cache is bypassed.
	 */
	protected CacheEntry openRecord(RowKeyInfo buffer, IndexCondition column, int maxBinarySize, int timeout, String encoding, boolean sorted) throws SQLException
	{
	    CacheEntry indexList = null;
	    boolean isTemporary = false;
	    ensureOpen();
	    // The operand is evaluated once here; the same value builds the cache key and drives the
	    // lookup.
	    Object v = BinaryOperation.evaluate(column.opType, column.operand, 0, encoding);
	    StringBuffer indexName = IndexCondition.formatKey(column, v);
	    String id = indexName.toString();
	    if (!column.bypassCache)
	    {
		indexList = getCache(id, column.bypassCache);
		if (indexList != null)
		{
			return indexList;
		}
	    }
	    try 
	    {
		int indexType = dataFile.indexTypeOf(column.indexKey);
		switch (indexType)
		{
		case -2:
		case -1:
		    isTemporary = true;
		    // A single number with op 25 selects that one record, but only within 1 to the
		    // seekRecord value, for example 7 in a 100-row table; out of range gives an empty
		    // index.
		    if (column.opType == 25 && v instanceof Number)
		    {
				int position = ((Number)v).intValue();
				if (position >= 1 && position <= seekRecord(false, timeout)) 
				{
					IntSet recordSet = new IntSet(1);
				    recordSet.add(position);
				    indexList = new ExpressionIndex(id, recordSet, column.sortOrder);
				}
				else
				    indexList = ExpressionIndex.emptyIndex(id);
				return indexList;
		    }
		    else
		    {
		    	IndexSet indexSet = null;
				if (v instanceof Number)
				    indexSet = ResultFactory.buildSet(1, seekRecord(false, timeout), column.opType, ((Number)v).intValue());
				else if (v instanceof Object[])
				{
				    Object[] values = (Object[])v;
				    // Each number in the list becomes a candidate record id; op 35 keeps only ids
				    // within 1 to the seekRecord value, other ops keep them all.
				    IntSet recordIds = new IntSet(values.length); //current record ids matched by the sub-criteria
				    for (int i = 0; i < values.length; i ++)
				    {
						if (values[i] instanceof Number)
						{
						    int position = ((Number)values[i]).intValue();
						    if (column.opType == 35)
						    {
								if (position > 0 && position <= seekRecord(false, timeout))
								    recordIds.add(position);
						    }
						    else
								recordIds.add(position);
						}
				    }
				    // Op 35 needs at least one surviving id; op 36 needs exactly two ids with the
				    // first not above the second, for example 5 and 9 giving a range. Anything
				    // else leaves indexSet null and yields an empty index.
				    if (column.opType == 35 && recordIds.size() > 0 || column.opType == 36 && recordIds.size() == 2 && recordIds.get(0) <= recordIds.get(1))
				    {
						if (column.opType == 35)
						    indexSet = ResultFactory.buildSet(1, seekRecord(false, timeout), column.opType, recordIds.toArray());
						else
						    indexSet = ResultFactory.buildRange(1, seekRecord(false, timeout), column.opType, recordIds.get(0), recordIds.get(1));
				    }
				}	
				else if (column.opType == 83 || column.opType == 91)
				{
				    // Ops 83 and 91 match every record from 1 to the seekRecord value.
				    indexSet = new IndexSet(5);
				    indexSet.setRange(1, seekRecord(false, timeout));
				}
			    if (indexSet == null)
			    {
					indexList = ExpressionIndex.emptyIndex(id);
					return indexList;
			    }
			    else
					indexList = ResultFactory.indexOf(id, indexSet);
				return indexList;
		    }
		default:
		    // Index types below -2 cannot be handled here and raise an error.
		    if (indexType < 0)
		    	throw SQLState.SQLException("Inner error on query with index expression", 393216);
		    byte[][] keys;
		    if (column.opType == 36 || column.opType == 35)
		    {
				Object values[] = (Object[])v;
				if (column.opType == 36) //empty result
				{
				    // Both bounds go through operator 30, and only a true result lets the scan go
				    // ahead; otherwise an empty index is returned.
				    Object result = ExpressionOperators.operate(30, values[0], values[1], maxBinarySize, encoding);
				    if (result instanceof Boolean && ((Boolean)result).booleanValue())
				    {
				    }
				    else
				    {
						indexList = ExpressionIndex.emptyIndex(id);
						return indexList;
				    }
				}		    
				else if (values.length == 0)
				{
				    indexList = ExpressionIndex.emptyIndex(id);
				    return indexList;								
				}
				// Each value contributes a pair of keys from getKeyBytes, stored at positions 2i
				// and 2i+1.
				keys = new byte[values.length * 2][];
				for (int i = 0; i < values.length; i ++)
				{
				    byte[][] bytes = getKeyBytes(indexType, values[i], encoding);
				    keys[i * 2 + 0] = bytes[0];
				    keys[i * 2 + 1] = bytes[1];
				}
				// With more than one value, the two halves of each pair are reordered together by
				// ArrayUtil.sortByKeys and written back as pairs, so pairs stay intact.
				if (column.opType == 35 && values.length > 1) //sort before scanning index
				{
				    Object[] value = new Object[values.length];
				    Object[] pivot = new Object[values.length];
				    for (int i = 0; i < values.length; i ++)
				    {
						value[i] = keys[i * 2 + 1];
						pivot[i] = keys[i * 2 + 0];
				    }
				    ArrayUtil.sortByKeys(value, pivot, 0, values.length, encoding);					    
				    keys = new byte[values.length * 2][];
				    for (int i = 0; i < values.length; i ++)
				    {
						keys[i * 2 + 0] = (byte[])pivot[i];
						keys[i * 2 + 1] = (byte[])value[i];
				    }
				}
			    }			    
			    else if (column.opType == 33)
			    {
					// Op 33 compares a byte prefix: if the operand is shorter than the encoded
					// key, both keys are cut to its length, so a 3-byte operand against an 8-byte
					// key keeps the first 3 bytes of each; an operand as long or longer than a
					// mismatched key gives an empty index.
					byte[] blobKey = (byte[])v;
					keys = getKeyBytes(indexType, blobKey, encoding);
					if (blobKey.length != keys[0].length)
					{
					    if (blobKey.length >= keys[0].length)
					    {
							indexList = ExpressionIndex.emptyIndex(id);
							return indexList;
					    }
					    keys[0] = ArrayUtil.copyOfRange(keys[0], 0, blobKey.length);
					    keys[1] = ArrayUtil.copyOfRange(keys[1], 0, blobKey.length);
					}
			    }
			    else if (column.opType == 83 || column.opType == 91)
			    {
					// Ops 83 and 91 scan with two null keys.
					keys = new byte[2][];
			    }
			    else
					keys = getKeyBytes(indexType, v, encoding);
			    if (sorted) //sorting only pays off for tables up to 2M rows
			    {
					switch (column.opType)
					{
					case 25:
					    // Op 25 on a text or binary source is never sorted; for the listed ops
					    // sorting is kept only up to 2,000,000 records, so a 2,500,000-record
					    // table scans unsorted.
					    if (ExpressionOperators.isTextOrBinaryType(TypeNames.typeCodeOf(column.sourceValue)))
					    {
					    	sorted = false;
					    	break;
					    }
					    sorted = seekRecord(false, timeout) <= 2000000;
					    break;
					case 27:
					case 28:
					case 29:
					case 30:
					case 32:
					case 33:
					case 35:
					case 36:
					    sorted = seekRecord(false, timeout) <= 2000000;
					    break;
					default:
						sorted = false;
					    break;
					}
			    }				    
				indexList = openIndexScan(indexType, column, keys, id, timeout, sorted);
				// When the index alone cannot decide the condition, each listed record is reloaded
				// into the caller's cursor and the full condition is re-evaluated; deleted or
				// failing records are dropped and the sorted flag is kept.
				if (column.needsFilter)
				{
				    //copy the entries that fulfil all criteria
				    IntSet list = new IntSet(1000);
				    Cursor rowBuffer = (Cursor)buffer;
				    indexList.rewind();
				    while (indexList.hasNext())
				    {
						if (loadRecord(null, indexList.next(), rowBuffer, 1, timeout))
						{
					    	if (!isRecordDeleted(rowBuffer, 0) && ExpressionOperators.toBooleanValue(column, maxBinarySize, encoding))
							    list.add(indexList.next());
			    		}
					}
				    indexList = new ExpressionIndex(id, list, indexList.sorted);
				}
				return indexList;
			}
		} 
		finally
		{
		    if (indexList != null)
			indexList.temporary = isTemporary;
		    if (!column.bypassCache)
				putCache(id, indexList);
		}
	}
	/**
	 * Re-checks each record of an index list against a condition by loading it into the caller's
	 * cursor and evaluating; deleted records are skipped and the matching record numbers come back
	 * as an IntSet.
	 */
	protected Object readValue(RowKeyInfo buffer, CacheEntry indexList, BinaryOperation condition, int maxBinarySize, int timeout, String encoding) throws SQLException
	{
	    Cursor rowBuffer = (Cursor)buffer;
	    IntSet list = new IntSet(indexList.size());
	    indexList.rewind();
	    while (indexList.hasNext())
	    {
		if (loadRecord(null, indexList.next(), rowBuffer, 1, timeout))
		    if (!isRecordDeleted(rowBuffer, 0) && ExpressionOperators.toBooleanValue(condition, maxBinarySize, encoding))
				list.add(indexList.next());
			}
		return list;
	}

	protected abstract byte[][] getKeyBytes(int indexType, Object v, String encoding) throws SQLException;

	protected abstract CacheEntry openIndexScan(int indexType, IndexCondition column, byte[][] values, String id, int timeout, boolean sorted) throws SQLException;

	/**
	 * Copies the whole rowBuffer into data, which must be at least as long as rowBuffer.
	 */
	protected void applyRecordBytesTo(byte[] data)
	{
		System.arraycopy(rowBuffer, 0, data, 0, rowBuffer.length);
	}
	
	protected abstract int readRowsInto(ResultHandler handler, int[] columns, Object[] aggregate, Object[] condition, FileConfig config, String encoding) throws SQLException;

	public abstract boolean matchesRow(RowChange rowRef) throws SQLException;
	public abstract void updateRow(RowChange rowRef) throws SQLException;
	public abstract void writeRow(RowChange rowRef, boolean checkTriggers) throws SQLException;

	/**
	 * After the base flush, moves every listener except the flushing result onto a new
	 * ChangeNotifier, which is registered so later row changes reach those listeners. When the
	 * only listener is the result itself, or there are none, no notifier is made.
	 */
	protected void flushCache(ClosableObject result) throws SQLException
	{
		super.flushCache(result);
		//create a notifier when there are more than one listeners or listener is not result set
		if (listeners.size() == 0 || listeners.size() == 1 && listeners.get(0) == result)
			; //skip creating notifier for only one listener is the result set.
		else
		{
		    ChangeNotifier notifier = new ChangeNotifier(this);
		    if (listeners.size() > 0)
		    {
				registerNotifier(notifier);
				synchronized (listeners)
				{
				    // Iterates from the end because take removes the element; the result is
				    // re-added at the tail, so it is the one listener left registered.
				    for (int i = listeners.size() - 1; i >= 0; i --)
				    {
						CacheListener ref = (CacheListener)listeners.take(i);
						if (ref == result) //put result back
						    listeners.add(ref);
						else
						{
						    ref.attachTo(notifier);
						    notifier.track(ref);
						}					
				    }
				}
		    }
		}
	}
	
	protected void addListener(CacheListener cListener)
	{
	    synchronized (listeners)	
	    {
	    	listeners.add(cListener);
	    }
	}
	protected void removeListener(CacheListener cListener)
	{
	    synchronized (listeners)
	    {
	    	listeners.remove(cListener);
	    }
	}

	private void registerNotifier(ChangeNotifier notifier)
	{
	    synchronized (notifiers)
	    {
	    	notifiers.add(notifier);
	    }
	}
	
	protected void removeNotifier(ChangeNotifier notifier)
	{
	    synchronized (notifiers)
	    {
	    	notifiers.remove(notifier);
	    }
	}

	/**
	 * Tells notifier that a single row is changed in the file.
	 * 
	 * @param recordNumber		record number
	 * @param origRowBytes		original row bytes
	 */
	protected void notifyRowChanged(int recordNumber, byte[] origRowBytes)
	{
	    if (notifiers.size() > 0) //some result refers to this table
	    {	    	
			// The original row bytes are copied once into a single key shared by every notifier.
			CompositeKey key = new CompositeKey(recordNumber, ArrayUtil.copyBytes(origRowBytes), null);
			synchronized (notifiers)
			{
			    for (int i = 0; i < notifiers.size(); i ++)
					((ChangeNotifier)notifiers.get(i)).notifyChange(key);
			}
	    }
	}

	/**
	 * Computes, once, how many records share a block buffer, starting at 8 and adding records
	 * while one more would still fit under 512 bytes. It then keeps adding, up to 50, while the
	 * last 512-byte block is less than three quarters full. A 40-byte record gives 12, since 13
	 * would need 520 bytes and 480 already passes 384. A 300-byte record stays at 8 (2400 leaves
	 * 352), goes to 9 (2700 leaves 140) and stops at 10 (3000 leaves 440).
	 */
	private int computeRecordsPerBlock()
	{
	    if (recordsPerBlock == 0)
	    {
			synchronized (bufferCache)
			{
				if (recordsPerBlock == 0)
				{
				    int perBlock = 8;
				    while (((perBlock + 1) * getRecordLength()) < 512)
				    	perBlock ++;
				    //fill the last 512-byte block to at least three quarters
				    while (getRecordLength() % 512 > 8 && (perBlock * getRecordLength()) % 512 < 384 && perBlock < 50)
							perBlock ++;
				    // set once, so a reader outside the lock never sees a partial value
				    recordsPerBlock = perBlock;
				}
			}
		}
		return recordsPerBlock;
	}

	/**
	 * Hands out a cursor for reading rows: RecordStore owners get a BlockBuffer from bufferCache,
	 * others a SingleRowBuffer from rowCache, created when none is cached. A cached buffer has its
	 * count cleared and its stale flag reset before reuse. The cache key packs records per block,
	 * column count and record length into three characters, so buffers are only shared between
	 * identical layouts. A non-positive recordsPerBlock uses the computed value.
	 */
	public Cursor getRecordBuffer(ClosableObject cObj, int recordsPerBlock)
	{
	    Cursor rowBuffer;
	    if (recordsPerBlock <= 0)
			recordsPerBlock = computeRecordsPerBlock();
	    StringBuffer sb = new StringBuffer(3);
	    sb.append((char)recordsPerBlock);
	    sb.append((char)getRecordCount());
	    sb.append((char)getRecordLength());
	    String id = sb.toString();
	    if (cObj instanceof RecordStore)
	    {
			synchronized (bufferCache)
			{
			    rowBuffer = (Cursor)bufferCache.get(id);
			    if (rowBuffer == null)
					rowBuffer = new BlockBuffer(recordsPerBlock, getRecordCount(), getRecordLength());
			    else
			    {
					rowBuffer.count = 0;
					rowBuffer.stale = false;
			    }
			}
	    }
	    else
	    {
			synchronized (rowCache)
			{
			    rowBuffer = (Cursor)rowCache.get(id);
			    if (rowBuffer == null)
					rowBuffer = new SingleRowBuffer(recordsPerBlock, getRecordCount(), getRecordLength());
			    else
			    {
					rowBuffer.count = 0;
					rowBuffer.stale = false;
		    	}
			}
	    }
	    return rowBuffer;
	}
	/**
	 * Returns a cursor to the cache matching its type after resetting it, using the same
	 * three-character key as getRecordBuffer. A cache past 50 entries is emptied whole before the
	 * put. A null buffer is ignored.
	 */
	protected void cacheRecordBuffer(RowKeyInfo buffer)
	{
	    if (buffer != null)
	    {
			buffer.reset();
			StringBuffer sb = new StringBuffer(3);
			sb.append((char)buffer.recordsPerBlock);
			sb.append((char)buffer.columnCount);
			sb.append((char)buffer.recordLength);
			String id = sb.toString();
			if (buffer instanceof BlockBuffer)
			{
			    synchronized (bufferCache)
			    {
					if (bufferCache.size() > 50)
					    bufferCache.clear();
					bufferCache.put(id, buffer);
			    }
			}
			else
			{
			    synchronized (rowCache)
			    {
					if (rowCache.size() > 50)
					    rowCache.clear();
					rowCache.put(id, buffer);
			    }
			}
	    }
	}
	
	/**
	 * Records expression v under a column position, or under getRecordCount() for table-level
	 * entries. The array and each list are created lazily, duplicates are skipped and null values
	 * are ignored.
	 */
	private void addIndexedValue(int columnIndex, Object v)
	{
	    if (v != null)
	    {
		if (indexedValues == null)
		    indexedValues = new RecordList[getRecordCount() + 1];
		if (indexedValues[columnIndex] == null)
		    indexedValues[columnIndex] = new RecordList(8);
		if (!indexedValues[columnIndex].contains(v))
		    indexedValues[columnIndex].add(v);
	    }				
	}

	/**
	 * Collects recorded expressions for the table-level slot and then for each listed column,
	 * skipping values already gathered. MarkerKey entries are returned only when isDropIndex is
	 * true, and all other entries only when it is false. With no recorded values the list is
	 * empty.
	 */
	protected RecordList collectIndexedValues(int[] cols, boolean isDropIndex)
	{
	    RecordList vals = new RecordList();
	    if (indexedValues != null)
	    {
		if (indexedValues[getRecordCount()] != null) //table index
		{
		    for (int i = 0; i < indexedValues[getRecordCount()].size(); i ++)
		    {
		    	Object val = indexedValues[getRecordCount()].get(i);
		    	if (val instanceof MarkerKey)
		    	{
		    		if (isDropIndex)
		    			vals.add(val);
		    	}
		    	else if (!isDropIndex) 
		    		vals.add(val);
		    }
		}
		for (int i = 0; i < cols.length; i ++) //get all indexed columns
	    {
		int pos = cols[i];
		if (indexedValues[pos] != null) //column index
		{
		    for (int y = 0; y < indexedValues[pos].size(); y ++)
		    {
		    	Object val = indexedValues[pos].get(y);
				if (!vals.contains(val))
				{
					if (val instanceof MarkerKey)
					{
						if (isDropIndex)
							vals.add(val);
					}
					else if (!isDropIndex)
						vals.add(val);
				}
		    }
		}			
	    }
	    }
	    return vals;
	}

	/**
	 * Registers the index expression's columns, and those of partValue if given; when any part is
	 * an indexable function, expr is also recorded at table level.
	 */
	public void createIndex(RowReference ref, String indexName, Object expr, Object indexValue, Object partValue) throws SQLException
	{
	    ensureOpen();
	    QualifiedName qualifiedId = new QualifiedName(getTableName());
	    boolean scanTable = false;
	    scanTable |= registerIndexColumns(indexValue, ref, this, qualifiedId, indexName, expr, indexValue, partValue);
	    if (partValue != null)
	    	scanTable |= registerIndexColumns(partValue, ref, this, qualifiedId, indexName, expr, indexValue, partValue);
	    if (scanTable) //update table index, which contains value
	    	addIndexedValue(getRecordCount(), expr);
	}

	/**
	 * Walks an expression tree recursively, recording expr against each column reference it
	 * resolves and returning true when it meets an indexable function. Functions that are not
	 * indexable, aggregates, unary, binary and general operations, extended calls and arrays are
	 * all descended into. An unresolved column raises an error naming the index and column, and
	 * any other element type contributes nothing.
	 */
	private static boolean registerIndexColumns(Object element, RecordCursor ref, CachedTable table, QualifiedName qualifiedId, String indexName, Object expr, Object indexValue, Object partValue) throws SQLException
	{
	    boolean isTableIndex = false;
	    if (element instanceof Expression)
	    {
		if (element instanceof ColumnRef)
		{
		    ColumnRef columnRef = (ColumnRef)element;
		    int columnIndex = resolveColumnDefault(columnRef, ref, table, qualifiedId);
		    if (columnIndex < 0)
			throw SQLState.SQLException("Index "+indexName+" should have an invalid index expression "+indexValue+(partValue == null ? "" : " for "+partValue)+", since failed to find column "+columnRef.getName()+" !", 213249);
                    table.addIndexedValue(columnIndex, expr);
		}
		else if (element instanceof Function)
		{
		    Function function = (Function)element;
		    if (Function.isIndexable(function))
		    {
				applyExpressionDefault(function, ref);
				isTableIndex = true;
		    }
		    else
				isTableIndex |= registerIndexColumns(function.getArguments(), ref, table, qualifiedId, indexName, expr, indexValue, partValue);
		}
		else if (element instanceof AggregateFunction)
		{
		    AggregateFunction function = (AggregateFunction)element;
		    isTableIndex |= registerIndexColumns(function.getValue(), ref, table, qualifiedId, indexName, expr, indexValue, partValue);
		}
		else if (element instanceof BinaryOperation)
		{
		    BinaryOperation binary = (BinaryOperation)element;
		    isTableIndex |= registerIndexColumns(binary.leftOperand, ref, table, qualifiedId, indexName, expr, indexValue, partValue) | registerIndexColumns(binary.rightOperand, ref, table, qualifiedId, indexName, expr, indexValue, partValue); 
		}
		else if (element instanceof UnaryOperation)
		{
		    UnaryOperation unary = (UnaryOperation)element;
		    isTableIndex |= registerIndexColumns(unary.operand, ref, table, qualifiedId, indexName, expr, indexValue, partValue);
		}
		else if (element instanceof Operation)
		{
		    Operation op = (Operation)element;
		    isTableIndex |= registerIndexColumns(op.operands, ref, table, qualifiedId, indexName, expr, indexValue, partValue);
		}					
		else if (element instanceof ExtendedFunctionCall)
		{
		    ExtendedFunctionCall efcall = (ExtendedFunctionCall)element;
		    isTableIndex |= registerIndexColumns(efcall.getArgs(), ref, table, qualifiedId, indexName, expr, indexValue, partValue);
		}
	    }
	    else if (element instanceof Object[])
	    {
		Object[] values = (Object[])element;
		for (int i = 0; i < values.length; i ++)
		    isTableIndex |= registerIndexColumns(values[i], ref, table, qualifiedId, indexName, expr, indexValue, partValue);
	    }
	    return isTableIndex;
	}
	
	/**
	 * Builds temporary single-column indexes for a table of type 4096 when delayedCloseMillis
	 * exceeds 60000. Columns qualify by SQL type and length, are sorted by length and position,
	 * and are added in that order while the estimated sizes fit under maxCacheSize. Each new index
	 * is appended to inList and its position registered as the index id.
	 */
	protected void createTempIndexes(RecordList inList, FileConfig config) throws SQLException
	{
		if (this.type != 4096 || config.delayedCloseMillis <= 60000)
			return;
	    IndexSet fields = new IndexSet(this.getRecordCount());
	    for (int i = 0; i < this.getRecordCount(); i ++)
	    {
		FieldDescriptor column = getColumn(i);
		boolean indexable = false;
		switch (column.getSqlType())
    	{
			case Types.BIT:
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.CHAR:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
			case Types.VARCHAR:
			case Types.BOOLEAN:
			case Types.DATE:	
			case Types.TIME:	
			case Types.TIMESTAMP:
			case 1112:
			case 1116:
				// Fixed types qualify below 64 in length; LONGVARCHAR only between 5 and 31.
				if (column.getLength() < 64)
				    indexable = true;
				break;
			case Types.LONGVARCHAR:
				if (column.getLength() > 4 && column.getLength() < 32)
				    indexable = true;
				break;
		    default: 
			break;						
		}
		if (indexable)
		    fields.add(new int[]{column.getLength(), i});
		}
	    if (fields.size() > 0)
	    {
		fields.sortBy(new int[] {0, 1}, new boolean[] {false, false}); 
		int totalSize = 0;
		int totalCapacity = config.maxCacheSize;
		// The row estimate is 100000 for an empty file and double the count below 100000; 30000
		// rows become 60000, so a length-10 column costs 600000 toward the capacity.
		int recordsPerField = this.seekRecord(false, config.lockTimeout);
		if (recordsPerField == 0) //no record in file
		    recordsPerField = 100000; //estimate 100K rows
		else if (recordsPerField < 100000)
		    recordsPerField <<= 1;
		this.tempIndexState = new TempIndexState(this);
		for (int i = 0; i < fields.size(); i ++)
		{
		    int[] field = fields.get(i);
		    // The index name joins the upper-case table name and the column position cast to a
		    // char.
		    String indexName = getTableName().toUpperCase()+"."+(char)field[1];
		    if (dataFile.lookupIndexId(indexName) < 0)
		    {
			int indexSize = field[0] * recordsPerField;
			// A negative product means int overflow; like exceeding the capacity, it stops the
			// loop, so no later column gets an index.
			if (indexSize < 0) //overflowed
			    break;
			totalSize += indexSize;
			if (totalSize > totalCapacity)
			    break;
			ColumnRef ref = new ColumnRef(getColumn(field[1]).getName());
			TempIndex tempIndex = new ColumnTempIndex(this, ref);
			createIndex(this.tempIndexState.reference, "temporary index", tempIndex, tempIndex.estimate(), null);
			this.tempIndexState.tempIndexes.add(tempIndex);
		 	// The id stored for the name is the index's position in inList, taken before it is
		 	// appended.
		 	dataFile.putIndexId(indexName, inList.size()); //update index id mapping relation
			inList.add(tempIndex);
		    }
		}
		// State is dropped again when no index was created.
		if (this.tempIndexState.tempIndexes.size() == 0)
		    this.tempIndexState = null;
	    }	
	}
    
    /**
     * Fixed-size types use their fixed key length; text and binary types report 0 and fall back to
     * the value's own size.
     */
    private static final int getKeyLength(Object v) throws SQLException
    {
    	int keySize = getKeyLengthForType(TypeNames.typeCodeOf(v));
    	if (keySize == 0)
    	    keySize = ExpressionOperators.getValueSize(v, 1);
        return keySize;
    }
    /**
     * Key sizes are 1 for BIT, 4 for small integers, and 8 for BIGINT, type 1112, decimals, floats
     * and date or time types. Text and binary types return 0, and any other type code throws.
     */
    private static final int getKeyLengthForType(int typeId) throws SQLException
    {
    	switch (typeId)
      {
        case Types.BIT:
        	return 1;
        case Types.TINYINT:
        case Types.INTEGER:
        case Types.SMALLINT:
        	return 4;
        case Types.BIGINT:
        case 1112:
            return 8;
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.LONGVARCHAR:
        case Types.CHAR: 
        case Types.VARCHAR: 
        {
        	return 0;
        }
        case Types.NUMERIC:
        case Types.DECIMAL: 
        case Types.FLOAT:
        case Types.REAL: 
        case Types.DOUBLE:   
        case Types.DATE: 
        case Types.TIME: 
        case Types.TIMESTAMP:
  		  	return 8;
        default:
        	throw SQLState.SQLException("Failed to get key length for data type: "+typeId+".", 139264);
      }
    	}

	/**
	 * Creates one temporary index on demand for a table of type 4096, from inValues holding the
	 * expression and a FileConfig. A plain column must pass the same type and length test as
	 * createTempIndexes, and a function needs a precision under 64. The work runs under the
	 * table's monitor and is skipped when the name already has an index id. The handle array is
	 * rebuilt with the new index appended at a position equal to its registered id, so with two
	 * existing handles the new one gets id 2.
	 */
	protected void createTempIndex(String indexName, Object[] inValues) throws SQLException
	{
		if (inValues == null || type != 4096)
			return;
		Object expr = inValues[0];
		FileConfig config = (FileConfig)inValues[1];
		if (expr instanceof ColumnRef && ((ColumnRef)expr).getTarget() instanceof ColumnExpr)
		{
			ColumnExpr column = (ColumnExpr)((ColumnRef)expr).getTarget();
			boolean indexable = false;
			switch (column.getSqlType())
    		{
				case Types.BIT:
				case Types.TINYINT:
				case Types.BIGINT:
				case Types.VARBINARY:
				case Types.BINARY:
				case Types.CHAR:
				case Types.NUMERIC:
				case Types.DECIMAL:
				case Types.INTEGER:
				case Types.SMALLINT:
				case Types.FLOAT:
				case Types.REAL:
				case Types.DOUBLE:
				case Types.VARCHAR:
				case Types.BOOLEAN:
				case Types.DATE:	
				case Types.TIME:	
				case Types.TIMESTAMP:
				case 1112:
				case 1116:
					if (column.getLength() < 64)
				    	indexable = true;
					break;
				case Types.LONGVARCHAR:
					if (column.getLength() > 4 && column.getLength() < 32)
					    indexable = true;
					break;
	    		default: 
					break;						
			}
			if (indexable)
			{
				synchronized (this)
				{
			    	if (this.tempIndexState == null)
						this.tempIndexState = new TempIndexState(this);
					if (dataFile.lookupIndexId(indexName) < 0) 
					{
						String columnName = column.getName();
						ColumnRef ref = new ColumnRef(columnName);
						TempIndex tempIndex;
						// Above 256K of estimated data an ExpressionTempIndex with the computed
						// key length is used, otherwise a ColumnTempIndex; 10000 rows of length 30
						// give 300000 and take the first choice.
						if (seekRecord(true, config.lockTimeout) * column.getLength() > 256 * 1024)
							tempIndex = new ExpressionTempIndex(this, columnName, ref, getKeyLength(expr), config);
						else
							tempIndex = new ColumnTempIndex(this, ref);
						createIndex(this.tempIndexState.reference, "temporary index", tempIndex, tempIndex.estimate(), null);
						this.tempIndexState.tempIndexes.add(tempIndex);
	  	    		    RecordList inList = new RecordList(5);
						if (tempIndexHandles != null)
							inList.addAll(tempIndexHandles, 0);
		 				dataFile.putIndexId(indexName, inList.size()); //update index id mapping relation
						inList.add(tempIndex);
						tempIndexHandles = inList.toArray();
					}
				}
	    	}
		}
		else if (expr instanceof Function)
		{
			Function func = (Function)expr;
			int charLength = 0;
			try { charLength = func.getPrecision(1); }
			catch (SQLException ex) { return; } //fault tolerant: skip optimizing the unknown function.			
			if (charLength < 64) //only accept short values.
			{
			    synchronized (this)
				{	
					if (this.tempIndexState == null)
					    this.tempIndexState = new TempIndexState(this);
				    if (dataFile.lookupIndexId(indexName) < 0) 
					{
					    String columnName = func.toString();
					    // The function's text is parsed back into a select expression over this
					    // table, which the temporary index then evaluates.
					    Object columnExpr = SelectParser.parseSelectValue(0, columnName, tableName);
					    TempIndex tempIndex;
					    // Functions use a 512K threshold on row count times precision to choose
					    // between the two index kinds.
					    if (seekRecord(true, config.lockTimeout) * charLength > 512 * 1024)
							tempIndex = new ExpressionTempIndex(this, columnName, columnExpr, getKeyLength(expr), config);
					    else
							tempIndex = new ColumnTempIndex(this, columnExpr);
						try 
						{
						    createIndex(this.tempIndexState.reference, "temporary index", tempIndex, tempIndex.estimate(), null);
						}
						catch (SQLException ex) //fault tolerant: skip optimizing the invalid expression.
						{
							// A failed index creation disposes the new index and returns before
							// any id or handle is registered.
							tempIndex.dispose();
						    return;
						}
						this.tempIndexState.tempIndexes.add(tempIndex);
	  	    			RecordList inList = new RecordList(5);
						if (tempIndexHandles != null)
							inList.addAll(tempIndexHandles, 0);
						dataFile.putIndexId(indexName, inList.size()); //update index id mapping relation
						inList.add(tempIndex);
						tempIndexHandles = inList.toArray();
					}
				}
			}
		}
	}
}
