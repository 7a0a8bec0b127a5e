package com.valsalia.sql;

import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntList;
import com.dorlafen.global.IntObjectMap;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashtable;
import com.dorlafen.global.Queue;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.RegionHandle;
import com.valsalia.data.RowSource;
import com.valsalia.data.RowUtil;
import com.valsalia.sql.common.CachedResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * Table stored in a database file, with per-record region locks,
 * cached block buffers and index based row lookup.
 */
public abstract class LockingTable extends AbstractTable{
	protected com.valsalia.concurrent.DatabaseFile file=null;
	/**
	 * Held region locks keyed by record number; key 0 is the table header lock, which blocks every
	 * record.
	 */
	private IntObjectMap blockCache=new IntObjectMap(100);
	protected byte[] lobBuffer=null;
	/**
	 * Filtered queries registered when closed; resetCacheCounters hands them a shared cache.
	 */
	private Queue filters=new Queue();
	private ObjectArrayList cacheWatchers=new ObjectArrayList();
	/**
	 * 0 means not yet computed; see computeBlockCount.
	 */
	int defaultBlocks=0;
	/**
	 * Reusable buffers keyed by capacity, column count and block size: BlockRowBuffer here,
	 * IntBlockBuffer in the next pool.
	 */
	private ObjectHashtable blockBuffers=new ObjectHashtable();
	private ObjectHashtable intBlockBuffers=new ObjectHashtable();
	/**
	 * Return the file which stores data of this table.
	 * @return data file
	 */
	public com.valsalia.concurrent.DatabaseFile getFile()
	{
		return file;
	}
	/**
	 * Read rows into a block buffer.
	 * @param ridx Transaction, may be <code>null</code>
	 * @param startIndex First row number to read
	 * @param blocks Block buffer which stores the loaded rows
	 * @param items Rows to be read
	 * @param workspace Connection configuration
	 * @return <code>true</code> if any row data is loaded
	 * @throws SQLException reading failed or the table is closed.
	 */
	protected boolean fillBlock(Transaction ridx,int startIndex,BlockArray blocks,int items,ConnectionConfig workspace)throws SQLException{
		try{

	       // Start and size are reset before reading, so a failed read leaves an empty buffer.
	       blocks.position  = 0;
	       blocks.state   = 0;

		   blocks.clearRows(0,items);
	       blocks.state = readBlock(ridx,startIndex,items,blocks,workspace);


		   // A BlockRowBuffer stores only its first row number; an IntBlockBuffer stores a number for
		   // each row.
		   if (blocks.state > 0){
		   		 // Re-assign row index if data in block is avaiable
		   		 if(blocks instanceof BlockRowBuffer)
		             ((BlockRowBuffer)blocks).firstRow = startIndex;
		         else{
		         	 for(int i=0;i<blocks.state;i++)
		         		 ((IntBlockBuffer)blocks).buffer[i]=startIndex+i;
		         }
		   }else{
		   		 // Assign estimate row index if data in block is NOT avaiable
		   		 if(blocks instanceof BlockRowBuffer)
		       		 ((BlockRowBuffer)blocks).firstRow = computeRowCount(false,workspace.lockTimeout) + 1;
		         else
		         	 ((IntBlockBuffer)blocks).buffer[0] = computeRowCount(false,workspace.lockTimeout) + 1;
		   }
	       return (blocks.state > 0);

		}catch(NullPointerException nullRef){

   	         	// A null reference here is reported as access to a closed table.
   	         	throw ErrorFactory.create("Maybe you are trying to access a closed table "+getName(),393216);
		}
	}

	/**
	 * Return page size of data table.
	 * @return Page size of data table
	 */
	abstract protected int getBlockSize();

	/**
	 * Read field in the row data. Subclass must implement.
	 * @param primitives Buffer read from
	 * @param col Column to read
	 * @param offset Read option
	 * @param encoding Char encoding
	 * @return Object read from specified column
	 * @throws SQLException Any I/O error
	 */
	abstract protected Object readValue(BinaryContent primitives,Column col,int offset,String encoding)throws SQLException;

