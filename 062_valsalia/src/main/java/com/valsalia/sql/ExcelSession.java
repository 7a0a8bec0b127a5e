/*
 * Abstract table session that tracks row and whole-table locks, notifies pending-change filters
 * and pools cursor buffers for its subclasses. Locks sit in lockTable, keyed by row id bytes or
 * Constants.TABLE_LOCK_KEY. acquireLock polls an existing table lock, then calls the abstract
 * lockRecord and stores the result under a copied key; releaseLock, matches, release and
 * releaseCache remove entries and call ObjectList.release. flushCache moves registered
 * RowFilterScan listeners onto a new PendingChanges filter, which applyFilters and applyFilter
 * then feed. openRecord resolves a column lookup by a metaCache level through buildFilter, an
 * index read or a query plan, and caches the result.
 */
package com.valsalia.sql;

import com.valsalia.core.ByteArrayVector;
import com.valsalia.collection.RangeList;
import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.ObjectList;
import com.valsalia.aggregate.Converter;
import com.valsalia.expression.Expression;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.Constants;
import com.valsalia.global.DoublyLinkedList;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.IntArrayList;
import com.valsalia.global.KeyEquality;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectHashtable;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.MemoryResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * 带行锁、变更过滤器与游标缓冲池的表会话
 *
 */
public abstract class ExcelSession extends AbstractTable2{    

	/**
	 * 用<rowId, 锁对象>对存放行记录锁, 以及表锁(Constants.TABLE_LOCK_KEY)
	 */
	private ObjectHashtable lockTable = new ObjectHashtable(100);
	
	/**
	 * <row filter>记录变更监听器
	 */
	private DoublyLinkedList listeners = new DoublyLinkedList();
	
	/**
	 * <row filter>行变更事件过滤器
	 */
	private ObjectArrayList rowFilters = new ObjectArrayList();
	
	/** 游标缓冲池 */
	private ObjectHashtable bufferPool = new ObjectHashtable();
	
	/**
	 * 读取指定地址上的磁盘块
	 */
	protected abstract byte[] readBlock(byte[] addr, int length) throws SQLException;
	
	/**
	 * 一次性读取多行记录
	 */
	protected boolean scanRows(TableHandle session, byte[] colNames, CursorBuffer cursor,
			int startRow, int endRow) throws SQLException {
		// Resets the cursor position, count and range before readRows fills cursor.rows, so counts
		// from an earlier read do not carry over; the result is true when at least one row was
		// read.
		try{
			cursor.position=0;
			cursor.count = 0;
			cursor.setRange(0,startRow);
			cursor.count=readRows(session,colNames,startRow,cursor.rows,cursor,endRow);
			return cursor.count>0;
		}catch(java.lang.NullPointerException e){
			// Any NullPointerException inside the read becomes an SQLException with code 393216
			// that names the table as possibly closed.
			throw ErrorFactory.create(
				"Maybe you are trying to access a closed table " + getName(), 
				393216);
		}
	
	}

	/** 表属性位，默认为0
	 */
	protected int getOptions(){
		// Option bits for this table; the value is passed to new CursorBuffer objects and forms
		// the third character of the pool key in acquireBuffer.
		return 0;
	}
	/**
	 * Returns how many rows were read; scanRows stores it as cursor.count and queryRows treats
	 * zero as a missing row, and callers in this class pass row bytes in the byte-array argument
	 * after the session.
	 */
	abstract protected int readRows(TableHandle session, byte[] colNames, int startRow, byte[][] row, 
		CursorBuffer cursor, int endRow) throws SQLException;
	/**
	 * 生成对指定记录的更新数据
	 */
	abstract protected byte[] buildUpdateRow(TableResultSet rowset, byte[] sqlExpr,
		CursorBuffer cursor, Object otherArgs, Object[] paramValues,
		Object[] paramTypes, int[] paramOrders, boolean ignoreGiveScore,
		ConnectionInfo conninfo, String e_tag)
		throws SQLException; 

