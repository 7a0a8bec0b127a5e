/*
 * Abstract table base that adds per-row locking, observer notification and reuse of record buffers
 * to AbstractTable, and leaves record I/O to subclasses through fetchRecords, readField,
 * insertRecord and the other abstract methods. Locks live in one map from row number to
 * RegionHandle. acquireLock, waitForUnlock, releaseLock and releaseLocksOwnedBy all read it and
 * compare getOwner with the caller's transaction. loadRecord fills a RecordBuffer and stamps row
 * numbers into it, and fetchBlock and loadRowData use it to filter index hits. getPage and
 * cachePage hand out and take back record buffers, keyed by row and column count.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntObjectMap;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.Queue;
import com.dorlafen.global.ObjectHashtable;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.RegionHandle;
import com.valsalia.data.RowSource;
import com.valsalia.data.RowUtil;
import com.valsalia.sql.common.CachedResultSet;
import com.valsalia.sql.common.Column;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * <p>表对象的抽象实现，提供行锁、监听器通知以及缓存页管理。</p>
 */

public abstract class RowNumberTable extends AbstractTable {
	//页号到加锁对象的映射，页号0表示表头
	private IntObjectMap locks = new IntObjectMap(100);
	//监听器列表
	private Queue observers = new Queue();
	//处理器列表
	private ObjectArrayList handlers = new ObjectArrayList();
	public boolean isVirtual(){return false;};
	/**
	 * Returns true when at least one record was read into db. fetchRecords' return value becomes
	 * db.state, the number of rows loaded.
	 */
	protected boolean loadRecord(Transaction trans, int rowid, RecordBuffer db,
			int dbOffset, 
			int loadMode) throws SQLException {
		try {
			db.position = 0;
			db.state = 0;
			db.clearRows(0, dbOffset);
			db.state = fetchRecords(trans, rowid, dbOffset, db, loadMode);
			// Row numbers are recorded so callers can map buffer rows back to rowids: a PageCursor
			// gets rowid as its offset, and other buffers get one slot per row. For example, rowid
			// 10 with 3 rows gives slots 10, 11 and 12.
			if (db.state > 0) {
				if (db instanceof PageCursor) {
					((PageCursor) db).rowOffset = rowid;
				} else {// IntArrayBuffer时，逐行填入rowid
					for (int i = 0; i < db.state; i++)
						((IntArrayBuffer) db).slots[i] = rowid + i;
					
				}
			} else {// 未读到记录，假定高rowid记录不存在
				// When nothing was read, the stored row number is one past computeRowCount(false,
				// loadMode), a position beyond the last row.
				if (db instanceof PageCursor)
					((PageCursor) db).rowOffset = computeRowCount(false, loadMode) + 1;
				else
					((IntArrayBuffer) db).slots[0] =
							computeRowCount(false, loadMode) + 1;
			}
			return db.state > 0;
		} catch (NullPointerException e) {
			// A NullPointerException anywhere in the load is reported as a probable closed table,
			// naming the table.
			throw ErrorFactory.create("Maybe you are trying to access a closed table "
					+ getTableName(), 384 << 10);
		}
	}
	protected abstract int fetchRecords(Transaction trans, int rowid, int dbOffset,
			RecordBuffer db, int loadMode) throws SQLException;
	protected abstract int updateRecord(ResultSetLoader set, int dbOffset, Object pagebuf, Object[] oldrow, Object[] newrow, int[] fields,boolean tos, ConnectionConfig trans,String charset) throws SQLException;
	protected abstract boolean lockRecord(ResultSetLoader tb, int page, boolean wait, ConnectionConfig trans, String charset) throws SQLException;
	/**
	 * Subclasses can override this to treat other rows as empty; fetchBlock skips rows it accepts.
	 */
	protected boolean isNullRow(Object[] row) {
		return row == null;
	}