	/**
	 * Load page data to cache. Subclass must implement.
	 * @param conn Transaction
	 * @param page Start row of data to be loaded
	 * @param count Rows to load
	 * @param b Page buffer
	 * @param cfg Connection configuration
	 * @return Loaded data size
	 * @throws SQLException R/W page data failed.
	 */
	abstract protected int readBlock(Transaction conn,int page,int count,BlockArray b,ConnectionConfig cfg)throws SQLException;

	/**
	 * Update changes of resultset back to file. Subclass must implement.
	 * @param primitives Cursor to update
	 * @param index Row index
	 * @param key Row key
	 * @param oldValues Origin cell values to check update <br><code>null</code>:No need to do this check
	 * @param values New cell values to update
	 * @param cols Update column index array
	 * @param testOnly Test-only flag
	 * @param config Connection configuration
	 * @param encoding Char encoding
	 * @return <code>true</code> data updated successfully
	 * return <code>false</code> data not updated as new values are updated by others
	 * @throws SQLException Writing data failed.
	 */
	abstract protected boolean updateRow(ResultSetCursor primitives,int index,Object key,Object[] oldValues,Object[] values,int[] cols,boolean testOnly,ConnectionConfig config,String encoding)throws SQLException;
	
	abstract protected boolean setRowState(ResultSetCursor primitives,int from,boolean onlyTest,ConnectionConfig config,String encoding)throws SQLException;
	/**
	 * Bind sepcified page data. Subclass must implement.
	 * @param block Data buffer
	 * @param page Data page
	 * @throws SQLException R/W page data failed.
	 */
	abstract protected boolean bindBlock(BlockArray block,int page)throws SQLException;

	/**
	 * Write bytes to file.
	 * @param lob Bytes to write
	 * @param offset Offset in bytes
	 * @param maxSize Length to write
	 * @return <code>true</code> data is saved successfully
	 * return <code>false</code> data is saved failed
	 * @throws SQLException Writing data failed.
	 */
	abstract protected boolean writeBytes(byte[] lob,int offset,int maxSize)throws SQLException;

	protected boolean writeBinary(BinaryContent ary)throws SQLException	{
		// A null value counts as written without touching the file.
		return (ary==null||this.writeBytes(ary.getData(),0,ary.getData().length));
	}

	/**
	 * Constructor for subclass.
	 * @param name Table name
	 * @param file Data file
	 */
	protected LockingTable(String name,com.valsalia.concurrent.DatabaseFile file,int version,int pageSize,int recordSize,int fieldCount,int offset)throws SQLException{
		super(name,file.getPath(),version,pageSize,recordSize,fieldCount,offset);
		this.file=file;
	}

	/**
	 * Open row record, must be overrided in subclass.
	 * @param nonBlockingLock Lock owner
	 * @param b Record number, 0 for the table header
	 * @param shared Shared mode used for open
	 * @param timeout Timeout to open record
	 * @return RegionHandle of locked record
	 * @throws SQLException Failed to open record
	 */
	abstract protected RegionHandle openRegion(Object nonBlockingLock,int b,boolean shared,int timeout)throws SQLException;

	/**
	 * Lock row record, waiting while the table header is locked by another owner.
	 * @param nonBlockingLock Lock owner
	 * @param b Record number, 0 for the table header
	 * @param shared Shared lock mode used for open
	 * @param timeout Timeout to open record
	 * @return Locked row record, <code>null</code> if the owner already holds the lock
	 * @throws SQLException Failed to lock record
	 */
	protected RegionHandle lockRegion(Object nonBlockingLock,int b,boolean shared,int timeout)throws SQLException{
		// Returns null when the owner already holds this record or the table header. Callers must
		// not release a null handle.
		try{
			RegionHandle locker=lockerAt(b);
			if(locker!=null&&locker.getOwner()==nonBlockingLock)
				return null;
			else if(locker==null){
				int start=0;
				// Only when the record itself is unlocked: polls every 5 ms while another owner
				// holds the header. With timeout 100, start runs 0, 5, … 105 and fails after about
				// 105 ms.
				while((locker = lockerAt(0))!=null){
					if (locker.getOwner()==nonBlockingLock)
						return null;
					else if(start > timeout)
						throw ErrorFactory.create("Table " + getName() + " has been locked by another process",721152);

					start +=5;
					try{
						Thread.sleep(5L);
					}catch(InterruptedException iex){
						Thread.currentThread().interrupt();
						throw ErrorFactory.create("Table " + getName() + " has been locked by another process",721152);
					}
				}
			}
			// A lock held by another owner on the record itself is left to openRegion. Any
			// failure, including the wait timeout above, is rethrown as a lock conflict.
			locker=openRegion(nonBlockingLock,b,shared,timeout);
			synchronized(blockCache){
				blockCache.put(b,locker);
			}
			return locker;
		}catch(SQLException sqlEx){
			throw ErrorFactory.create((b==0?"Table header ":("Record of "+b))+" in "+getName()+" has been locked by another process",721152);
		}
	}

