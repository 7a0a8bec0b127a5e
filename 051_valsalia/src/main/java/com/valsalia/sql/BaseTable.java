package com.valsalia.sql;

import com.valsalia.concurrent.FileAccess;
import com.valsalia.concurrent.FileRegionLock;
import com.valsalia.d.ExpressionUtil;
import com.valsalia.global.ByteArrayCopier;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.FileList;
import com.valsalia.global.IntHashMap;
import com.valsalia.global.IntSequence;
import com.valsalia.global.LinkedNodeList;
import com.valsalia.global.ObjectUtil;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * Table backed by a DbFile. It keeps per-record locks keyed by record index, plus change listeners
 * and row-update callbacks.
 */
public abstract class  BaseTable extends AbstractTable{
	public com.valsalia.concurrent.DbFile getTableFile(){
		return this.connection;
	}
	/**
	 * Reads up to numRecs records from startRecNo into rows and returns true only if at least one
	 * was read. A NullPointerException is reported as SQLException 393216, which points to a
	 * closed table.
	 */
	protected boolean fetchRecords(SharedConnection conn, int startRecNo,
			RowSet rows, int numRecs, int defaultFlags) throws SQLException {
		try {
			// Status and count are reset before reading, so rows never keep a previous fetch's
			// count.
			rows.status = 0;

			rows.rowCount = 0;
			rows.setRange(0, numRecs);

			rows.rowCount = readRecords(conn, startRecNo, numRecs, rows, defaultFlags);

			if (rows.rowCount > 0) {
				// BlockCursor stores only the first record number. RowArray stores one per row:
				// start 10 with 3 rows gives 10, 11, 12.
				if (rows instanceof BlockCursor)
					((BlockCursor) rows).position = startRecNo;
				else {
					for (int i2 = 0; i2 < rows.rowCount; i2 ++)
						((RowArray) rows).positions[i2] = startRecNo + i2;
				}
			} else {
				// EOF
				if (rows instanceof BlockCursor)
					((BlockCursor) rows).position = getRefCount() + 1;
				else
					((RowArray) rows).positions[0] = getRefCount() + 1;
			}

			return rows.rowCount > 0;

		} catch (NullPointerException e) {
			throw SQLState.SQLException(
				"Maybe you are trying to access a closed table.",
				393216);
		}
	}

	/**
	 * Evaluate the column expression of the specified row
	 * position
	 *
	 * @param	row	Row object
	 * @param	column	Column
	 * @param	idx	Column index
	 * @param encoding The encoding to be used to handle internatianlization
	 * @return  Column value
	 */
	protected abstract Object evaluateColumn(RowSet row, ColumnType column, int idx, String encoding) throws SQLException;

	protected abstract int readRecords(SharedConnection conn, int startRecNo, int numRecs, RowSet rows, int defaultFlags) throws SQLException;

	protected abstract boolean scanRecords(RecordWriter writer, int startRecNo, RowSet rows,
		int[] fields, Object[] starts, Object[] ends, int[] numEntries,
		boolean reverse, int defaultFlags, int blndRelation, String encoding) throws SQLException;

	protected abstract boolean prepareScan(RecordWriter writer,
		int startPoint, boolean reverse, int direct, String encoding) throws SQLException;

	protected abstract boolean checkRecord(RowSet rows, int rowIndex) throws SQLException;

	protected abstract boolean applyRowBytes(byte[] lineBuffer, int lineStart) throws SQLException;

	/** Checks that the table is open before the writer changes it. */
	protected void prepareWrite(RecordWriter writer) throws SQLException {
		checkOpen();
	}

	public com.valsalia.concurrent.DbFile getDbFile(){
		return this.connection;
	}

	/**
	 * Create a new base table
	 *
	 * @param name  Table name
	 * @param db  Table file
	 */
	protected BaseTable(
		String name,
		com.valsalia.concurrent.DbFile db,
		int refCount,
		int numFlds,
		int keyColumn,
		int header) throws SQLException {
		super(name, db.getBaseName(), refCount, numFlds, keyColumn, header);
		connection = db;
	}

	/**
	 * Get the offset of a record. Override this to implement a new driver.
	 *
	 * @param refIdx Record index
	 * @return  Record offset
	 */
	protected abstract long getRecordOffset(int refIdx) throws SQLException;

	/**
	 * Get the length of a record. Override this to implement a new driver.
	 *
	 * @param refIdx Record index
	 * @return Record length
	 */
	protected abstract long getRecordLength(int refIdx) throws SQLException;