	//===================================锁组件======================================//
	protected RowNumberTable(String mode, String outputLen, int len, int ext, int ext2, int ext3, int ext4) throws SQLException {
		super(mode, outputLen, len, ext, ext2, ext3, ext4);
	}
	/**
	 * 构建对应类型的记录锁对象。
	 * @param trans 关联的事务对象
	 * @param pageNum 被锁定的页号
	 * @param byTrans 加锁选项
	 * @param ignoredTimeout 超时时长
	 * @return 返回的加锁对象
	 * @throws SQLException 如果构建过程发生异常
	 */
	protected abstract RegionHandle createLock(Object trans, int pageNum, boolean byTrans, int ignoredTimeout) throws SQLException;
	protected boolean isLocked(int num) throws SQLException {
		// A row counts as locked if it has its own entry or if the header entry 0 exists, so a
		// table lock blocks every row.
		return locks.get(num) != null || locks.get(0) != null;
	}

	/**
	 * Returns null when trans already owns the row lock or the header lock, which means there is
	 * no new handle to release. Otherwise it returns a handle from createLock, which the caller
	 * later passes to releaseLock.
	 */
	protected RegionHandle acquireLock(Object trans, int pageNum, boolean byTrans, int ignoredTimeout) throws SQLException {
		try {
			RegionHandle stub = (RegionHandle) locks.get(pageNum);
			if (stub == null) {
				int waiting = 0;
				// 再看表头锁是否已被占用
				while ((stub = (RegionHandle) locks.get(0)) != null) {
					if (stub.getOwner() == trans) {
						return null;
					}
					if (waiting > ignoredTimeout) {
						throw ErrorFactory.create("Table " + getTableName()
								+ " has been locked by another process",
								721152);
					}
					waiting += 5;
					try {
						Thread.sleep(5);
					} catch (InterruptedException ex) {
						// The interrupt flag is restored before the lock is reported as held.
						Thread.currentThread().interrupt();
						throw ErrorFactory.create("Table " + getTableName()
								+ " has been locked by another process",
								721152);
					}
				}
			} else {
				if (stub.getOwner() == trans) {
						return null;
				}
			}

			// createLock runs outside the monitor. The check-and-put below is atomic, so if
			// another thread stored a handle for this row in the meantime, the fresh handle is
			// released instead of overwriting it.
			stub = createLock(trans, pageNum, byTrans, ignoredTimeout);
			// 写入页号--加锁对象的映射关系
			RegionHandle held;
			synchronized (locks) {
				held = (RegionHandle) locks.get(pageNum);
				if (held == null)
					locks.put(pageNum, stub);
			}
			if (held != null) {
				RegionHandle.release(stub);
				// The handle that won the race may still belong to trans, in which case the call
				// counts as already locked.
				if (held.getOwner() == trans)
					return null;
				throw ErrorFactory.create("Rowid " + pageNum + " in " + getTableName()
						+ " has been locked by another process", 721152);
			}
			return stub;

		} catch (SQLException ex) {
			// Any SQLException raised above, including one from createLock, is replaced by a
			// message naming the table header for page 0 or the rowid otherwise.
			throw ErrorFactory.create((pageNum == 0 ? "Table header " : "Rowid "
					+ pageNum)
					+ " in " + getTableName() + " has been locked by another process",
					721152);
		}
	}
	/**等待页解锁*/
	protected boolean waitForUnlock(Transaction trans, int pageNum, int tmOut) throws SQLException {
		// 先看页号-加锁对象 映射表中是否有该页的映射
		RegionHandle stub = (RegionHandle) locks.get(pageNum);
		// Returns false at once when trans owns the row lock, or when there is no row lock and
		// trans owns the header lock.
		if (stub != null) {// 如果有，
			if (stub.getOwner() == trans)// 比较加锁对象的事务属主
				return false;
		} else {// 如果没有，继续检查表头锁
			stub = (RegionHandle) locks.get(0);
			if (stub != null && stub.getOwner() == trans)
				return false;
		}

		// 执行到目前为止，被锁行不是由回调事务锁定的
		while (isLocked(pageNum)) {
			// Polls every 5 ms and returns true while still locked once tmOut is used up, or on
			// interrupt. With tmOut 12 the budget goes 12, 7, 2, -3, so the wait lasts about 15
			// ms.
			if (tmOut <= 0)
				return true;
			else
				tmOut -= 5;		
			try {
				Thread.sleep(5);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				return true;
			}
		}
		return false;
	}

