/*
 * Base class for tables whose subclasses supply the storage and lock operations, while it caches
 * filter results per table under string keys. acquireEntry either returns a cached ColumnBase or,
 * on a miss, parks a placeholder under the key and returns null. The caller then owns that key and
 * must call storeEntry for it, since other threads asking for the same key poll every 20 ms until
 * the placeholder is replaced or removed. joinTables chains the results of several condition
 * expressions through joinStep, which reuses and fills this cache, and onListenerEvent empties the
 * cache when the table changes.
 */
package com.valsalia.sql;

import com.valsalia.rowset.ByteRowList;
import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.LockableObject;
import com.valsalia.expr.BinaryExpr;
import com.valsalia.global.IntObjectMap;
import com.valsalia.global.IntList;
import com.valsalia.global.SyncHashTable;
import com.valsalia.sql.ColumnInfo;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * 表的抽象基类，维护条件查询结果的高速缓存。
 */
public abstract
class Table extends LockableObject {

	/** 缓存中正在计算的条目的占位符 */
	private static final transient Object placeholder = new Object();

	// 锁类型
	protected static final int LOCK_EXCLUSIVE_READ_WRITE = 1;

	/**
	 * The lock type codes 1 to 4 double as open-mode values in getLockDescription, and
	 * isSharedLock treats 2 and 3 as shared.
	 */
	protected static final int LOCK_SHARED_WRITE = 2;

	protected static final int LOCK_SHARED_READ_WRITE = 3;

	protected static final int LOCK_EXCLUSIVE_READ = 4;

	// =========================================================================================================================
	// 表的类型
	protected int tableType;

	/** The mode the table's files are open in, 0 to 6 as the lock description names them. */
	protected int activeOpenMode;

	/** Column name to column number, with the pseudo columns of the record number. */
	protected transient com.valsalia.global.ObjectIntHashtable fileHolder = null;

	// =========================================================================================================================

	protected transient IntObjectMap recordMap = null;

	protected static final int NO_LOCK_OWNER = -1;

	protected static final int NO_LOCK_HOLDER = -2;

	// =========================================================================================================================
	// 高速缓存条目

	/** 高速缓存表 */
	protected transient SyncHashTable cache = null;

	/** 高速缓存限制 */
	private transient int cacheLimit;

	/** 高速缓存占用的字节数 */
	private transient int cacheBytes = 0;

	/** 高速缓存条目引用总计数 */
	private transient int cacheCount = 0;

	public static final int MAX_SIZE = 1000000;

	/** 高速缓存对象的负担字节数 */
	private static final int OVERHEAD_BYTES = 1024;

	// =========================================================================================================================
	// 表的锁类型描述

	protected String getTypeName() { return "table"; }

	/**
	 * 描述表当前的锁状态。
	 */
	protected String getLockDescription() {
		// A closed table reports CLOSED. Otherwise the open mode picks the label, with 5 and 6
		// both giving SHARED READ, and a table for which isFree holds gets " idle" appended, as in
		// "SHARED WRITE idle".
		String timeoutDecription = null;
		if (this.isClosed())
			timeoutDecription = "CLOSED";
		else {
			// activeOpenMode holds the open mode, and 0 means exclusive write.
			switch (this.activeOpenMode) {
				case 0:
					timeoutDecription = "EXCLUSIVE WRITE";
					break;
				case LOCK_EXCLUSIVE_READ_WRITE:
					timeoutDecription = "EXCLUSIVE READ/WRITE";
					break;
				case LOCK_SHARED_WRITE:
					timeoutDecription = "SHARED WRITE";
					break;
				case LOCK_SHARED_READ_WRITE:
					timeoutDecription = "SHARED READ/WRITE";
					break;
				case LOCK_EXCLUSIVE_READ:
					timeoutDecription = "EXCLUSIVE READ";
					break;
				case 5:
				case 6:
					timeoutDecription = "SHARED READ";
					break;
				default:
					break;
			}
			if (this.isFree())
				timeoutDecription = timeoutDecription + " idle";
		}
		return timeoutDecription;
	}

	/**
	 * Rows come from the subclass's collectRows and are turned into a result set with no schema
	 * name.
	 */
	public ResultSet fetchAll() throws SQLException {
		final Vector data = new Vector();
		this.collectRows(data);
		return this.buildResultSet(data, null);
	}