	abstract protected boolean writeRecord(TableResultSet rowset, byte[] sqlExpr, boolean isCreate, ConnectionInfo conninfo, String e_tag)
	throws SQLException;

	
	/**
	 * 检查数据值是否为null
	 */
	protected static boolean isNull(Object value){
		return value == null;
	}

	
	protected ExcelSession(
		String filename, 
		String password,
		int options, 
		int charset,
		int logpolicy,
		int pagesize,
		int version
		) 
		throws SQLException 
	{
		super(filename, password, options, charset, logpolicy, pagesize, version);			
	}

	
	/**
	 * 锁住指定记录或文件
	 * @param session 锁发起者
	 * @param where 指定要锁的记录号
	 * @param type 锁模式
	 * @param timeout 超时设置
	 * @return 锁对象
	 */
	protected abstract ObjectList lockRecord(
		Object session, byte[] where, boolean type, int timeout
	) throws SQLException;
	
	
	/**
	 * 判断指定行记录或表头是否被加锁, 不区分锁拥有者
	 * 
	 */
	protected boolean isLocked(byte[] where) throws SQLException {
		// Ownership is ignored: a lock on this row or on the whole table makes it true, and
		// waitForLock polls this until it turns false.
		return lockTable.get(where) != null || lockTable.get(Constants.TABLE_LOCK_KEY) != null;
	}
	
	
	/**
	 * 锁住指定行记录或整体表, 如果已加锁则不做任何处理
	 * 
	 * @param session Connection拥有者
	 * @param where 锁对象, 行或者表头
	 * @param type 锁模式
	 * @param timeout 加锁超时时间
	 * 
	 * @return 锁对象
	 * @exception 资源已被加锁
	 */
	protected ObjectList acquireLock(Object session, byte[] where, boolean type, int timeout) throws SQLException {
		try {
			// A row lock already held by the same session returns null, meaning no new lock was
			// taken; releaseLock ignores a null lock, so callers can pass the result straight
			// back.
			ObjectList d = (ObjectList) lockTable.get(where);
			
			/* 行锁没有, 则判断整体表锁 */
			if (d == null) {
				// Waits in 5 ms steps while another owner holds the table lock; with timeout 12
				// the loop sleeps at elapse 0, 5 and 10 and throws at 15, since 15 > 12.
				int elapse = 0;
				/* 表锁 */
				while ((d = (ObjectList) lockTable.get(Constants.TABLE_LOCK_KEY)) != null) {
                    
					/* 相同拥有者, 则不加锁 */
					if (d.getOwner() == session) {
						// The same session's table lock already covers every row, so no row lock
						// is taken.
						return null;
					}
					
					if (elapse > timeout) {
						throw ErrorFactory.create(
								"Table "  + getName() + " has been locked by another process",
								721152);
					}
					
					elapse += 5;
					/* 等待五毫秒 */
					try {
						Thread.sleep(5);
					} catch (InterruptedException e1) {
						
					}
				}
				
			} else {
				/* 已经加了行锁, 相同拥有者则返回 */
				if (d.getOwner() == session) {
					return null;
				}
			}
			
			// Reached when nothing is locked, when the table lock has cleared, or when another
			// owner holds the row lock; in that last case no wait happens here and lockRecord gets
			// the full timeout.
			d = lockRecord(session, where, type, timeout);
			
			// The key is stored as a copy so later changes to the caller's array cannot alter the
			// map key; a null from lockRecord stores nothing.
			if (d != null) {
				/* 数据拷贝 */
				lockTable.put(ArrayUtil.copy(where), d);
			}
			
			return d;
		} catch (SQLException ex) {
			// Every SQLException, from the table-lock timeout or from lockRecord, is rethrown as a
			// lock conflict with code 721152; the table-header text is chosen only when where is
			// the very TABLE_LOCK_KEY reference.
			throw ErrorFactory.create(
				(where == Constants.TABLE_LOCK_KEY  ? "Table header " 
					: "Rowid " + KeyEquality.format(where, null)) + " in " + getName()  + " has been locked by another process",
				721152
				);
		}
	}
	