	protected void releaseLock(int pageNum, RegionHandle stub)
			throws SQLException {
		if (stub != null) 
		{
			// The entry is removed and then put back if it belongs to a different handle, so only
			// the mapping for stub is dropped. stub itself is released in every case, outside the
			// monitor.
			synchronized(locks)
			{
					Object obj=locks.remove(pageNum);   
						if(obj!=stub && obj!=null)
						{
							locks.put(pageNum,obj); //put it back
						}
			}
			RegionHandle.release(stub);
		}
	}

	/**
	 * <p>释放指定行上的锁定。</p>
	 * @param trans 加锁事务
	 * @param key byte[] 行号的字节形式
	 */
	protected boolean releaseLockByKey(Object trans, byte[] key) {
		// The key bytes are turned into the row number with ByteUtils.toInt.
		return releaseLockRow(trans, ByteUtils.toInt(key));
	}

	/**
	 * <p>释放指定行上的锁定。</p>
	 * @param trans 加锁事务
	 * @param pageNum int 需要释放锁的行号
	 */
	protected boolean releaseLockRow(Object trans, int pageNum) {
		RegionHandle stub;
		// Only a lock owned by trans is removed and released; a foreign lock is put back
		// untouched. The method returns false only when release throws, and true when nothing was
		// held.
		synchronized (locks) {
			stub = (RegionHandle) locks.remove(pageNum);
			if (stub != null && stub.getOwner() != trans) {
				locks.put(pageNum, stub);// put it back 
				stub = null;
			}
		}
		if (stub != null) {
			try {
				RegionHandle.release(stub);
			} catch (SQLException ex) {
				return false;
			}
		}
		return true;
	}
	//==================================== 事件组件 ===================================//
	/**
	 * <p>解除语句上的监听器。</p>
	 */
	protected void releaseStatement(AbstractStatement stmt) {
		if (stmt instanceof StatementListener)
			removeObserver((StatementListener) stmt);
	}

	/**
	 * 释放属主相同的所有加锁对象。
	 * @param trans 属主
	 */
	protected void releaseLocksOwnedBy(Object trans) {
		if (locks.getCount() > 0) {
			// The keys are snapshotted and each entry is read again, so entries removed meanwhile
			// are skipped. Release failures are ignored so that the remaining locks are still
			// freed.
			int[] keys=locks.keys();
			for(int i=0;i<keys.length;i++)
			{
				int pageNum = keys[i];
				RegionHandle stub = (RegionHandle) locks.get(pageNum);
				if (stub != null && stub.getOwner() == trans) {
					try {
						releaseLock(pageNum, stub);
					} catch (SQLException ex) {
					}
				}
			}
		}
	}

	public boolean isReleasable() {
		// A table with any lock entry is never releasable.
		return super.isReleasable() && locks.getCount() == 0;
	}

	public void releaseResources() throws SQLException {
		super.releaseResources();
		if (locks.getCount() > 0) {
			Object[] stubs;
			// The values are taken and the map cleared under the monitor, and the handles are
			// released afterwards. Errors are ignored so every handle gets a release attempt.
			synchronized (locks)
			{
				stubs=locks.values();
				locks.clear();
			}

			for (int i = 0; i < stubs.length; i++) {
				try {
					RegionHandle.release((RegionHandle) stubs[i]);
				} catch (SQLException ex) {
				}
			}
		}
	}

	/**
	 * 取得行锁定管理器中的所有锁定项数据，将它们加入到grv中。
	 * @param grv java.util.Vector
	 */
	public void collectColumns(Vector grv) throws SQLException {
		if (!isClosed() && locks.getCount() > 0) {
			int[] keys;
			Object[] objs;
			// Keys and values are read together under the monitor so their indexes line up. Each
			// pair becomes a RecordRef carrying the row number both as bytes and as an int.
			synchronized (locks) {
				keys=locks.keys();
				objs=locks.values();
			}
			for(int i=0;i<keys.length;i++)
			{
				grv.addElement(new RecordRef((RegionHandle) objs[i], this,
						ByteUtils.toBytes(keys[i]), keys[i]));
			}
		}
	}