	protected abstract ResultSet buildResultSet(Vector data, String schemaName) throws SQLException;

	public abstract
	void collectRows(Vector col)
	throws SQLException;

	public abstract DbFile getDbFile();

	/**
	 * 从哈希表中收集所有Table对象。
	 */
	public static Vector collectTables(final SyncHashTable hashtable) {
		// The values are copied out under the hashtable's lock and filtered outside it, dropping
		// anything that is not a Table, so the lock is not held during the scan.
		Object[] tables = null;
		synchronized (hashtable) {
			tables = hashtable.values();
		}
		final Vector table2 = new Vector(tables.length);
		for (int i = 0; i < tables.length; i++) {
			if (tables[i] instanceof Table)
				table2.addElement(tables[i]);
			tables[i] = null; // GC
		}
		tables = null;
		return table2;
	}

	public abstract
	int getOpenCount();

	protected abstract void setAccessMode(int openMode) throws SQLException;

	/**
	 * 查询条件子句，返回其结果。
	 *
	 * @param  grid       命令级表
	 * @param  ce         条件表达式
	 * @param  begin      标志
	 * @param  row        基准值
	 * @param  user       用户
	 * @param  outerCache 是否使用缓存
	 * @return 查询结果
	 */
	protected abstract
	ColumnBase queryCache(RowGrid grid, OptimizedExpr ce, int begin, int row, String user,
	                      boolean outerCache) throws SQLException;

	public abstract int getRecordCount();

	/** The number of columns a record holds. */
	public abstract int getStoredColumnCount();

	/** The bytes the cache of query results may take. */
	protected int getCacheLimit() {
		return this.cacheLimit;
	}

	protected abstract int computeBlockFactor();

	public abstract int refreshRecordCount(boolean flag, int mode) throws SQLException;

	/**
	 * 清空并释放高速缓存。
	 */
	public void recycle() throws SQLException {
		// After this, cache is null, and storeEntry and acquireEntry lock on cache, so a cache
		// must be set again before they are used.
		if (this.cache != null) {
			this.cache.clear();
			this.cache = null;
		}

	}

	public static
	final
	String cacheKey(DbFile dbFile, int recordCount, String other) {
		return cacheKey(dbFile, recordCount) + "&" + other;
	}

	public static
	final
	String cacheKey(DbFile dbFile, int recordCount) {
		// The key is the upper-cased file name, prefixed by the parent's canonical path (or its
		// absolute path if that fails), followed by a separator, the record count and the open
		// handler's string form. For parent /data, base t, extension dbf and 12 records, this
		// gives /data/T.DBF/12 on a system using '/'.
		final File parent = dbFile.parentDir();
		String path = (dbFile.getBaseName() + "." + dbFile.getExtension()).toUpperCase();
		if (parent != null) {
			String url = null;
			try {
				url = parent.getCanonicalPath();
			} catch (IOException e) {
				url = parent.getAbsolutePath();
			}
			path = url + File.separatorChar + path;
		}
		path = path + File.separatorChar + recordCount;
		if (dbFile.getHandler() != null && !dbFile.getHandler().isClosed())
			path = path + dbFile.getHandler();
		return path;
	}

	public int getTableType() {
		return this.tableType;
	}

	// =========================================================================================================================
	// 构造函数

	protected
	Table(String homeDir, String dbName, int openMode, int type, int lockType, int cacheSize) throws
	SQLException {
		super(homeDir, dbName, openMode, lockType);
		this.tableType = type;
		this.activeOpenMode = openMode;
		this.cacheLimit = cacheSize;
	}

	protected abstract int getIndexType(String user) throws SQLException;

	protected
	boolean isSharedLock(String user) throws SQLException {
		// The user's index type counts as shared only when it is LOCK_SHARED_WRITE or
		// LOCK_SHARED_READ_WRITE.
		final int type = this.getIndexType(user);
		return type == LOCK_SHARED_WRITE
		|| type == LOCK_SHARED_READ_WRITE;
	}

	// =========================================================================================================================
	// 高速缓存