	/**
	 * Get the lock manager to handle record locking
	 */
	protected abstract FileAccess getLockManager() throws SQLException;

	/**
	 * Lock a record for the given owner; returns null if the owner already holds it
	 *
	 * @param owner  Ownership
	 * @param recIdx Record index
	 * @param defaultFlags  Lock flag passed to the lock manager
	 * @param timeout  Lock timeout
	 * @return Lock object
	 */
	protected FileRegionLock lockRecord(Object owner, int recIdx, boolean defaultFlags, int timeout)
		throws SQLException {
		// Returns null when this owner already holds the record, so unlockRecord, which ignores
		// null, will not release it twice. Any SQLException from the lock manager is rethrown as
		// "locked by another process"; index 0 is reported as the table header.
		try {
			FileRegionLock lock = (FileRegionLock) recordLocks.get(recIdx);
			if(lock!=null && lock.getOwner()==owner)
				return null;
				// The record has already been locked
			lock = getLockManager().lockRange(owner, getRecordOffset(recIdx),getRecordLength(recIdx), defaultFlags, timeout);
			// Replaces any cached lock for this index held by a different owner.
			recordLocks.put(recIdx, lock);
			return lock;
		} catch (SQLException e) {
			throw SQLState.SQLException((recIdx==0 ? "Table header " : "Record of " + recIdx)    + " in " + getName2()+ " has been locked by another process",270338);
		}
	}

	/**
	 * A null lock is a no-op, matching the null lockRecord returns for a record this owner already
	 * holds.
	 */
	protected void unlockRecord(int recIdx, FileRegionLock lock) throws SQLException {
		if(lock!=null){
			recordLocks.remove(recIdx);
			FileRegionLock.releaseLock(lock);
		}
	}

	/**
	 * Index 0 is the header lock; while it is held, every record counts as locked.
	 */
	protected boolean isRecordLocked(int recIdx) throws SQLException {
		return recordLocks.get(recIdx)!=null || recordLocks.get(0)!=null;
	}

	/**
	 * Polls every 5 ms while the record or header is locked. Returns true if the timeout ran out
	 * first or the wait was interrupted (the interrupt is kept), and false if the record is free or
	 * already held by con. Timeout 20 gives four sleeps before returning true.
	 */
	protected boolean waitForRecord(SharedConnection con, int recIdx, int timeout) throws SQLException {
		FileRegionLock  lock = (FileRegionLock) recordLocks.get(recIdx);
		if(lock==null || lock.getOwner()!=con){
			while (isRecordLocked(recIdx)) {
				if (timeout <= 0) {
					return true;
				}
				timeout -= 5;
				try {
					Thread.sleep(5);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					return true;
				}
			}
			return false;
		} else{
			return false;
		}
	}
	/**
	 * The key is decoded with ByteConverter.toInt, the inverse of the intToBytes used in fillRows, so
	 * a LockedRow key maps back to its record index.
	 */
	protected boolean matchesKey(Object owner, byte key[]){
		return releaseRecordFor(owner, ByteConverter.toInt(key));
	}

	/**
	 * Remove and reinsert happen under one lock, so a lock of another owner stays cached. The
	 * release itself runs outside the synchronized block. Returns false only if the release
	 * throws; releasing nothing still returns true.
	 */
	protected boolean releaseRecordFor(Object owner, int recIdx) {
		FileRegionLock lock;
		// Removing cached lock instances
		synchronized (recordLocks) {
			lock = (FileRegionLock) recordLocks.remove(recIdx);
			if(lock!=null && lock.getOwner()!=owner){
				recordLocks.put(recIdx,lock);
				lock = null;
			}
		}
		try {
			if(lock!=null)FileRegionLock.releaseLock(lock);
		} catch (SQLException ex) {
			return false;
		}
		return true;
	}

	protected void onUpdate(ChangeEvent event){
		this.releaseValue(event.key);
		if(event instanceof ChangeListener)
			unregisterListener((ChangeListener)event);
	}
	/**
	 * Keys are snapshotted first because unlockRecord removes entries during the loop. Failures
	 * are ignored so the remaining locks of this owner are still released.
	 */
	protected void releaseValue(Object owner){
		int recIndx[] = recordLocks.keys();
		for (int i2 = 0; i2 < recIndx.length; i2++) {
			FileRegionLock lock = (FileRegionLock) recordLocks.get(recIndx[i2]);
			if(lock!=null && lock.getOwner()==owner){
				try {
					unlockRecord(recIndx[i2],lock);
				} catch (SQLException ex1) {
				}
			}

		}

	}