	protected ResultSet createResultSet(Vector table, ConnectionConfig defaultTrans, String charset) throws SQLException {
		// The result columns are the record number, each table column, a text status and the
		// RecordRef object itself, so a 4-column table yields 7 columns.
		Column[] col = new Column[getColumnCount()+3];
		// ROWNUM
		col[0] = new Column(null, java.sql.ResultSetMetaData.columnNoNulls, "RECORD NUMBER", java.sql.Types.INTEGER, 1,8, 0, 0, charset);
		for (int i = 0; i < getColumnCount(); i++) {
			col[i + 1] = ColumnFactory.createColumn(getColumnAt(null, i), charset);
		}
		col[getColumnCount() + 1] = new Column(null, java.sql.ResultSetMetaData.columnNoNulls, "STATUS", java.sql.Types.VARCHAR, 1, 40, 0, 0, charset);
		col[getColumnCount() + 2] = new Column(null, java.sql.ResultSetMetaData.columnNoNulls, "STATUS", java.sql.Types.JAVA_OBJECT, 1, 40, 0, 0, charset);

		ObjectArrayList rows = new ObjectArrayList(table.size());
		if (table.size() > 0) {// 取数据
			RecordBuffer tmp = new PageCursor(1, getColumnCount());
			for (int i = 0; i < table.size(); i++) {
				RecordRef rr = (RecordRef) table.elementAt(i);
				Object[] row = new Object[col.length];
				row[0] = Equality.toInteger(rr.recordId);
				// Values are read through a one-row PageCursor. If fetchRecords finds nothing, the
				// table columns stay null while the number and status are still filled.
				if (fetchRecords(null, rr.recordId, 1, tmp, 0) > 0) {
					for (int col_i = 0; col_i < getColumnCount(); col_i++)
						row[col_i + 1] = readField(tmp.rows[tmp.position], getColumnAt(null, col_i), 96, charset);
				}
				row[getColumnCount() + 1] = rr.getDescription();
				row[getColumnCount() + 2] = rr;
				rows.add(row);
			}
		}
		return new CachedResultSet(col, rows,charset);
	}
	//==================================== 索引组件 ===================================//
	protected abstract RowIterator openCursor(int baseColNum, ColumnCondition cond, Object[] key,
			String sql,ConnectionConfig lock,String charset) throws SQLException;
	/**
	 * 根据索引查询条件获取满足条件的行。
	 * @param stmt 执行查询的 AbstractStatement
	 * @param tmp 过滤记录时使用的缓冲
	 * @param cond 查询条件
	 * @return 行迭代器对象
	 * @throws SQLException 如果索引表达式无效或查询过程中发生异常。
	 */
	protected RowIterator fetchBlock(AbstractStatement stmt,AbstractGrid tmp, ColumnCondition cond,
			int outputLen,
			ConnectionConfig lock,
			String charset) throws SQLException 
	{
		// Converts the operand and builds an SQL text key from the condition. For an unresolved
		// condition, an iterator already cached under that key is returned without any index work.
		checkOpen();
		Object tt =ColumnCondition.coerceOperand(cond,RowSource.convert(
				cond.operator, cond.operand, 96,charset),
				96,charset);
		String key = ColumnCondition.toSql(cond, tt);
		RowIterator iter=null;
		if (!cond.resolved) 
		{
			if((iter=getCached(key, cond.resolved))!=null){
				return iter;
			}
		}
		boolean closed=false;
		try {
			int baseColNum = indexMap.indexOf(cond.columnName);
			// indexOf results -1 and -2 hand the query to bindParam, and closed=true makes the
			// finally block mark that iterator active. Any other negative value is an internal
			// error.
			if (baseColNum==-2||baseColNum==-1) 
			{
				closed=true;
				return iter=bindParam(stmt,
						baseColNum,cond,tt,key,lock);
			}
			if (baseColNum<0)
				throw ErrorFactory.create("Inner error on query with index expression",384<<10);
			byte[][] cursor=encodeParams(baseColNum,0, cond.operator,
						tt, outputLen,charset);
			// A null from encodeParams means no key can match, so an empty result keyed by the SQL
			// text is returned.
			if (cursor == null)
			{
				return iter=ResultRows.empty(key);
			}
			iter=openCursor(baseColNum, cond, cursor,key,lock,charset);
			// When cond.enabled is set, each index hit is loaded into tmp and kept only if the row
			// is not null and RowUtil.matches accepts it. The kept entries become a LazyDataColumn
			// with the original direction.
			if (cond.enabled) {
				// 过滤记录
				com.valsalia.collection.IntVector rowIds = new com.valsalia.collection.IntVector(200);
				RecordBuffer tmp_cast=(RecordBuffer)tmp;
				iter.reset();
				while (iter.hasNext()) 
				{
					if (loadRecord(null, iter.getIndex(),
							tmp_cast, 1,lock.lockTimeout)
							&& !isNullRow(tmp_cast.rows[0])
							&& RowUtil.matches(cond, outputLen,charset))
						rowIds.add(iter.getBytes());
				}
				iter = new LazyDataColumn(key, rowIds, iter.direction);
			}
			return iter;
		}
		finally{
			// Runs on every return from the try block, including the empty and bindParam cases.
			// Iterators other than bindParam's are marked inactive, and unresolved conditions
			// store the result under key.
			if(iter!=null)
				iter.active=closed;
			if(!cond.resolved)
				putCache(key, iter);
		}
	}
	protected abstract Object readField(Object[] rows,com.valsalia.sql.Column col,int defaultType,
			String charset)throws SQLException;
	protected abstract int insertRecord(ResultSetLoader loader, com.valsalia.sql.Column[] parsed,
			Object[] autoGenColVals, ColumnFilter selector, ConnectionConfig defaultTrans,	String charset) throws SQLException;
	