	/**
	 * 表发生变化时清空高速缓存。
	 *
	 * @param source 引发操作的命令
	 */
	protected void onListenerEvent(AbstractStatement source) {
		if (this.cache != null) {
			// The counters are reset together with the map, so the eviction average in storeEntry
			// starts from zero again.
			synchronized (this.cache) {
				this.cache.clear();
				this.cacheBytes = 0;
				this.cacheCount = 0;
			}
		}
	}

	/**
	 * 存放查询条件的结果。缓存超出限制时，淘汰引用次数较少的条目。
	 *
	 * @param key   缓冲关键字
	 * @param entry 缓冲条目。如果为null或为临时条目，则从缓冲中移除该关键字
	 */
	protected void storeEntry(final String key, final ColumnBase entry) {
		synchronized (this.cache) {
			// Removing the key also clears a placeholder left by acquireEntry, which lets waiting
			// threads claim the key and compute the entry themselves.
			if (entry == null || entry.temporary) {
				this.cache.remove(key);
			} else {
				// The new entry's size plus fixed overhead is included when deciding whether to
				// evict.
				if (this.cacheBytes + entry.capacity() + OVERHEAD_BYTES > this.cacheLimit) {
					final Object[] keys = this.cache.keys();
					// The threshold is the average reference count plus 3. With cacheCount 40 over
					// 10 keys it is 7, so entries referenced fewer than 7 times are dropped.
					// Placeholders count toward the number of keys but are never evicted here.
					final int minValue = this.cacheCount / Math.max(1, this.cache.getCount()) + 3;
					for (int k = 0; k < keys.length; k++) {
						final Object obj = this.cache.get(keys[k]);
						if (obj instanceof ColumnBase) {
							// 淘汰引用次数低于平均值的条目
							final ColumnBase e = (ColumnBase) obj;
							if (e.refCount < minValue) {
								this.cacheCount -= e.refCount;
								this.cacheBytes -= e.capacity() + OVERHEAD_BYTES;
								this.cache.remove(keys[k]);
							}
						}
					}

					// 淘汰后仍然过大，则清空整个缓存
					if (this.cache.getCount() == 0 || this.cacheBytes > this.cacheLimit * 2) {
						this.cacheCount = 0;
						this.cacheBytes = 0;
						this.cache.clear();
					}
				}

				// 此处维护缓冲的尺寸和使用的总次数
				this.cacheBytes += entry.capacity() + OVERHEAD_BYTES;
				this.cacheCount += entry.refCount;

				// 最终存入缓冲
				this.cache.put(key, entry);
			}
		}
	}

	/**
	 * 获取缓冲中的条目。如果缓冲中没有该条目，则放入占位符并返回null；
	 * 如果其他线程正在计算该条目，则等待。
	 *
	 * @param keyId 条目唯一标识字符串
	 * @return 缓冲中条目对象，没有命中时为null
	 */
	protected
	ColumnBase acquireEntry(final String keyId) {
		Object obj;
		ColumnBase entry = null;
		while (true) {
			synchronized (this.cache) {
				// The get and the put happen under one lock, so only one thread can see null and
				// claim a given key.
				obj = this.cache.get(keyId);
				// 没有条目时立即占用插槽，稍后由storeEntry放入结果
				if (obj == null)
					this.cache.put(keyId, Table.placeholder);
			}
			if (obj == null)
				return entry;
			if (obj instanceof ColumnBase) {
				entry = (ColumnBase) obj;
				synchronized (this.cache) {
					// refCount and cacheCount rise together under the cache lock, which keeps the
					// average used by storeEntry consistent.
					entry.refCount++;
					this.cacheCount++; // 维护缓存统计使用的总次数
				}
				return entry;
			}
			if (obj == Table.placeholder) {
				try {
					// An InterruptedException is swallowed, so an interrupted thread keeps
					// polling.
					Thread.sleep(20L);
				} catch (InterruptedException e) {}
			}
		}
	}