	/**
	 * 用于记录锁的通知等待锁解除
	 * 
	 * @param lockObject 锁对象, 可能是行记录或者表头
	 * @return false表示已接收到通知, 可以继续操作; true表示超时
	 */
	protected boolean waitForLock(TableHandle handle, byte[] lockObject, int timeout) throws SQLException {
		// No wait when this handle owns the row lock or, when the row has no lock, the table lock;
		// owners are compared by reference.
		ObjectList d = (ObjectList) lockTable.get(lockObject);
		
		if (d != null) {
			/* 已加创建者已被加过锁, 不应wait */
			if (d.getOwner() == handle) {
				return false;
			}
		} else {
			d = (ObjectList) lockTable.get(Constants.TABLE_LOCK_KEY);
			if (d != null) {
				/* 已加创建者已被加过锁, 不应wait */
				if (d.getOwner() == handle) {
					return false;
				}
			}
		}
		
		/* 不断判断, 直到锁释放或者超时 */
		while (isLocked(lockObject)) {
			// The budget drops by 5 per sleep and true is returned once it is zero or below while
			// still locked; with timeout 12 it sleeps at 12, 7 and 2, then returns true at -3.
			if (timeout <= 0) {
				/* 超时 */
				return true;
			} else {
			    timeout -= 5;
			}
			// An interrupt is ignored and the wait goes on.
			try {
				Thread.sleep(5);
			} catch (InterruptedException e1) {
				/* just ignore */
			}
		}
		
		return false;
	}
	
	
	/**
	 * 解锁
	 * @param where 释放的锁对象
	 */
	protected void releaseLock(byte[] where, ObjectList d) throws SQLException {
		/* 没有加锁 */
		if (d == null)
			return;
		
		// Lookup and removal share one lock on lockTable; if the stored entry is no longer d it
		// was replaced after d was taken, so it is put back and only d is dropped.
		synchronized (lockTable) {
			Object o = lockTable.remove(where);
			if (o != d) {
				/* 锁后被更新过(升级), 还原数据 */
				if (o != null) {
					lockTable.put(ArrayUtil.copy(where), o);
				}
			}
		}
		
		// d is released even when its map entry had already been replaced or removed.
		ObjectList.release(d);
	}
	
	/**
	 * 判断锁拥有者
	 */
	protected boolean matches(Object testee, byte[] where) {
		ObjectList r = null;
		synchronized (lockTable) {
			// The entry is removed first and put back under a copied key when another owner holds
			// it; only a lock owned by testee is released, and false comes back only when that
			// release throws.
			r = (ObjectList) lockTable.remove(where);
			/* 删掉再判断, 如果不匹配, 放回去 */
			if (r != null && r.getOwner() != testee) {
				lockTable.put(ArrayUtil.copy(where), r);
				r = null;
			}
		}
		
		/* 解锁 */
		if (r != null) {
			try {
				ObjectList.release(r);
			} catch (SQLException e) {
				return false;
			}
		}
		
		return true;
	}
	
	protected void onStatementClose(TableBase stmt) {
		// A closing RowFilterScan is unregistered so later flushCache calls no longer hand it a
		// filter.
		if (stmt instanceof RowFilterScan) {
			removeListener((RowFilterScan) stmt);
		}
	}
	
	/**
	 * 释放指定拥有者持有的所有锁
	 * 
	 * @param session
	 */
	protected void release(Object session) {
		// Walks a snapshot of the entries, keys in pairs[0] and values in pairs[1] at the same
		// index, and releases each lock owned by session; a failed release is skipped so the rest
		// are still freed.
		if (lockTable.size() > 0) {
			Object[][] pairs = lockTable.entries();
			Object[] keys = pairs[0];
			Object[] values = pairs[1];
			
			for (int i = 0; i < keys.length; i++) {
				ObjectList r = (ObjectList) values[i];
				if (r != null && r.getOwner() == session) {
					try {
						releaseLock((byte[]) keys[i], r);
					} catch (SQLException e) {
						
					}
				}
			}
		}
	}
	
	
	public boolean isIdle(){
		// Idle needs the superclass to be idle and no lock entries left.
		return super.isIdle() && lockTable.size() == 0;
	}
	