	/**
	 * Applies the same filtering as fetchBlock but without the null-row check, and returns the
	 * IntVector of kept entries instead of an iterator.
	 */
	public Object loadRowData(AbstractGrid tmp,RowIterator iter,
			RowSource cond,int outputLen,ConnectionConfig inst,String charset)throws SQLException{
		// 过滤记录
		com.valsalia.collection.IntVector rowIds = new com.valsalia.collection.IntVector(200);
		iter.reset();
		RecordBuffer tmp_cast=(RecordBuffer)tmp;
		while (iter.hasNext()) 
		{
			if (loadRecord(null, iter.getIndex(),
					tmp_cast, 1,inst.lockTimeout)
					&& RowUtil.matches(cond, outputLen,charset))
				rowIds.add(iter.getBytes());
		}
		return rowIds;
	}

	/**
	 * <p>提交指定的行。</p>
	 * @param request 要提交的行。
	 * @throws SQLException 如果有异常发生。
	 */
	public abstract void commitRecord(ResultTask request) throws SQLException;
	public abstract void commitRecordFlagged(ResultTask helper, boolean immediate) throws SQLException;
	/**
	 * <p>通知除当前语句外的其它监听器清除缓存。</p>
	 */
	protected void resetCacheCounters(AbstractStatement stmt)
			throws SQLException {
		super.resetCacheCounters(stmt);
		// Returns early when there are no observers or when the only one is stmt itself.
		if (observers.size() == 0
				|| !(observers.size() > 1 || observers.size() == 1
						&& observers.get(0) != stmt))
			return;

		RequestQueue handler = new RequestQueue(this);
		if (observers.size() > 0) {
			// The handler is registered before the listeners are cleared, so events from
			// fireHandlers reach it.
			addHandler(handler);
			synchronized (observers) {
				// clear listener cache
				for (int i = observers.size() - 1; i >= 0; i--)
				{
					// Each listener other than stmt is removed, told to clear its cache through
					// handler and recorded as pending on it, while stmt is appended back. Walking
					// from the end keeps removeAt indexes valid, and the re-appended stmt sits
					// past the current index, so it is not revisited.
					StatementListener listener = (StatementListener) observers
							.removeAt(i);
					if (listener != stmt)// do not free self cache
					{
						listener.clearCache(handler);
						handler.addPending(listener);
					} else
						observers.add(listener);
				}
			}
		}
	}