	/**
	 * A table with any cached record lock is never free.
	 */
	public boolean isFree() {
		return super.isFree() && recordLocks.getCount() == 0;
	}

	/**
	 * Locks are taken out and the map cleared under one monitor, then released outside it. Errors
	 * are ignored so every lock gets a release attempt.
	 */
	public void flush() throws SQLException {
		super.flush();

		Object[] held;
		synchronized (recordLocks) {
			held = recordLocks.values();
			recordLocks.clear();
		}
		for (int i2 = 0; i2 < held.length; i2++) {
			try {
				FileRegionLock.releaseLock((FileRegionLock) held[i2]);
			} catch (SQLException ex1) {
			}
		}
		listeners.clearAll();
		callbacks.clear();
	}

	// Record lock list
	private IntHashMap recordLocks = new IntHashMap(100);

	protected com.valsalia.concurrent.DbFile connection = null; ;

	protected byte[] rowBuffer = null;

	public static final int MODE_EXCLUSIVE = 2;
	public static final int MODE_NONE = 0;
	public static final int MODE_SHARED = 1;

	/**
	 * Adds one LockedRow per cached lock. Keys and values are read in one synchronized block so no
	 * lock changes between the two reads.
	 */
	public void fillRows(Vector rows) throws SQLException {
		if (!isClosed()) {
			int recIdx[];
			Object locks[];
			synchronized (recordLocks) {
				recIdx = recordLocks.keys();
				locks = recordLocks.values();
			}
			for (int i2 = 0; i2 < recIdx.length; i2++) {
				rows.addElement(
					new LockedRow(
						((FileRegionLock) locks[i2]).getOwner(),
						this,
						ByteConverter.intToBytes(recIdx[i2]),
						recIdx[i2],
						getLockStatus()));
			}
		}
	}

	/**
	 * Columns are RECORD NUMBER, then the getPendingCount() table columns, then STATUS and LOCK; 4
	 * table columns give 7. If a record cannot be read, its table columns stay null.
	 */
	protected ResultSet buildResultSet(Vector rows, String encoding) throws SQLException {

		ColumnType fields[] = new ColumnType[getPendingCount() + 3];
		fields[0] =	new BaseColumn(null, 0, "RECORD NUMBER",Types.INTEGER,1,8,0,encoding);
		for(int i=0;i<getPendingCount();i++)
			fields[1+i] = getColumnType(i);
		fields[getPendingCount()+1] =new BaseColumn(null, 0,	"STATUS",Types.VARCHAR,1,20*2,0,encoding);
		fields[getPendingCount()+2] =new BaseColumn(null, 0,	"LOCK",Types.JAVA_OBJECT,1,20*2,0,encoding);

		FileList data = new FileList(rows.size());
		if (rows.size() > 0) {
			// One single-row cursor is reused for every locked record.
			BlockCursor bc = new BlockCursor(1,BaseTable.this.getPendingCount(),getEntryCount());
			for (int i2 = 0; i2 < rows.size(); i2++) {
				LockedRow lr = (LockedRow) rows.elementAt(i2);
				Object[] tmpRow = new Object[fields.length];
				tmpRow[0] = ObjectUtil.boxInt(lr.recordNo);
				if(readRecords(null,lr.recordNo,1,bc,0)>0){
					for(int i=0;i<getPendingCount();i++)
							tmpRow[1+i] = evaluateColumn( bc, fields[1+i], 0,  encoding);
				}
				tmpRow[getPendingCount()+1] = lr.getStatus();
				tmpRow[getPendingCount()+2] = lr;
				data.add((Object) tmpRow);
			}
		}

		return new ArrayResultSet(fields, data, true, 0, encoding);

	}