	private RegionHandle lockerAt(int b){
		synchronized(blockCache){
			return (RegionHandle)blockCache.get(b);
		}
	}

	/**
	 * Release locked record.
	 * @param b Record number
	 * @param locker Locked record to release
	 * @throws SQLException Failed to release record
	 */
	protected void releaseRegion(int b,RegionHandle locker)throws SQLException{
		if (locker!=null){
			synchronized(blockCache){
				// Removes the entry only if it still maps to this handle; another owner's handle
				// is put back. The given handle is released in both cases.
				Object o=blockCache.remove(b);
				if(o!=locker&&o!=null)
					blockCache.put(b,o);
			}
			RegionHandle.release(locker);
		}
	}

	/**
	 * The locked status of record.
	 * @param b Record number
	 * @return <code>true</code> record or table header is locked.
	 * return <code>false</code> record is not locked.
	 * @throws SQLException Can't check record lock.
	 */
	protected boolean isLocked(int b)throws SQLException{
		// Also true when the caller itself holds the lock.
		return (lockerAt(b)!=null||lockerAt(0)!=null);
	}

	/**
	 * Waiting for record lock.
	 * @param ridx Transaction.
	 * @param location Record number.
	 * @param timeout Maximum timeout value
	 * @return <code>true</code> the record is still locked after the timeout.
	 * return <code>false</code> the record is free or held by this transaction.
	 * @throws SQLException Checking lock failed
	 */
	protected boolean waitForLock(Transaction ridx,int location,int timeout)throws SQLException{
		// The header is checked for ridx only when the record itself is unlocked. A record held by
		// another owner is waited on even if ridx holds the header.
		RegionHandle locker=lockerAt(location);
		if(locker!=null){
			if(locker.getOwner()==ridx)
				return false;
		}else{
			locker=lockerAt(0);
			if(locker!=null&&locker.getOwner()==ridx)
				return false;
		}
		// Wait for record lock
		while(isLocked(location)){
			// A timeout of 0 or less returns at once if the record is still locked.
			if(timeout<=0)return true;
			timeout-=5;
			try{
				Thread.sleep(5L);
			}catch(InterruptedException iex){
				Thread.currentThread().interrupt();
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlock record object.
	 * @param nonBlockingLock Lock owner
	 * @param locator Record locator bytes.
	 * @return <code>true</code> record is unlocked or not held by the owner.
	 * return <code>false</code> releasing the lock failed.
	 */
	protected boolean releaseLockFor(Object nonBlockingLock,byte[] locator){
		// The locator bytes are converted to the record number used as the lock key, the reverse
		// of collectRows.
		int ref=ByteUtils.toInt(locator);
		return releaseLockById(nonBlockingLock,ref);
	}

	protected boolean releaseLockById(Object nonBlockingLock,int ref){
		RegionHandle locker=null;
		// The remove and put-back happen under one lock, so a lock owned by someone else stays in
		// the map. Returns true when the owner held nothing.
		synchronized(blockCache){
			locker=(RegionHandle)blockCache.remove(ref);
			if(locker!=null&&locker.getOwner()!=nonBlockingLock){
				blockCache.put(ref,locker);
				locker=null;
			}
		}
		if (locker!=null){
			try{
				RegionHandle.release(locker);
			}catch(SQLException sqlEx){
				return false;
			}
		}
		return true;
	}

	/**
	 * Call the method when statement closed.
	 * @param stat Statement to close.
	 */
	protected void onStatementClosed(AbstractStatement stat){
		// Only filtered queries are kept for later cache hand-off.
		if(stat instanceof FilteredQuery)
			addFilter((FilteredQuery)stat);
	}

	/**
	 * Release all locks held by the owner.
	 * @param nonBlockingLock Lock owner
	 */
	protected void releaseLocksFor(Object nonBlockingLock){
		if (blockCache.getCount()>0){
			// Keys are snapshot first because releaseRegion removes entries during the loop.
			// Release failures are ignored.
			int[] blocks=blockCache.keys();
			for(int n=0;n<blocks.length;n++){
				RegionHandle locker=lockerAt(blocks[n]);
				if(locker!=null&&locker.getOwner()==nonBlockingLock){
					try{
						releaseRegion(blocks[n],locker);
					}catch(SQLException sqlEx){
						;
					}
				}
			}
		}
	}

	/**
	 * Check cache can be closed or not
	 * @return <code>true</code> all locks are closed.
	 * return <code>false</code> some locks aren't closed.
	 */
	public boolean isReleasable(){
		// Besides the base checks, no region lock may remain.
		return super.isReleasable() && blockCache.getCount()==0;
	}

	/**
	 * Clear cache to release locked RegionHandle.
	 * @throws SQLException Clear cached rows failed.
	 */
	public void clearCache()throws SQLException{
		super.clearCache();
		if(blockCache.getCount()>0){
			Object[] lockers;
			// Handles are swapped out under the lock and released after it, so a slow release does
			// not block other lock users. Release failures are ignored.
			synchronized(blockCache){
				lockers=blockCache.values();
				blockCache.clear();
			}
			for(int n=0;n<lockers.length;n++){
				try{
					RegionHandle.release((RegionHandle)lockers[n]);
				}catch(SQLException sqlEx){}
			}
		}
		filters.clear();
		cacheWatchers.clear();
	}

	/**
	 * Add a record reference for each held lock into vector parameter.
	 * @param tics Vector of RecordRef to save locked records
	 * @throws SQLException Scan rows failed.
	 */
	public void collectColumns(Vector tics) throws SQLException{
		if (!isClosed() && blockCache.getCount()>0){
			int[] blocks;
			Object[] lockers;
			// Keys and values are read in one synchronized block so the map cannot change between
			// the two reads.
			synchronized(blockCache){
				blocks=blockCache.keys();
				lockers=blockCache.values();
			}
			for(int n=0;n<blocks.length;n++)
				tics.addElement(new RecordRef((RegionHandle)lockers[n],this,ByteUtils.toBytes(blocks[n]),blocks[n]));
		}
	}

	/**
	 * Build a memory result set of locked records.
	 *
	 * @param tics Locked record references
	 * @param config Connection configuration
	 * @param encoding Char encoding
	 * @return <code>ResultSet</code> object
	 * @throws SQLException Create memory resultset failed.
	 */
	protected ResultSet createResultSet(Vector tics,ConnectionConfig config,String encoding) throws SQLException{

		// Layout: record number at 0, table columns at 1..n, STATUS at n+1, LOCK at n+2. For
		// example, 5 table columns give 8.
		com.valsalia.sql.common.Column[] columns=new com.valsalia.sql.common.Column[getColumnCount()+3];
		columns[0]=new com.valsalia.sql.common.Column(null,0,"RECORD NUMBER",Types.INTEGER,1,8,0,0,encoding);
		for(int i=0;i<getColumnCount();i++)
			columns[1+i]=ColumnFactory.createColumn(getColumnAt((BaseResultSet)null,i),encoding);

		columns[getColumnCount()+1]=new com.valsalia.sql.common.Column(null,0,"STATUS",Types.VARCHAR,1,40,0,0,encoding);
		columns[getColumnCount()+2]=new com.valsalia.sql.common.Column(null,0,"LOCK",Types.JAVA_OBJECT,1,40,0,0,encoding);

		ObjectArrayList rows=new ObjectArrayList(tics.size());
		if(tics.size()>0){
			// One single-row buffer is reused for every record. If a record can't be read, its
			// data cells stay null.
			BlockRowBuffer lock=new BlockRowBuffer(1,getColumnCount(),getBlockSize());
			for (int i=0;i<tics.size();i++){
				RecordRef tic=(RecordRef)tics.elementAt(i);
				Object[] row=new Object[columns.length];

				row[0]=Equality.toInteger(tic.recordId);

				if (readBlock(null,tic.recordId,1,lock,config)>0){
					for(int j=0;j<getColumnCount();j++)
						row[1+j] = readValue(lock.blocks[lock.position],columns[1+j], 96, encoding);
				}
				row[getColumnCount()+1]=tic.getDescription();  //Status flag
				row[getColumnCount()+2]=tic;  //Lock holder

				rows.add(row);
			}
		}

		return new CachedResultSet(columns,rows,encoding);
	}

	protected RowCodec buildIndexPlan(int col, ColumnCondition operand, String name) throws SQLException{
		// This base implementation always throws.
		throw ErrorFactory.create("Inner error on query optimization with index expression", 393216);
	}

	protected boolean checkIndex(int type, RowCodec keys, int levels, String integrityHash) throws SQLException{
		throw ErrorFactory.create("Inner error on query optimization with index expression", 393216);
	}

	protected RowIterator buildIndexScan(int type, ColumnCondition cond, RowCodec keys, String id, ConnectionConfig config, String sessionEncoding) throws SQLException{
		throw ErrorFactory.create("Inner error on query optimization with index expression", 393216);
	}

	protected RowIterator fetchBlock(AbstractStatement conn,AbstractGrid buffer,ColumnCondition cond,int startIndex,ConnectionConfig config,String id) throws SQLException{
		checkOpen();

		int indexKey=indexMap.indexOf(cond.columnName);

		Object opValue=null;
		RowIterator tics=null;
		// Kinds 1 and 2 need an index plan, taken from the operand or built here. Other kinds
		// resolve the operand to a value.
		switch(cond.kind){
			case 1:
			case 2:
				if (cond.operand instanceof RowCodec)
					opValue=(RowCodec)cond.operand;
				else
					opValue=buildIndexPlan(indexKey,cond,id);
			break;
			default:
				opValue=ColumnCondition.coerceOperand(cond,RowSource.convert(cond.operator,cond.operand,96,id),96,id);
			break;
		}

		String hash = ColumnCondition.toSql(cond,opValue);

		// Try to find ResultRows in cache
		if(!cond.resolved){
			tics = getCached(hash,cond.resolved);
			if (tics!=null)
				return tics;
		}

		// Create ResultRows object if not cached
		boolean irreverent=false;
		try{
	 		// -1 and -2 (row numbers) go through bindParam; any other negative index is an error.
	 		if(indexKey==-2||indexKey==-1){
	 			irreverent=true;
	 			tics = bindParam(conn,indexKey,cond,opValue,hash,config);
	 			return tics;
	 		}else if(indexKey<0)
	 			throw ErrorFactory.create("Inner error on query with index expression", 393216);
			else if(opValue instanceof RowCodec){
			 	RowCodec keys=(RowCodec)opValue;
	 			if(checkIndex(indexKey,keys,startIndex,id))
	 		 		tics=buildIndexScan(indexKey,cond,keys,hash,config,id);
		 		else
			 		tics = ResultRows.empty(hash);
	 		}else{
			 	// Search records, and create result rows for subsequent FETCH statement
	 		 	byte[][] rows=encodeParams(indexKey,0,cond.operator,opValue,startIndex,id);

	 		 	// Make the ResultRows object and return it
	 		 	if (rows==null){
	 			 	tics = ResultRows.empty(hash);
	 			 	return tics;
	 		 	}
	 		 	tics = buildListScan(indexKey,cond,rows,hash,config,id);
	      	}

			// Enabled conditions are rechecked per row. A row is kept only if it loads, binding
			// returns false and the condition matches.
			if (cond.enabled){

				// Allocate a 1000-item vector to hold enabled rows
				IntList flags=new IntList(1000);

				BlockArray block=(BlockArray)buffer;

				// Read all rows viewable in result and check rows enabled
				for(tics.reset();tics.hasNext();){
					if(fillBlock(null,tics.getIndex(),block,1,config) && !bindBlock(block,0) && RowUtil.matches(cond,startIndex,id))
						flags.add(tics.getIndex());
				}
				tics=new ResultRows(hash,flags,tics.direction);
			}

			return tics;
		}catch(SQLException e){
			// A failed scan or recheck is not cached: putCache(hash,null) only clears the key.
			tics=null;
			throw e;
		}finally{
			if(tics!=null)
				tics.active=irreverent;
			if(!cond.resolved)
				putCache(hash,tics);
		}
	}

	protected Object collectFiltered(AbstractGrid buffer,RowIterator tics, RowSource fx, int startIndex, ConnectionConfig config, String id) throws SQLException{
		BlockArray block=(BlockArray)buffer;
		// Returns the row numbers whose data loads, binds with false and matches the expression.
		IntList flags=new IntList(tics.getLength());

		for(tics.reset();tics.hasNext();){
			// Read all rows viewable in result and check rows enabled
			if(fillBlock(null,tics.getIndex(),block,1,config) && !bindBlock(block,0) && RowUtil.matches(fx, startIndex, id))
				flags.add(tics.getIndex());
		}
		return flags;
	}

	protected RowIterator buildListScan(int col, ColumnCondition cond, Object[] rows,  String id, ConnectionConfig config, String sessionEncoding) throws SQLException{
		return new ResultRows(id, reader.execute((BaseStream)indexMap.get(col),cond,rows,config,sessionEncoding),80);
	}

	/**
	 * Update or delete records.
	 *
	 * @param tics Enabled row set to update or delete records
	 * @param cols Columns to be updated or deleted
	 * @param values New values
	 * @param writableColumns The generated keys asked for, and those got
	 * @param config Connection configuration
	 * @param encoding Char encoding
	 * @return Updated row count
	 * @throws SQLException Update data failed
	 */
	protected abstract int applyUpdate(ResultSetCursor tics,Column[] cols,Object[] values,ColumnFilter writableColumns,ConnectionConfig config,String encoding) throws SQLException;

	/**
	 * Handle a LOB access request.
	 * Interface method. Subclass must implement.
	 *
	 * @param request LOB access request.
	 * @throws SQLException Read or write LOB value failed.
	 */
	public abstract void handleLobRequest(LobRequest request) throws SQLException;

	public abstract void handleLobRequest(LobRequest lor,boolean keep)throws SQLException;

	/**
	 * Resets the cache counters.
	 * @param caller Caller statement
	 * @throws SQLException Reset counter failed.
	 */
	protected void resetCacheCounters(AbstractStatement caller) throws SQLException{
		super.resetCacheCounters(caller);


		// Runs only when some statement other than the caller is registered.
		if (filters.size()!=0 && (filters.size()>1 || filters.size()==1 && filters.get(0)!=caller)){
			ActiveBlockCache cache=new ActiveBlockCache(this);
			if(filters.size()>0){
				addWatcher(cache);

				synchronized(filters){
					// Walks backward so removing the caller does not skip an entry. Every other
					// statement gets the same new cache and is queued on it.
					for(int i=filters.size()-1;i>=0;i--){
						FilteredQuery stat=(FilteredQuery)filters.get(i);
						if(stat==caller)
							filters.removeFirstOccurrence(stat);
						else{
							stat.setFilter(cache);
							cache.addPending(stat);
						}
					}
				}
			}
		}
	}

	protected void removeFilter(FilteredQuery stat){
		synchronized(filters){
			filters.removeFirstOccurrence(stat);
		}
	}

	protected void addFilter(FilteredQuery stat){
		synchronized(filters){
			filters.add(stat);
		}
	}

	private void addWatcher(ActiveBlockCache filter){
		synchronized(cacheWatchers){
			cacheWatchers.add(filter);
		}
	}

	protected void removeWatcher(ActiveBlockCache filter){
		synchronized(cacheWatchers){
			cacheWatchers.remove(filter);
		}
	}

	protected void notifyChange(int loc,BinaryContent ary){
		// The unsynchronized size check avoids building a change entry when nobody watches.
		if (cacheWatchers.size()>0){
			KeyEntry change=new KeyEntry(loc,ary,null);
			synchronized(cacheWatchers){
				for(int i=0;i<cacheWatchers.size();i++)
					((ActiveBlockCache)cacheWatchers.get(i)).addEntry(change);
			}
		}
	}
	/**
	 * Computed once with a double check under the intBlockBuffers monitor. Example: block size 100
	 * stays at 8 (900 ≥ 512), then 800 % 512 = 288 < 384 raises it to 9 (900 % 512 = 388). The
	 * second loop stops at 50.
	 */
	private int computeBlockCount(){
		if(defaultBlocks==0){
			synchronized(intBlockBuffers){
		    	if(defaultBlocks==0){
					int count=8;
					while((count+1)*getBlockSize()<512)
						count++;
					while((getBlockSize()%512)>8 && (count*getBlockSize())%512<384 && count<50)
						count++;
					defaultBlocks=count;
		    	}
	    	}
		}
	    return defaultBlocks;
	}

	public BlockArray allocateBlock(AbstractStatement owner,int blocks) throws SQLException{
		// Zero or negative means use the default count.
		if (blocks<=0)
			blocks=computeBlockCount();

		BlockArray buf=null;
		// Try to get buffer from cached object
		StringBuffer hashCode=new StringBuffer(3);
		// Each part is cast to char, keeping only its low 16 bits; releaseBlock must build the
		// same key.
		hashCode.append((char)blocks);
		hashCode.append((char)getColumnCount());
		hashCode.append((char)getBlockSize());
		String key=hashCode.toString();

		// Scrollable result sets get IntBlockBuffer with per-row numbers; other owners get
		// BlockRowBuffer.
		if(owner instanceof ScrollableResultSet){
			synchronized(intBlockBuffers){
				buf=(BlockArray)intBlockBuffers.remove(key);
				if (buf==null)
					buf=new IntBlockBuffer(blocks,getColumnCount(),getBlockSize());
			}
		}else{
			synchronized(blockBuffers){
				buf=(BlockArray)blockBuffers.remove(key);
				if (buf==null)
					buf=new BlockRowBuffer(blocks,getColumnCount(),getBlockSize());
			}
		}
		return buf;
	}

	protected void releaseBlock(AbstractGrid buffer){
		if (buffer!=null){
			// The key uses buffer capacity, so it matches allocateBlock only when capacity equals
			// the requested block count.
			buffer.reset();
			StringBuffer hashCode=new StringBuffer(3);
			hashCode.append((char)buffer.rowCount);
			hashCode.append((char)buffer.columnCount);
			hashCode.append((char)((BlockArray)buffer).blockSize);

			String key=hashCode.toString();
			if(buffer instanceof IntBlockBuffer){
				synchronized(intBlockBuffers){
					// A pool over 50 entries is emptied completely before the buffer is stored.
					if (intBlockBuffers.size()>50)
						intBlockBuffers.clear();
					intBlockBuffers.put(key,buffer);
				}
			}else{
				synchronized(blockBuffers){
					if (blockBuffers.size()>50)
						blockBuffers.clear();
					blockBuffers.put(key,buffer);
				}
			}
		}
	}
	protected BinaryContent newBinaryValue(){
		return new BinaryContent(getBlockSize());
	}
	protected BinaryContent newBinaryValue(byte[] ary){
		BinaryContent binary=this.newBinaryValue();
		binary.setData(ary);
		return binary;
	}
	protected void setValues(BinaryContent buf,Column[] cols,Object[] values,int blocks,String encoding) throws SQLException{
		// cols and values are parallel; values must be at least as long as cols.
		for (int i=0;i<cols.length;i++)
			setValue(buf,cols[i],values[i],blocks,encoding);
	}
	protected void setValue(BinaryContent primitives,Column col,Object value,int ppb,String encoding)throws SQLException{
		// Values are always written to the base column, not the column passed in.
		Column factual=col.unwrap();
		switch(factual.getCategory()){
			case 2:
				setSpecialValue(primitives,factual,value,ppb,encoding);
			break;
			case 4:
				this.writeLobField(primitives,(LobColumn)factual,value);
			break;
			default:
				setPlainValue(primitives,factual,value,encoding);
		}
	}
	protected abstract void setSpecialValue(BinaryContent buf,Column col,Object value,int ppb,String encoding)throws SQLException;
	protected abstract void setPlainValue(BinaryContent buf,Column col,Object value,String encoding)throws SQLException;
}
