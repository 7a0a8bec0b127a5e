/*
 * Keeps a per-table cache of index cursors, keyed by strings. Joins call lookupJoin, which opens a
 * cursor for the first column through the subclass's openRowCache and narrows it column by column
 * in joinStep. Each step looks for a cached result with getCachedRow and stores what it builds
 * with putInCache. On a miss, getCachedRow plants a placeholder, so the caller must end with
 * putInCache for that key, which replaces or removes it. putInCache tracks an estimated byte size
 * and summed use counts, and prunes once the size passes the constructor's limit.
 */
package com.valsalia.sql;

import com.valsalia.storage.DatabaseConfig;
import com.valsalia.storage.FileEntry;
import com.valsalia.storage.SharedFile;
import com.valsalia.expr.ParamUtil;
import com.valsalia.global.BitmapSource;
import com.valsalia.global.IntList;
import com.valsalia.global.NameIndexMap;
import com.valsalia.sql.common.ConnectionInfo;
import com.valsalia.sql.common.RowFormat;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public abstract class AbstractTable extends SharedFile {
	

	
	
	protected String tableName=null;
	
	
	protected IndexSetBase cursor;
	protected TempIndexManager session;
	protected transient Object[] currentRow = null;
	protected transient NameIndexMap statement = null;
	protected static final int NO_ROW = -1;
	protected static final int NOT_FOUND = -2;
	
	
	/**
	 * Maps cursor keys to an IndexCursor or to CACHE_PENDING. putInCache and getCachedRow lock on
	 * it, so it must exist before either is called.
	 */
	protected transient com.valsalia.global.KeyedCache rowCache = null;
	private transient int cacheLimit;
	/**
	 * Sum of getByteLength() plus ROW_OVERHEAD for each stored cursor. A removal outside a pruning
	 * pass does not lower it; only pruning recounts it.
	 */
	private transient int cacheSize = 0;
	/**
	 * Use counts summed since the last pruning pass; divided by the entry count, it gives the
	 * average that decides which entries survive.
	 */
	private transient int cacheHits = 0;
	
	public static final int MAX_CACHE_BYTES = 2000000;
	
	
	private static final int ROW_OVERHEAD = 32;

	
	
	// placeholder for a key whose cursor is still being built by another thread
	private static final transient Object CACHE_PENDING = new Object();

	
	protected String getObjectType() {
		return "table";
	}
	
	
	/**
	 * Only lockState values 0 to 6 have a description, and 5 and 6 share one; a closed file
	 * reports CLOSED whatever its lock.
	 */
	protected String getLockState() {
		String lockDesc = null;
		if (isClosed()) {
			lockDesc = "CLOSED";
		} else {
			switch(lockState) {
			case 0:
				lockDesc = "EXCLUSIVE WRITE";
				break;
			case 1:
				lockDesc = "EXCLUSIVE READ/WRITE";
				break;
			case 2:
				lockDesc = "SHARED WRITE";
				break;
			case 3:
				lockDesc = "SHARED READ/WRITE";
				break;
			case 4:
				lockDesc = "EXCLUSIVE READ";
				break;
			case 5:
			case 6:
				lockDesc = "SHARED READ";
				break;
			}
			if (isIdle()) lockDesc += " idle";
		}
		return lockDesc;
	}
	
	
	public ResultSet getAllRecords() throws SQLException {
		Vector results=new Vector();
		fillRows(results);
		return fetchResultSet(results,null);
	}
	
	protected abstract ResultSet fetchResultSet(Vector vRows, String optimzerInfo) throws SQLException;
	
	public abstract void fillRows(Vector results)throws SQLException;
	
	
	public abstract FileEntry getColumnInfo();

	
	/**
	 * Values are copied under the map's lock and filtered after it is released, so other threads
	 * wait only for the copy; each slot is nulled once it has been read.
	 */
	public static Vector filterTables(com.valsalia.global.KeyedCache map) {
		Object[] keyedObjs = null;
		synchronized(map) {
			keyedObjs = map.values(); 
		}
		Vector tables = new Vector(keyedObjs.length);
		for (int x = 0; x < keyedObjs.length; x++) {
			if (keyedObjs[x] instanceof AbstractTable) {
				tables.addElement(keyedObjs[x]);
			}
			keyedObjs[x] = null;
		}
		keyedObjs = null;
		return tables;
	}

	
	protected abstract IndexCursor openRowCache(BaseRowStore statement, ColumnRef var, int id, DatabaseConfig allItems, String aliasName, boolean forResolver) throws SQLException;
	
	
	public abstract int getRowCount();

	/** The number of records in the table, counted again from the file when forceRefresh is set. */
	public abstract int countRecords(boolean forceRefresh, int timeout) throws SQLException;

	
	/** The record count under its other name (the locking tables ask it so): countRecords. */
	public int acquireLock(
		boolean lockImmediately,
		int lockType) throws SQLException {
		return countRecords(lockImmediately, lockType);
	}

	
	public void resetCache() throws SQLException {
		if (rowCache != null) {
			rowCache.clear();
			rowCache = null;
			cacheSize = 0;
		}
		currentRow = null;
		statement = null;
	}
	
	
	/**
	 * The key is the file path, then the id cast to one char, then "&" and the suffix. For id 65
	 * that char is 'A', and through the cast ids above 65535 keep only their low 16 bits.
	 */
	public static final String buildKeyWithSuffix(FileEntry file, int id,String suffix) throws SQLException {
		StringBuffer sb=new StringBuffer().append(file.getPath());
		sb.append((char)id);
		sb.append("&");
		sb.append(suffix);
		return sb.toString();
		
	}
	
	
	public static final String buildKey(FileEntry file, int id) throws SQLException {
		StringBuffer sb=new StringBuffer().append(file.getPath());
		sb.append((char)id);
		return sb.toString();	
	}

	protected int mode;

	public int getMode() {
		return mode;
	}

	public String getTableName() {
		return tableName;
	}

	
	protected AbstractTable(String connectID, String fileName, int type,int mode,int openmode,int pageSize,int cacheLimit)
		throws SQLException {
		super(connectID, fileName, type,openmode, pageSize);
		this.mode=mode;
		this.cacheLimit = cacheLimit;
	}
	
	
	/**
	 * A failing cursor close is swallowed and the field is nulled in finally, so the session is
	 * still closed.
	 */
	protected void releaseResources() {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {
			} finally {
				cursor = null;
			}
		}
		if (session != null) {
			session.close();
			session = null;
		}
		statement = null;
		currentRow = null;
	}


	protected abstract int executeStatement(int what,String expr,
			Object[] optimal)throws SQLException;
	
	
	protected void flushIfDirty(AbstractTableHandle ck) throws SQLException {
		if (cacheSize > 0) {
			if (rowCache != null) {
				synchronized(rowCache) {
					rowCache.clear();
					cacheSize = 0;
				}
			}
		}
	}

	
	/**
	 * A null or pinned cursor is not stored; its key is removed instead. That removal also clears
	 * a CACHE_PENDING placeholder, so threads polling in getCachedRow stop.
	 */
	protected void putInCache(String key, IndexCursor iterator) {
		synchronized(rowCache) {
			if (iterator == null || iterator.pinned) {
				rowCache.remove(key);
			} else {
				if (cacheSize > cacheLimit) {
					
					// Pruning computes the average use count. For example, 30 hits over 10 entries
					// gives 3, so in the else branch only cursors used at least 3 times survive.
					// Survivors get useCount reset, and cacheSize is rebuilt from them alone.
					// Placeholders are not IndexCursor and are left untouched.
					Object[] oldkeys = rowCache.keys();
					
					int mAvgHits = cacheHits / rowCache.size();
					cacheHits = 0;
					cacheSize = 0;
					// With an average of 0 or 1, a cursor at an even position in the key snapshot
					// is kept even if it was never used.
					if (mAvgHits <= 1) {
						for (int i = 0; i < oldkeys.length; i++) {
							Object oldObj = rowCache.get(oldkeys[i]);
							if (oldObj instanceof IndexCursor) {
								IndexCursor oldItre = (IndexCursor)oldObj;
								if (oldItre.useCount > mAvgHits || i % 2 == 0) {
									oldItre.useCount = 0;
									cacheSize += (oldItre.getByteLength() + ROW_OVERHEAD);
								} else {
									rowCache.remove(oldkeys[i]);
								}
							}
						}
					} else {
						for (int i = 0; i < oldkeys.length; i++) {
							Object oldObj = rowCache.get(oldkeys[i]);
							if (oldObj instanceof IndexCursor) {
								IndexCursor oldIter = (IndexCursor)oldObj;
								if (oldIter.useCount >= mAvgHits) {
									oldIter.useCount = 0;
									cacheSize += (oldIter.getByteLength() + ROW_OVERHEAD);
								} else {
									rowCache.remove(oldkeys[i]);
								}
							}
						}
					}
					// If the size is still over the limit, only cursors at every third position of
					// the snapshot stay, and the size is recounted from them.
					if (cacheSize > cacheLimit) {
						cacheSize = 0;
						for (int i = 0; i < oldkeys.length; i++) {
							Object oldObj = rowCache.get(oldkeys[i]);
							if (oldObj instanceof IndexCursor) {
								IndexCursor oldItre = (IndexCursor)oldObj;
								if (i % 3 == 0) {
									cacheSize += (oldItre.getByteLength() + ROW_OVERHEAD);
								} else {
									rowCache.remove(oldkeys[i]);
								}
							}
						}
					}
				}
				
				cacheSize += (iterator.getByteLength() + ROW_OVERHEAD);
				cacheHits += iterator.useCount;

				rowCache.put(key, iterator);
			}
		}
	}

	
	/**
	 * A null return means the caller must build the cursor and then call putInCache. When row is
	 * false, a placeholder is installed first so that other callers wait instead of building it
	 * too. Waiters poll every 20 ms until the key holds a cursor or is removed; an interrupted
	 * waiter keeps its interrupt and returns null.
	 */
	protected IndexCursor getCachedRow(String key, boolean row) {
		IndexCursor iterator = null;
		for (;;) {
			Object result;
			synchronized(rowCache) {
				result = rowCache.get(key);
				// Reading and planting the placeholder under one lock means only one caller sees a
				// miss for a key. Later callers find CACHE_PENDING and wait.
				if (result == null && !row) {
					rowCache.put(key, CACHE_PENDING);
				}
			}
			if (result == null) return null;
			if (result instanceof IndexCursor) {
				iterator = (IndexCursor)result;
				break;
			}
			if (result == CACHE_PENDING) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
		}
		synchronized(rowCache) {
			iterator.useCount++;
			cacheHits++;
		}
		return iterator;
	}

	
	/**
	 * The first column in optimal opens the starting cursor, with mode passed as openRowCache's id
	 * and joinUsage as its alias. Each later column narrows it through joinStep, and the loop
	 * stops once a step yields zero rows. The first column's columnIndex and ascending flag serve
	 * every step and the final order.
	 */
	protected IndexedCursor lookupJoin(BaseRowStore sc,
		Object[] params,
		int[] optimal,
		int mode,
		DatabaseConfig ci,
		String joinUsage)
		throws SQLException {
		ColumnRef bv = (ColumnRef)params[optimal[0]];
		IndexCursor iterator = openRowCache(sc, bv, mode, ci, joinUsage, true);
		int historyCode = bv.columnIndex;
		for (int j = 1; j < optimal.length && iterator.getCount() != 0; j++) {
			ColumnRef param = (ColumnRef)params[optimal[j]];
			iterator = joinStep(historyCode,sc, iterator, param, mode, ci, joinUsage);
		}
		return iterator.toIndexedCursor(bv.ascending);
	}

	
	/**
	 * The result is cached under iterator.key + "&" + key1. With 8 or fewer rows, key1 comes from
	 * bv1's converted value and no second cursor is opened; above 8, bv1's own cursor is opened
	 * and its key is used. A cached result is returned at once.
	 */
	private final IndexCursor joinStep(
		int historyCode,
		BaseRowStore sc,
		IndexCursor iterator,
		ColumnRef bv1,
		int mode,
		DatabaseConfig ci,
		String joinUsage)
		throws SQLException {
		IndexCursor subIter = null;
		String key1;
		if (iterator.getCount() <= 8) {
			Object value = ParamUtil.convert(bv1.argument, 1,joinUsage);
			key1 = ColumnRef.stringOf(bv1, value).toString();
		} else {
			subIter = openRowCache(sc,bv1, mode, ci, joinUsage, true);
			key1 = subIter.key;
		}
		String key = new StringBuffer().append(iterator.key).append("&").append(key1).toString();
		IndexCursor row = getCachedRow(key, bv1.skipCache);
		if (row != null) return row;
		try {
			if (subIter == null) {
				Object cached = rowCache.get(key1);
				if (cached instanceof IndexCursor) {
					subIter = (IndexCursor)cached;
				}
			}
			if (subIter == null) {
				//如果没有缓存
				Object value = fetchValue(sc,iterator, bv1, mode, ci, joinUsage);
				// fetchValue must return an IntList or a BitmapSource. Any other type fails the cast.
				if (value instanceof IntList) {
					row = new CursorResult(key, (IntList)value, iterator.limit);
				} else {
					row = new BitmapCursor2(key, (BitmapSource)value, iterator.limit);
				}
			} else {
				//如果上面的项已经被缓存。
				row = ResultFactory.joinIterators(key, historyCode,iterator, subIter);
			}
            
			return row;
		} finally {
			if (row != null) {
				row.pinned = subIter != null && subIter.pinned;
			}
			if (!bv1.skipCache) putInCache(key, row);
		}
	}
	
	protected abstract Object fetchValue(BaseRowStore sc,
			IndexCursor iterator, ColumnRef bv1, int mode, DatabaseConfig ci,
			String joinUsage) throws SQLException;
	protected abstract RowFormat openIndexAt(int iIndex);
	protected abstract boolean matchesKey(Object keyOrValue, byte[] rawKey);
	protected abstract void evict(Object keyOrValue);
	protected abstract void onUpdate(com.valsalia.sql.AbstractTableHandle currentRow);
	
	protected abstract int getIndexCount(com.valsalia.sql.AbstractTableRow newRow, String renderer)throws SQLException;
	protected abstract ColumnDef openIndex(com.valsalia.sql.AbstractTableRow newRow,int ordinal, String renderer)throws SQLException;
	protected abstract int getOffset(String type);
	protected abstract ColumnDef openJoinIndex(RowSource rowSource,
			int cursormode, ConnectionInfo allInfos,
			int itreMode, String alias)throws SQLException;
	
	
}