	/**
	 * Values are taken and the map cleared inside one synchronized block, so locks added
	 * afterwards are untouched; the old locks are then released outside it, ignoring failures.
	 */
	public void releaseCache() throws SQLException{
		super.releaseCache();
		int listsize = lockTable.size();
		if (listsize > 0) {
			int i;
			Object[] sessions;
			synchronized (lockTable) {
				sessions = lockTable.values();
				lockTable.clear();
				i = 0;
			}
			for (; i < sessions.length; i++) {
				try {
					ObjectList.release((ObjectList) sessions[i]);
				} catch (SQLException e) {
				}
			}
		} 
	}
	
	protected int bytesToInt(byte[] a) {
		return ByteCodec.toInt(a);
	}
	
	protected byte[] intToBytes(int i) {
		return ByteCodec.toBytes(i);
	}

	protected abstract boolean isDeleted(byte[] row);
	protected abstract boolean isEmptyRecord(byte[] row);
	protected abstract byte[] getNullRecord();
	protected abstract byte[] getHeader();
	/**
	 * Length of the row id part of a lock key; collectRows passes it to each RowReference.
	 */
	protected abstract int getRowIdLength(byte[] bs) throws SQLException;
	/**
	 * 将这张表上的锁对象加入到list中
	 * @param list
	 * @throws SQLException 
	 */
	public void collectRows(Vector list) throws SQLException {
		// Nothing is added for a closed table or when no locks are held; entries are copied under
		// the lock and each becomes a RowReference with its owner, this table, the key, its row id
		// length and getLockStatus().
		if (!isClosed() && lockTable.size() > 0) {
			Object[][] pairs;
			
			synchronized (lockTable) {
				pairs = lockTable.entries();
			}
			
			Object[] keys = pairs[0];
			Object[] values = pairs[1];
			
			for (int i = 0; i < keys.length; i++) {
				byte[] key = (byte[]) keys[i];
				list.addElement(
					new RowReference(
						((ObjectList) values[i]).getOwner(),
			    		this,
			    		key,
			    		getRowIdLength(key),
						getLockStatus()));
			}
		}
	}
	
	
	/**
	 * 将结果封装到resultset中: 记录号、各字段、状态及行引用
	 * 
	 * @param g
	 * @param e_tag
	 * @return ResultSet
	 */
	protected ResultSet queryRows(Vector g, String e_tag) throws SQLException {
		// Column layout: record number at 0, table fields at 1 to getCount(), then a status column
		// and last the RowReference itself; with 3 fields that makes 6 columns, status at 4 and
		// the reference at 5.
		ColumnDescriptor[] columnDefs = new ColumnDescriptor[getCount() + 3];
		columnDefs[0] = new ColumnDescriptor(null, 0, "RECORD NUMBER",
		        4, 1, 8, 0, 0, e_tag);
		
		for (int i = 0; i < getCount(); i++) {
			columnDefs[1 + i] = ResultColumn.toColumn(getField(i), e_tag);
		}
		
		columnDefs[getCount() + 1] = new ColumnDescriptor(null, 0, "STATUS",
		        12, 1, 40, 0, 0, e_tag);
		columnDefs[getCount() + 2] = new ColumnDescriptor(null, 0, "STATUS",
		        2000, 1, 40, 0, 0, e_tag);
		
		ObjectArrayList rows = new ObjectArrayList(g.size());
		
		if (g.size() > 0) {
		    // One single-row cursor from the pool serves every reference in turn.
		    CursorBuffer cursor = this.acquireBuffer(1);
			for (int i = 0; i < g.size(); i++) {
				RowReference row = (RowReference) g.elementAt(i);
				Object[] elements = new Object[columnDefs.length];
				elements[0] = KeyEquality.valueOf(row.recordNumber);
				/* 直接读取该行记录 */
				if (this.readRows(null, row.rowId, 1, null, cursor, 0) > 0) {
				    for (int j = 0; j < getCount(); j++) {
						elements[j + 1] = evaluate(cursor, columnDefs[j + 1], 32, e_tag);
					}
				}
				
				elements[1 + this.getCount()] = row.getStatus();
				elements[1 + this.getCount() + 1] = row;
				rows.add((Object) elements);
			}
		}
		
		return new MemoryResultSet(columnDefs, rows, e_tag);
	}