	/**
	 * Returns the cached entry for this filter if present. Otherwise the finally block stores the
	 * result under cacheKey on every exit, including early returns.
	 */
	protected CacheEntry openEntry(Session cursor, ColumnMeta field, int currentRec, int timeout, String strEncoding ,boolean fromCache) throws SQLException {
		checkOpen();
		Object filterObj = com.valsalia.d.ColumnKeyBuilder.build(field.kind, field.right, 1, strEncoding);
		String cacheKey = ColumnMeta.cacheKey(field,filterObj);
		CacheEntry result = this.fetchEntry(cacheKey);
		if(result!=null)
			return result;

		boolean indexMatch = false;
		try {
			int index = resources.indexOf(field.indexId);
			// Index types -1 and -2 are handled without an index scan. Ranges are built from
			// record numbers and bounded by 1 and getRefCount(); without a usable range the result
			// is RowCacheEntry.of(cacheKey).
			if (index==-2 || index==-1) {
				indexMatch = true;
				com.valsalia.b.IndexRange range = null;
				if (filterObj instanceof Number) {
					range = IndexRanges.of(1, getRefCount(), field.kind, ((Number)filterObj).intValue());
				} else if (filterObj instanceof Object[]) {
					Object[] arr = (Object[])filterObj;
					IntSequence exprArr = new IntSequence(arr.length);
					for (int i2 = 0; i2 < arr.length; i2++) {
						if (arr[i2] instanceof Number) {
							int v2 = ((Number)arr[i2]).intValue();
							if (field.kind == 35) {
								if (v2 > 0 && v2 <= getRefCount())	// skip record numbers out of range
									exprArr.add(v2);
							} else {
								exprArr.add(v2);
							}
						}
					}
					if((field.kind == 35 && exprArr.size()>0 )
					|| (field.kind == 36 && exprArr.size()==2 && exprArr.get(0)<=exprArr.get(1))){	// lower bound must not exceed upper bound
						range = IndexRanges.of(1, getRefCount(), field.kind, exprArr);
					}
				}
				if(range==null){
					result = RowCacheEntry.of(cacheKey);
				}else{
					result = IndexRanges.of(cacheKey,range);
				}
				return result;
			} else if (index < 0) {
				throw SQLState.SQLException("Inner error on query with index expression", 393216);
			}

			// Each value gets a lower/upper key pair: 3 values give 6 buffers, value i at 2i and
			// 2i+1.
			byte keyBuffers[][];
			if (field.kind == 36 || field.kind == 35) {
				Object values[] = (Object[])filterObj;
				if (field.kind == 36) {
					// impossible condition: the range matches no rows
					Object b = ExpressionUtil.evaluate(30, values[0], values[1], currentRec, strEncoding);
					// Unless evaluate returns Boolean true for the two bounds, no index scan is
					// opened.
					if(b instanceof Boolean && ((Boolean)b).booleanValue()){
						// do nothing
					}else{
						result = RowCacheEntry.of(cacheKey);
						return result;
					}
				}else{
					if(values.length==0){
						result = RowCacheEntry.of(cacheKey);
						return result;
					}
				}
				keyBuffers = new byte[values.length * 2][];
				for (int i2 = 0; i2 < values.length; i2 ++) {
					byte pair[][] = encodeKey(index, values[i2], strEncoding);
					keyBuffers[i2 * 2 + 0] = pair[0];
					keyBuffers[i2 * 2 + 1] = pair[1];
				}
			} else if (field.kind == 33) {
				byte[] other = (byte[]) filterObj;
				keyBuffers = encodeKey(index, other, strEncoding);
				if (other.length != keyBuffers[0].length) {
					if (other.length >= keyBuffers[0].length) {
						result = RowCacheEntry.of(cacheKey);
						return result;
					}
					keyBuffers[0] = ByteArrayCopier.copyRange(keyBuffers[0], 0, other.length);
					keyBuffers[1] = ByteArrayCopier.copyRange(keyBuffers[1], 0, other.length);
				}
			} else if (field.kind != 76 && field.kind != 82) {
				keyBuffers = encodeKey(index, filterObj, strEncoding);
			} else {
				// Kinds 76 and 82 pass two null key buffers.
				keyBuffers = new byte[2][];
			}

			// fromCache survives only for kind 25 with a non-numeric rawType, or kind 32, and only
			// for fewer than 1,000,000 records.
			if(fromCache){
				fromCache &=
					(field.kind == 25 && !ExpressionUtil.isNumeric(ExpressionUtil.toByte(field.rawType)) || field.kind == 32) &&
					getRefCount()<1000000;
			}
			result = openIndexScan(index,field, keyBuffers, cacheKey, timeout, fromCache);
			// Each candidate is re-read and re-tested against the expression. Records that fail to
			// fetch, or for which checkRecord returns true, are skipped.
			if(field.filter){

				IntSequence blist = new IntSequence(1000);
				RowSet row = (RowSet) cursor;
				result.rewind() ;
				while (result.hasNext()) {
					if(fetchRecords(null,result.next(),row,1,timeout)){
						if(checkRecord(row,0)){
							continue ;
						}
					}else {
						continue ;
					}
					if (ExpressionUtil.matches(field, currentRec, strEncoding)) {
						blist.add(result.next());
					}
				}
				result = new RowCacheEntry(cacheKey,blist,result.tableRef);
			}

		} finally {
			if (result != null)
				result.indexed = indexMatch;
			this.storeEntry(cacheKey,result);
		}
		return result;
	}