	/**
	 * 依次联接各个条件表达式的结果。
	 *
	 * @param grid     命令级表
	 * @param exprs    条件表达式
	 * @param sequence 表达式的联接顺序
	 * @param flag     标志
	 * @param base     基准值
	 * @param user     用户
	 * @return 联接之后的结果
	 */
	protected
	CellValue joinTables(RowGrid grid, Object[] exprs, int[] sequence, int flag, int base, String user)
	throws SQLException {
		// The first expression in sequence seeds the result through queryCache, and each later one
		// is joined onto it in sequence order. The loop stops early once an intermediate result
		// has no rows.
		final OptimizedExpr labelExpr = (OptimizedExpr) exprs[sequence[0]];
		ColumnBase result = this.queryCache(grid, labelExpr, flag, base, user, true);
		final int scope = labelExpr.scope;
		for (int i = 1; i < sequence.length && result.size() != 0; i++) {
			final OptimizedExpr expr = (OptimizedExpr) exprs[sequence[i]];
			result = this.joinStep(scope, grid, result, expr, flag, base, user);
		}
		return result.get(labelExpr.weight);
	}

	/**
	 * 左深树联接的一步，结果存入高速缓存。
	 *
	 * @param scope     联接范围
	 * @param grid      命令级表
	 * @param prevStage 联接的中间结果
	 * @param step      联接的表达式
	 * @param flag      标志
	 * @param base      基准值
	 * @param user      用户
	 * @return 联接之后的结果
	 */
	private
	final
	ColumnBase joinStep(int scope, RowGrid grid, ColumnBase prevStage,
	                    OptimizedExpr step, int flag, int base, String user)
	throws SQLException {
		ColumnBase nextStage;
		String stepKey;
		// 前级结果不超过八行时，不单独查询本级条件，以表达式作为关键字
		if (prevStage.size() <= 8) {
			nextStage = null;
			// The key is the expression's SQL with its right side evaluated for this user, so a
			// result already stored under that text can be reused at the lookup below.
			stepKey = OptimizedExpr.toSql(step, BinaryExpr.evaluateIndexed(step.operator, step.right, 1, user));
		} else {
			nextStage = this.queryCache(grid, step, flag, base, user, true);
			stepKey = nextStage.name;
		}
		// The key joins the prior result's name and the step key as "prev&step", so the same chain
		// of conditions maps to the same cache entry.
		final String keyId = prevStage.name + "&" + stepKey;

		ColumnBase finalStage = this.acquireEntry(keyId);
		if (finalStage != null) {
			return finalStage;
		}

		// Once acquireEntry has returned null, this thread owns the key, so the finally block
		// always calls storeEntry. On success it stores the result; on an exception finalStage is
		// null, which removes the placeholder so waiting threads stop polling.
		try {
			if (nextStage == null) {
				final Object tmp = this.cache.get(stepKey);
				if (tmp instanceof ColumnBase)
					nextStage = (ColumnBase) tmp;
			}
			if (nextStage == null) {
				// When the step has no separate result, the subclass joins the expression directly
				// against the prior rows. An IntList becomes an IndexedRows and anything else is
				// taken as a ByteRowList; both keep the prior result's type.
				final Object joinedResult = this.buildJoin(grid, prevStage, step, flag, base, user);
				if (joinedResult instanceof IntList)
					finalStage = new IndexedRows(keyId, (IntList) joinedResult, prevStage.type);
				else
					finalStage = new BinaryColumn(keyId, (ByteRowList) joinedResult, prevStage.type);
			} else {
				finalStage = StatementExecutor.joinResults(keyId, scope, prevStage, nextStage);
			}
			return finalStage;
		} finally {
			if (finalStage != null)
				finalStage.temporary = nextStage != null && nextStage.temporary;
			this.storeEntry(keyId, finalStage);
		}
	}

	/**
	 * 结构级别的联接
	 *
	 * @param grid  命令级表
	 * @param left  联接的左方
	 * @param right 联接的右方
	 * @param flag  标志
	 * @param sub   基准值
	 * @param user  用户
	 * @return 联接之后的结果，为IntList或ByteRowList
	 */
	protected abstract Object buildJoin(RowGrid grid, ColumnBase left,
	                                    BinaryExpr right, int flag, int sub, String user)
	throws SQLException;

	// =========================================================================================================================
	// 锁相关

	protected abstract
	ColumnInfo getColumn(int column);

	protected abstract int zap(String column, String expected) throws SQLException;

	/**
	 * 释放表的一条记录的锁。
	 *
	 * @param owner  锁的拥有者
	 * @param record 记录关键字
	 */
	protected abstract boolean releaseLock(Object owner, byte[] record);

	protected abstract void unlockAllFor(Object owner);

	protected abstract void onEvent(AbstractStatement command);
}