	/**
	 * openRecord calls this for kinds 1 and 2 and for non-index levels, and its plan branch later
	 * casts the result to TypedParams.
	 */
	abstract protected TypedParams buildPlan(int bestLevel, ColumnDef valueInfo, int maxrows, String e_tag)
	    throws SQLException;
	abstract protected boolean checkPlan(int bestLevel, TypedParams plan, int maxrows, String tlocale)
	    throws SQLException;
	abstract protected ColumnValue executeQuery(int idx, ColumnDef valueInfo, TypedParams plan, String cacheName, int maxrows, String ac_tag)
	    throws SQLException;
	/**
	 * 通过指定索引整理数据 
	 * @param ctx 数据环境
	 * @param valueInfo 数据表达式
	 * @param maxrows 所需记录数
	 * @return 始终返回非null值，未找到时返回KeyedArray.createEmpty
	 * @throws SQLException 
	 */
	protected ColumnValue openRecord(
	    ResultGrid ctx, ColumnDef valueInfo, int maxrows, ConnectionInfo conninfo, String e_tag
    ) throws SQLException 
    {
		// findLevel picks the access path: -1 and -2 go to buildFilter, other negative values are
		// an internal error, and a non-negative value selects a metaCache entry that is either an
		// IndexDefinition or served by a query plan.
		checkOpen();
		
		// 先决策索引级别
		int bestLevel = metaCache.findLevel(valueInfo.indexExpr);
		Object extParam;
		
	    // 按类型初始化地址/字面值
        switch(valueInfo.kind)
        {
        // For kinds 1 and 2 a TypedParams already held in valueInfo.value is reused; otherwise a
        // plan is built.
        case 1:
        case 2 :
            
            if(valueInfo.value instanceof TypedParams){
                
                extParam = (TypedParams)valueInfo.value;
                break;
            }
            
            extParam = buildPlan(bestLevel,valueInfo,conninfo.flags,e_tag);
            break;
            
        // Other kinds build a plan when the chosen level is not an index; with an index, or with
        // level -1 or -2, the value becomes an expression converted for the column.
        default :
            if(bestLevel >= 0 && !(metaCache.get(bestLevel)instanceof IndexDefinition)){
                extParam = buildPlan(bestLevel,valueInfo,conninfo.flags,e_tag);
                break;
            }
            
            extParam = Expression.create(valueInfo.opCode,valueInfo.value, conninfo.flags,e_tag);
            extParam = ColumnDef.convert(valueInfo,extParam,conninfo.flags,e_tag);
            break;
        }
		
		// One key serves the cache lookup, every result built below and the putCache call in
		// finally.
		String key = ColumnDef.cacheKey(valueInfo, extParam);
		ColumnValue colValues = null;
		
		// 开始查找列值
		
		/* 尝试命中缓存 */
		if (!valueInfo.noCache) {
		    // On a hit the finally block still runs, so the cached value gets isNull set to false
		    // and is put back under the same key.
		    colValues = this.borrowCached(key, valueInfo.noCache);
			if (colValues != null) {
				// 已在列级缓存中，能用
			    return colValues; 
		    }
		}
		
		boolean isNull = false;
		try {
			// Row-number levels get isNull set to true on their result through the finally block.
			if(bestLevel == -2 || bestLevel == -1){
			    isNull = true;
			    colValues = this.buildFilter(bestLevel, valueInfo, extParam, key, conninfo);
			    return colValues;
			}else if(bestLevel < 0) {
				throw ErrorFactory.create(
						"Inner error on query with index expression",
						393216);
			}
		
		    // Index levels go through encodeValues and session.readIndex; other levels treat
		    // extParam as the TypedParams plan built above, and checkPlan decides whether
		    // executeQuery runs or an empty result is returned.
		    Object indexObject = metaCache.get(bestLevel);
		    if (indexObject instanceof IndexDefinition) {
			    /* 编码索引表达式, 取得索引可处理部分的二进制表达式 */
			    byte[][] indexValues = encodeValues(
						bestLevel, 0, 
						valueInfo.opCode, extParam, maxrows, e_tag
					);
				
				/* null表示未找到索引, 正常退出 */
				if (indexValues == null) {
					colValues =  KeyedArray.createEmpty(key);
					return colValues;
				} else {
					/* 直接从索引里面读数据 */
					colValues  = new KeyedArray(key, 
						session.readIndex(
							(IndexDefinition) indexObject,
							valueInfo, 
							indexValues, 
							conninfo, 
							e_tag
							), 77);
				}
			}
		    else {
			    TypedParams snapshot = (TypedParams) extParam;
			    ColumnDef  mutable = valueInfo;
			    
				if (checkPlan(
						bestLevel, 
						snapshot,
						maxrows,
						e_tag
						)){
				    colValues = executeQuery(bestLevel,mutable,snapshot, key, maxrows,e_tag);
				}
				else{
				    colValues = KeyedArray.createEmpty(key);
				}
			}
		    
			/* 按条件逐行过滤结果 */
			if (valueInfo.filterRows && colValues.getRowCount() > 0) {
				// Row filtering needs ctx to be a CursorBuffer; each candidate is read into it up
				// to conninfo.rowLimit and kept only when its first value is non-null and
				// Converter.isTrue accepts it, and the kept rows replace the result under the same
				// key and type.
				ByteArrayVector nrows = new ByteArrayVector(200);
				CursorBuffer cursor = (CursorBuffer)ctx;
				
				colValues.rewind();
				while (colValues.hasNext()) {
				
					/* 读取指定行的所有记录 */
				    boolean hasRow = scanRows(null, colValues.getBytes(), cursor,
							1, conninfo.rowLimit);
				    if (hasRow && !isNull(cursor.values[0])) {
						if (Converter.isTrue(valueInfo, maxrows, e_tag)) {
							nrows.add(colValues.getBytes());
						}
					}
				}
				
				colValues = new LobColumn(key, nrows, colValues.type);
			}
	        return colValues;
		} finally {
			// The finally block also runs when an exception escapes, so putCache may get null or
			// the result from before row filtering; empty results are cached like any other unless
			// noCache is set.
			if (colValues != null) {
				colValues.isNull = isNull;
			}
			
			/* 缓存查询结果 */
			if (!valueInfo.noCache) {
				putCache(key, colValues);
			}
		}
	}
	