	protected Object createValue(Session cursor, CacheEntry cached,com.valsalia.d.ColumnKeyBuilder field, int currentRec, int timeout, String strEncoding)throws SQLException {
		RowSet row = (RowSet) cursor;
		IntSequence blist = new IntSequence(cached.size());

		cached.rewind();
		while (cached.hasNext()) {
			if(fetchRecords(null,cached.next(),row,1,timeout)){
				if(checkRecord(row,0) ){
					continue ;
				}
			}else {
				continue ;
			}
			if (ExpressionUtil.matches(field, currentRec, strEncoding)) {
				blist.add(cached.next());
			}
		}
		return blist;
	}

	/**
	 * Encode a key value into byte arrays
	 *
	 * @param	index The index ID
	 * @param	value  Value of the key
	 * @param encoding The encoding to be used to handle internatianlization
	 *
	 * @return  Encoded key(consisting of two parts if necessary)
	 */
	protected abstract byte[][] encodeKey(int index, Object value, String encoding) throws SQLException;

	/**
	 * Open an indexed match scan
	 * @param	index	Index ID
	 * @param	field column field
	 * @param	key	Encoded lower and upper value
	 * @param cacheKey Cache key of the scan
	 *
	 * @return  Cached enumeration
	 */
	protected abstract CacheEntry openIndexScan(int index,ColumnMeta field, byte key[][], String cacheKey,int timeout,boolean fromCache) throws SQLException;

	/**
	 * Returns a copy, so callers cannot change rowBuffer.
	 */
	public byte[] getRowBuffer() {
		byte[] newbuff = new byte[rowBuffer.length];
		System.arraycopy(rowBuffer,0,newbuff,0,rowBuffer.length);
		return newbuff;
	}

	/**
	 * Read a row of data
	 *
	 * @param cursor  Row set
	 * @param buffer  Row data
	 * @param colid  Column id
	 * @param key  Key
	 * @param filter  Filter
	 */
	protected abstract int readRowValues(RecordWriter cursor, byte buffer[],int colid[], Object key[], Object filter[], int descending, String encoding) throws SQLException;

	public abstract boolean addRecord(RecordChange row) throws SQLException;
	public abstract void deleteRecord(RecordChange record) throws SQLException;
	public abstract void updateRecord(RecordChange rec, boolean autoCommit) throws SQLException;

	/**
	 * If any listener other than event is registered, one TableCallback is registered and every
	 * other listener is bound to it and taken off the list. Event stays listed.
	 */
	protected void onTransactionEnd(ChangeEvent event){
		super.onTransactionEnd(event);
		if(listeners.size()>1 ||(listeners.size()==1 && listeners.get(0)!= event)){
			TableCallback callback = new TableCallback(this);
			if(listeners.size()>0){
				notifyCallbacks(callback);
				ChangeListener listener;
				synchronized (listeners){
					// Going backwards keeps removeAt and the tail re-add of event from shifting
					// indexes not yet visited.
					for(int i = listeners.size()-1;i>=0;i  --){
						listener = (ChangeListener) listeners.removeAt(i);
						if(listener==event){
							listeners.addLast(listener);
							continue ;
						}
						listener.bindTo(callback);
						callback.addListener(listener);
					}
				}
			}
		}
	}

	private LinkedNodeList listeners = new LinkedNodeList();
	private FileList callbacks = new FileList();

	protected void registerListener(ChangeListener listener){
		synchronized (listeners){
			listeners.addLast(listener);
		}
	}
	protected void unregisterListener(ChangeListener listener){
		synchronized (listeners){
			listeners.removeObject(listener);
		}
	}

	private void notifyCallbacks(TableCallback listener){
		synchronized (callbacks){
			callbacks.add(listener);
		}
	}
	protected void unregisterCallback(TableCallback callback){
		synchronized (callbacks){
			callbacks.remove(callback);
		}
	}

	/**
	 * Every callback receives the same LockableObject. The unsynchronized size check only skips
	 * building it when there are no callbacks.
	 */
	protected void dispatchRowUpdate(int recordCount, byte[] rowdata){
		if(callbacks.size()>0){
			LockableObject obj = new LockableObject(recordCount,rowdata,null);
			synchronized (callbacks){
				for(int i=0;i<callbacks.size();i++)
					((TableCallback)callbacks.get(i)).fire(obj);
			}
		}
	}

}