	protected void addObserver(StatementListener stmt) {
		synchronized (observers) {
			observers.add(stmt);
		}
	}

	protected void removeObserver(StatementListener stmt) {
		synchronized (observers) {
			observers.removeFirstOccurrence(stmt);
		}
	}

	private void addHandler(RequestQueue h) {
		synchronized (handlers) {
			handlers.add(h);
		}
	}

	protected void removeHandler(RequestQueue h) {
		synchronized (handlers) {
			handlers.remove(h);
		}
	}

	protected void fireHandlers(int type, Object[] descr) {
		// One TypedKey is built per event and given to every registered handler's addToIndex.
		// Nothing is built when there are no handlers.
		if (handlers.size() > 0) {
			TypedKey me = new TypedKey(type, descr, null);
			synchronized (handlers) {
				for (int i = 0; i < handlers.size(); i++)
					((RequestQueue) handlers.get(i)).addToIndex(me);
			}
		}
	}

	/**
	 * 缓存页
	 */
	private ObjectHashtable readPages = new ObjectHashtable();
	/**
	 * writePages holds IntArrayBuffer pages and readPages holds the others, each keyed by a
	 * two-char string of row count and column count.
	 */
	private ObjectHashtable writePages = new ObjectHashtable();
	protected int defaultCacheSize(){return 20;};
	public RecordBuffer getPage(AbstractStatement owner, int len) throws SQLException 
	{
		// A len of zero or less falls back to defaultCacheSize, which is 20 here. A pooled page is
		// removed rather than read, so two callers never share one. When none matches, a new
		// IntArrayBuffer is made for a BufferedRowSet owner and a PageCursor otherwise.
		if(len<=0)
		{
			len=defaultCacheSize();
		}
		//从缓存中取出可复用的页，没有则新建
		StringBuffer key = new StringBuffer(3);
		key.append((char) len);
		key.append((char) getColumnCount());
		String k = key.toString();// 用作缓存的键
		RecordBuffer cache=null;
		if (owner instanceof BufferedRowSet) 
		{
				synchronized (writePages) 
				{/*当使用BufferedRowSet时*/

				cache = (RecordBuffer) writePages.remove(k);
				if (cache == null) {
					cache = new IntArrayBuffer(len, getColumnCount());
				}
			}
		}
		else
			synchronized (readPages) 
			{/*其它情况使用PageCursor*/
					cache = (RecordBuffer) readPages.remove(k);
					if (cache == null) {
						cache = new PageCursor(len, getColumnCount());
					}			
			}
		return cache;
	}
	/**
	 * 将页放回缓存，缓存超过50个时先清空
	 * @param c
	 */
	protected void cachePage(AbstractGrid c) {
			if(c!=null)
		{
			// The page is reset and filed under the same row/column key that getPage builds,
			// replacing any page already there. A pool holding more than 50 pages is emptied
			// before the put, so it never holds more than 51.
			c.reset();
			StringBuffer key = new StringBuffer(3);
			key.append((char) c.rowCount);
			key.append((char) c.columnCount);
			String k = key.toString();// 用作缓存的键
			if (c instanceof IntArrayBuffer) {// 当使用BufferedRowSet时
				synchronized (writePages) {
					if (writePages.size() >50) {// 设置最多缓存页数量
						writePages.clear();
					}
					writePages.put(k, c);
				}
			} else
				synchronized (readPages) {
					if (readPages.size() > 50) {
						readPages.clear();
					}
					readPages.put(k, c);
				}
		}
	}
}