	/**
	 * 获取指定行列值
	 * @param cursor 游标
	 * @param columnMeta 列对象
	 * @param type 数据类型
	 * @param e_tag 区域
	 * @return 返回对象数据对象
	 * @throws SQLException 转换异常
	 */
	abstract protected Object evaluate(Object cursor,ColumnMeta columnMeta, int type, String e_tag)throws SQLException;
	/**
	 * 对rows中的各行按表达式过滤，返回满足条件的行集合
	 */
	public Object fetchValue(
		ResultGrid cursor,
	    ColumnValue rows,
	    Expression fun,
	    int dataType,
	    ConnectionInfo conninfo,
	    String e_tag
	    ) throws SQLException {
		
		// Same per-row test as the filtering step of openRecord but without the null check on the
		// first value: each row is read into the cursor and its bytes kept when a row is found and
		// fun holds.
		ByteArrayVector  nrows = new ByteArrayVector(200);
	    rows.rewind();
		CursorBuffer cursorBuffer = (CursorBuffer) cursor;
	    
		while (rows.hasNext()) {
			boolean r = scanRows(null, rows.getBytes(), cursorBuffer, 1, conninfo.rowLimit);
			if (r) {
				if (Converter.isTrue(fun, dataType, e_tag)) {
					nrows.add(rows.getBytes());
				}
			}
		}
		
		
		return nrows;
	}
	
	
	protected abstract byte[] buildKey(
		TableResultSet nrows,
		int[] conditions, 
		Object[] paramValues,
		BindParams bindParams,
		ConnectionInfo conninfo , 
		String e_tag) throws SQLException;
	
	public abstract void writeRow(BinaryRequest request) throws SQLException;
	
	public abstract void writeRowChecked(BinaryRequest request, boolean isCreate) throws SQLException;
	

	/**
	 * 刷新时为其它并发statement登记行变更过滤器
	 * @exception SQLException
	 */
	protected void flushCache(TableBase stmt) throws SQLException {
		// After the superclass flush, a new PendingChanges filter is made only when a registered
		// scan other than stmt exists; each such scan moves off the listener list onto the filter,
		// while stmt stays registered.
		super.flushCache(stmt);
		
		if (listeners.size() == 0) {
			return;
		}
		
		if (listeners.size() > 1 ||
				(listeners.size() == 1 && listeners.get(0) != stmt)) {
			PendingChanges filter = new PendingChanges(this);
			if (listeners.size() > 0) {
				addFilter(filter);
				
				synchronized (listeners) {
					// Walking down from the end lets stmt be re-appended at the tail without being
					// seen again; for [a, stmt, b] the loop moves b, re-adds stmt, moves a,
					// leaving [stmt].
					for (int i = listeners.size() - 1; i >= 0; --i) {
						RowFilterScan s = (RowFilterScan) listeners.removeAt(i);
						if (s == stmt)
							listeners.addLast(s);
						else {
							s.setRowFilter(filter);
							filter.addScan(s);
						}
					}
				}
			}
			
		}
		
	}
	
	/**
	 * 登记变更监听器
	 */
	protected void addListener(RowFilterScan s) {
		synchronized (listeners) {
			listeners.addLast(s);
		}
	}

	/**
	 * 取消变更监听器
	 */
	protected void removeListener(RowFilterScan s) {
		synchronized (listeners) {
			listeners.remove(s);
		}
	}
	
	/**
	 * 增加行变更过滤器
	 */
	private void addFilter(PendingChanges filter) {
		synchronized (rowFilters) {
			rowFilters.add(filter);
		}
	}
	
	protected void removeFilter(PendingChanges filter) {
		synchronized (rowFilters) {
			rowFilters.remove(filter);
		}
	}
	
	
	/**
	 * The unsynchronized size check skips building a FilterRecord when no filter exists; otherwise
	 * one record goes to each filter while rowFilters is locked.
	 */
	protected void applyFilters(byte[] rowId, byte[] rowData) {
		if (rowFilters.size() > 0) {
			FilterRecord record = new FilterRecord(rowId, rowData, null);
			
			synchronized (rowFilters) {
				for (int i = 0; i < rowFilters.size(); i++) {
					PendingChanges filter = (PendingChanges) rowFilters.get(i);
					filter.notifyRecord(record);
				}
			}
		}
		
	}
	
	/**
	 * Like applyFilters but sends only the row id to each filter.
	 */
	protected void applyFilter(byte[] rowId) {
		if (rowFilters.size() > 0) {
			synchronized (rowFilters) {
				for (int i = 0; i < rowFilters.size(); i++) {
					PendingChanges filter = (PendingChanges) rowFilters.get(i);
					filter.notifyRowId(rowId);
				}
			}
		}
		
	}
	
	/**
	 * Used by acquireBuffer when no positive row count is given.
	 */
	protected abstract int getTotalRows() throws SQLException;
	
	/**
	 * 创建游标，优先从缓冲池中取用
	 * @param i_maxrows 不大于0时取总行数
	 */
	public CursorBuffer acquireBuffer(int i_maxrows) throws SQLException  {
		// Buffers are pooled by shape: the key is three chars from the row count, column count and
		// option bits, so 1 row of a 4-field table with options 0 looks up the chars 1, 4 and 0.
		int n = i_maxrows <= 0 ? getTotalRows() : i_maxrows;
		
		StringBuffer sk = new StringBuffer(3);
		sk.append((char)n);
		sk.append((char)getCount());
		sk.append((char)getOptions());
		
		String k = sk.toString();
		        
		CursorBuffer pb;
		
		synchronized (bufferPool) { 
			// remove rather than get, so a pooled buffer goes to one caller only; a miss builds a
			// new buffer.
			pb = (CursorBuffer) bufferPool.remove(k);
			if (pb == null) {
				pb = new CursorBuffer(n, getCount(), getOptions());
			}
		}
		
		return pb;
	}
	
	
	protected void releaseBuffer(ResultGrid cursor) {
		if (cursor != null) {
			// The buffer is reset and keyed by its own rowCount, columnCount and options, which
			// must match acquireBuffer's key for reuse; once the pool holds more than 50 entries
			// it is cleared before the put.
			cursor.reset();
			
			StringBuffer sk = new StringBuffer(3);
			sk.append((char)cursor.rowCount);
			sk.append((char)cursor.columnCount);
			sk.append((char)((CursorBuffer) cursor).options);
			
			String k = sk.toString();
			
			synchronized (bufferPool) {
				if (bufferPool.size() > 50) {
					bufferPool.clear();
				}
				
				bufferPool.put(k, cursor);
			}
		}
	}

    /**
     * Builds a row-number result as a LobColumn of blocks read through readBlock, from the offset
     * or section chosen by valueInfo.opCode and the shape of extParam; any other combination gives
     * an empty KeyedArray.
     */
    protected ColumnValue buildFilter(
        int indexlevel, ColumnDef valueInfo, Object extParam, String cname, 
        ConnectionInfo conninfo
    ) throws SQLException {
        /* 取出指定偏移量上的值 */
        if (valueInfo.opCode == 1036
                && extParam instanceof Number) {
            /* 如果指定了超出范围的数据下标, 返回空结果 */
            int offset = ((Number) extParam).intValue();
            // Offsets start at 1, so 0 or less, or one failing isWithinLimit, returns an empty
            // result before any read.
            if (offset < 1 || !isWithinLimit(offset, conninfo)) {
                return KeyedArray.createEmpty(cname);
            }
            ByteArrayVector rows = new ByteArrayVector(1);
            /* 数据下标从1开始 */
            rows.add(readBlock(getNullRecord(), ((Number) extParam).intValue()));
            
            return new LobColumn(cname, rows, valueInfo.resultType);
        }
        RangeList section = null;
        
        // A single number yields a section from calculateSingle over rows 1 to resolveIndex(false,
        // conninfo.rowLimit).
        if (extParam instanceof Number) {//形如行号=100
            section = RowIdSet.calculateSingle(
					 1,
					resolveIndex(false, conninfo.rowLimit),
					valueInfo.opCode, ((Number) extParam).intValue());
        } else if (extParam instanceof Object[]) {
            Object[] values = (Object[]) extParam;
            IntArrayList list = new IntArrayList(values.length);
        	
        	// Non-numeric array entries are dropped; for opCode 1081 only positive values inside
        	// isWithinLimit are kept.
        	for (int i = 0; i < values.length; i++) {
				if (values[i] instanceof Number) {
				    int value = ((Number) values[i]).intValue();
				    if (valueInfo.opCode == 1081) {
		                if(value > 0 && isWithinLimit(value, conninfo)) {
		                    list.add(value);
		                }
		            } else {
		                list.add(value);
		            }
				}
			}
        	
            // opCode 1081 needs at least one kept value, and 1078 exactly two in ascending order;
            // for 1078 with [10, 3] the section stays null and the result is empty.
            if ((valueInfo.opCode == 1081 && list.getSize() > 0)
                    || (valueInfo.opCode == 1078 && list.getSize() == 2 && list
                            .get(0) <= list.get(1))) {
                if (valueInfo.opCode == 1081) {
					section = RowIdSet.calculateScope(
					        1,
							resolveIndex(false,conninfo.rowLimit),
							valueInfo.opCode, list.toArray());
                } else {//是范围值
                    section = RowIdSet.calculatePair(
							1, 
							resolveIndex(false,conninfo.rowLimit),
							valueInfo.opCode, list.get(0),
						    list.get(1));
					
                }
            }
        } else if(valueInfo.opCode == 1093 || valueInfo.opCode == 1091){
            // opCodes 1093 and 1091 with a non-number, non-array parameter cover the whole span
            // from 1 to resolveIndex(false, conninfo.rowLimit).
            section = new RangeList(5);
            section.add(
				1, 
				resolveIndex(false,conninfo.rowLimit));
        }
        
        if (section == null) {
            return KeyedArray.createEmpty(cname);
        }
        
        // One block is read per row of the section, with rows.getDataLength() as the length
        // argument.
        ColumnValue rows = RowIdSet.createRowSet(cname, section);
        ByteArrayVector covalues = new ByteArrayVector(1);
        for (rows.rewind(); rows.hasNext();) {
            covalues.add(readBlock(getNullRecord(), rows.getDataLength()));
        }
        
        return new LobColumn(cname, covalues, valueInfo.resultType);
    }
}
