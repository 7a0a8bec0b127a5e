/*
 * Serves as the base for table types stored in a lazily opened file. It keeps a per-table cache of
 * fetched row lists, keyed by condition text and held to a byte budget, and evaluates AND-chains
 * of conditions by narrowing one row list step by step through that cache. It groups WHERE
 * conditions by the index that can serve them and builds index conditions with their encoded keys.
 * It also runs a LOB session beside the table and counts open holders so the last one out releases
 * resources. ALTER TABLE builds a temporary table and copies the data into it, while subclasses
 * supply row loading, counting, column listing and the copy steps.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntList;
import com.dorlafen.global.IntObjectMap;
import com.dorlafen.global.KeyWrapper;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashtable;
import com.dorlafen.global.TimedValue;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.LazyInitFile;
import com.valsalia.concurrent.StorageFile;
import com.valsalia.data.RowSource;
import com.valsalia.data.RowUtil;
import com.valsalia.collection.IntVector;
import com.valsalia.collection.RangeList;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * <p>
 * Convenient class for implementation of any type of table.
 * </p>
 */
public abstract class AbstractTable extends LazyInitFile {

	/**
	 * Set by the constructor through setMode. callStoredFunction acts only when it equals 4096,
	 * and initLobSession passes it on to the LOB storage.
	 */
	private int mode;

	/**
	 * name of the table
	 */
	protected String tableName = null;

	/**
	 * encodeParam and rebalanceIndexes use this without a null check, so it must be assigned
	 * before they run. closeReader and clearCache set it back to null.
	 */
	protected transient ColumnIndexMap indexMap = null;

	protected static final int NO_INDEX = -1;

	protected static final int NULL_MARK = -2;

	// cache of fetched row lists, keyed by their condition
	protected transient ObjectHashtable cache = null;

	/**
	 * Byte budget for the row-list cache, set once by the constructor; putCache starts evicting
	 * only after cacheSize passes it.
	 */
	private transient int cacheLimit;

	/**
	 * Estimated bytes in the cache: getByteLength() plus ENTRY_OVERHEAD for each counted
	 * RowIterator. It is recounted from the kept entries during eviction.
	 */
	private transient int cacheSize = 0;

	/**
	 * Sum of the selectivity of the stored lists plus one for each cache hit. putCache divides it
	 * by the entry count to get the average use that decides eviction.
	 */
	private transient int cacheUsage = 0;

	/**
	 * Puts since the last cache hit, which getCached resets to 0. At 2000 putCache stops storing,
	 * and above 1000 an eviction also thins the cache to every third key.
	 */
	private transient int putCount = 0;

	public final static int DEFAULT_LIMIT = 2000000;

	/**
	 * Fixed 32 bytes charged per entry on top of the list's own byte length.
	 */
	private final static int ENTRY_OVERHEAD = 32;

	/**
	 * Number of holders registered through registerStatement; it is changed only under this
	 * object's lock.
	 */
	private int openCount = 0;

	protected ListenerDispatcher reader;

	/**
	 * cached column metadata
	 */
	private volatile MetaCache metaCache;

	/** Raised each time the table changes; a statement holding an older one reloads. */
	private volatile int version;

	/**
	 * the lob tables
	 */
	protected LobStorage lobSession;

	/**
	 * Identifies the table to LobStorage when LOB values are read or written.
	 */
	protected int tableId;

	/**
	 * initLobSession opens a LOB session only when this is set, and writeLobValue passes its
	 * precision to LobStorage.
	 */
	protected Column keyColumn;

	/**
	 * The cache table is not created here. putCache and getCached use cache without a null check,
	 * so a subclass must assign it before they run.
	 */
	protected AbstractTable(String tableId, String mbrStream, int byteCode, int mode, int flags, int maxMemory,
			int cacheLimit) throws SQLException {
		super(tableId, mbrStream, byteCode, flags, maxMemory);
		setMode(mode);
		this.cacheLimit = cacheLimit;
	}

	/**
	 * Also drops indexMap, so index entries must be set again before encodeParam or
	 * rebalanceIndexes is used.
	 */
	protected void closeReader() {
		if (reader != null) {
			reader.close();
			reader = null;
		}
		indexMap = null;
	}

	protected abstract int executeUpdate(int cmd, String sql, Object[] params) throws SQLException;

	/**
	 * Clear cache
	 */
	protected void resetCacheCounters(AbstractStatement stmt) throws SQLException {
		// Does nothing while cacheSize is 0. cacheUsage is not reset here, so the next eviction
		// still averages over the old hit counts.
		if (cacheSize > 0 && cache != null) {
			cache.clear();
			cacheSize = 0;
			putCount = 0;
		}
	}

	/**
	 * @see AbstractTable#cache
	 */
	protected void putCache(String uid, RowIterator list) {
		// All counter updates happen inside this lock, which keeps cacheSize, cacheUsage and
		// putCount in step with the table for concurrent puts.
		synchronized (cache) {
			// A null list, a list still marked active, or 2000 or more puts since the last hit
			// removes the key instead of storing it. If a RowIterator was removed, its bytes come
			// off cacheSize; for example, a 968-byte list lowers cacheSize by 1000.
			if (list == null || list.active || putCount >= 2000) {
				Object old = cache.remove(uid);
				if (old instanceof RowIterator)
					cacheSize -= ((RowIterator) old).getByteLength() + ENTRY_OVERHEAD;
				return;
			}
			// check and clean the cache!
			if (cacheSize > cacheLimit) {
				Object[] keys = cache.keys();
				// Average uses per entry: a cacheUsage of 30 over 10 entries gives 3. Both
				// counters then restart, and cacheSize is rebuilt from the entries that stay.
				int avgShift = cacheUsage / cache.size();
				cacheUsage = 0;
				cacheSize = 0;
				// With an average of 0 or 1, only entries at odd key positions whose selectivity
				// is at most the average are dropped, so roughly half of the rarely used lists go.
				// With a higher average, every entry below it is dropped. Each kept entry has its
				// selectivity reset to 0.
				if (avgShift <= 1) {
					for (int i = 0; i < keys.length; i++) {
						Object o = cache.get(keys[i]);
						if (!(o instanceof RowIterator)) {
							continue;
						}
						RowIterator t = (RowIterator) o;
						if (t.selectivity <= avgShift && i % 2 != 0) {
							cache.remove(keys[i]);
						} else {
							t.selectivity = 0;
							cacheSize += t.getByteLength() + ENTRY_OVERHEAD;
						}
					}
				} else {
					for (int i = 0; i < keys.length; i++) {
						Object o = cache.get(keys[i]);
						if (!(o instanceof RowIterator)) {
							continue;
						}
						RowIterator t = (RowIterator) o;
						if (t.selectivity >= avgShift) {
							t.selectivity = 0;
							cacheSize += t.getByteLength() + ENTRY_OVERHEAD;
						} else {
							cache.remove(keys[i]);
						}
					}
				}
				// A second, blind pass keeps only entries at key positions divisible by 3. For six
				// keys, positions 0 and 3 stay. Keys removed in the first pass return no
				// RowIterator and are skipped.
				if (cacheSize > cacheLimit || putCount > 1000) {
					putCount = 0;
					cacheSize = 0;
					for (int i = 0; i < keys.length; i++) {
						Object o = cache.get(keys[i]);
						if (!(o instanceof RowIterator)) {
							continue;
						}
						RowIterator t = (RowIterator) o;
						if (i % 3 == 0) {
							cacheSize += t.getByteLength() + ENTRY_OVERHEAD;
						} else {
							cache.remove(keys[i]);
						}
					}
				}
			}
			// The new list is counted in full, and its current selectivity is added to cacheUsage.
			cacheSize += list.getByteLength() + ENTRY_OVERHEAD;
			cacheUsage += list.selectivity;
			cache.put(uid, list);
			putCount++;
		}
	}

	/**
	 * Get a cached list
	 */
	protected RowIterator getCached(String param, boolean exclude) {
		RowIterator fl = null;
		Object o;
		for (;;) {
			// With exclude set, the cache is not consulted and null is returned at once.
			o = exclude ? null : cache.getOrCompute(param, 2000);
			if (o == null) {
				return fl;
			} else if (o instanceof RowIterator) {
				break;
			} else if (o instanceof TimedValue) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException ex) {
					// Restores the interrupt flag and gives up without a list.
					Thread.currentThread().interrupt();
					return fl;
				}
			}
		}
		// A hit restarts putCount, which keeps putCache willing to store new lists. The hit is
		// also counted in the list's selectivity and in cacheUsage for later evictions.
		putCount = 0;
		fl = (RowIterator) o;
		fl.selectivity++;
		cacheUsage++;
		return fl;
	}

	/**
	 * Evaluates a chain of conditions joined by AND, narrowing the row list
	 * with each further condition until it is empty.
	 */
	protected SequenceCursor fetchChain(AbstractStatement stmt, AbstractGrid grid, Object[] condition, int[] indexList,
			int maxRowCount, ConnectionConfig cfg, String uid) throws SQLException {
		// condition[indexList[0]] is fetched whole, and each later index narrows that result.
		// indexList must hold at least one entry. The first condition's prefixChar goes to every
		// step, and its defaultWidth shapes the returned cursor.
		ColumnCondition a = (ColumnCondition) condition[indexList[0]];
		RowIterator resList = fetchBlock(stmt, grid, a, maxRowCount, cfg, uid);
		int key = a.prefixChar;
		// The chain stops as soon as the result is empty, so later conditions are never fetched.
		for (int i = 1; i < indexList.length && resList.getLength() != 0; i++) {
			resList = fetchChainStep(key, stmt, grid, resList, (ColumnCondition) condition[indexList[i]], maxRowCount,
					cfg, uid);
		}
		return resList.createCursor(a.defaultWidth);
	}

	private final RowIterator fetchChainStep(int prefix, AbstractStatement stmt, AbstractGrid grid,
			RowIterator result, ColumnCondition c, int maxRowCount, ConnectionConfig cfg, String uid)
			throws SQLException {
		RowIterator conditionRows = null;
		String key;
		// With 800 rows or fewer, the condition is keyed by its SQL text and nothing is fetched
		// yet, so the rows can be filtered directly. A larger result fetches the condition's own
		// rows, and their list name becomes the key; for example, 500 rows means no fetch.
		if (result.getLength() <= 800) {
			key = ColumnCondition.toSql(c, RowSource.convert(c.operator, c.operand, 1, uid));
		} else {
			conditionRows = fetchBlock(stmt, grid, c, maxRowCount, cfg, uid);
			key = conditionRows.name;
		}
		// The narrowed list is cached as "<result name>&<condition key>". A resolved condition
		// skips both the lookup here and the store below.
		String chainKey = new StringBuffer().append(result.name).append("&").append(key).toString();
		RowIterator combined = getCached(chainKey, c.resolved);
		if (combined != null) {
			return combined;
		}
		try {
			if (conditionRows == null) {
				// For a small result, a list already cached under the condition's text is reused
				// for a join instead of loading rows.
				Object o = cache.get(key);
				if (o instanceof RowIterator) {
					conditionRows = (RowIterator) o;
				}
			}
			if (conditionRows != null) {
				// With condition rows available, the two lists are joined. Otherwise loadRowData
				// filters the current result, and an IntList becomes ResultRows while an IntVector
				// becomes LazyDataColumn. Both keep the result's direction.
				combined = ColumnKeys.join(chainKey, prefix, result, conditionRows);
			} else {// no cached list for this condition
				Object ids = loadRowData(grid, result, c, maxRowCount, cfg, uid);
				if (ids instanceof IntList) {
					combined = new ResultRows(chainKey, (IntList) ids, result.direction);
				} else {
					combined = new LazyDataColumn(chainKey, (IntVector) ids, result.direction);
				}
			}
		} finally {
			// This runs even when the join or load throws. In that case combined is null and
			// putCache removes the chain key. A list is active only when its condition rows were,
			// and putCache will not store active lists.
			if (combined != null) {
				combined.active = conditionRows != null && conditionRows.active;
			}
			if (!c.resolved) {
				putCache(chainKey, combined);
			}
		}
		return combined;
	}

	/**
	 * fetchChainStep accepts only an IntList or an IntVector from this; any other type fails its
	 * cast.
	 */
	protected abstract Object loadRowData(AbstractGrid grid, RowIterator result, RowSource c, int maxRowCount,
			ConnectionConfig cfg, String uid) throws SQLException;

	protected abstract boolean matchesValue(Object m, byte[] buf);

	/** Lets go of a record's lock when owner holds it; false when another holds it. */
	protected abstract boolean releaseLockFor(Object owner, byte[] recno);

	protected abstract void releaseValue(Object m);

	protected abstract void releaseStatement(AbstractStatement stmt);

	public int getOpenCount() {
		return openCount;
	}

	protected void registerStatement(AbstractStatement stmt) {
		// Only the table's count is guarded. The statement's own count is raised afterwards, and a
		// null statement is allowed.
		synchronized (this) {
			openCount++;
		}
		if (stmt != null) {
			stmt.incrementOpenCount();
		}
	}

	/**
	 * A holder that took the table in MODE leaves it (a statement as it closes, the connection after
	 * ALTER and DROP, the copy ALTER makes): the count registerStatement raised falls, and the last
	 * holder out lets go of what the table holds. CLOSEMODE -1 is the usual close.
	 */
	public void release(int mode, int closeMode) throws SQLException {
		boolean last;
		synchronized (this) {
			// The count stops at zero. A further call made at zero still finds last true and calls
			// releaseResources again.
			if (openCount > 0) {
				openCount--;
			}
			last = openCount == 0;
		}
		if (last) {
			// Resources are let go outside the lock.
			releaseResources();
		}
	}

	/**
	 * Drops the table the connection holds for DROP TABLE: its LOB file is closed and deleted, then
	 * the table's own file, and the table is closed. Gives the affected count, 0.
	 */
	protected int dropTable(ConnectionConfig cfg) throws SQLException {
		checkOpen();
		// The LOB file is taken before releaseLobs, because releaseLobs sets lobSession to null.
		DatabaseFile lobs = lobSession == null ? null : lobSession.getConnection();
		releaseLobs();
		if (lobs != null && lobs.exists()) {
			lobs.drop();
		}
		// The table is marked closed before its file is dropped. If the drop fails, the error is
		// thrown and the table stays marked closed.
		closed = true;
		if (!getConnection().drop()) {
			throw ErrorFactory.create("Failed to drop table " + getConnection() + ".", 212992);
		}
		return 0;
	}

	public abstract int getRowTotal() throws SQLException;

	protected MetaCache getMetaCache() throws SQLException {
		// Built on first use and discarded by clearCache, so the next call after a clear builds a
		// fresh one.
		if (metaCache == null) {
			metaCache = new MetaCache();
		}
		return metaCache;
	}

	/**
	 * Looks up a column in the meta data cache.
	 * 
	 * @see MetaCache
	 */
	protected Column getColumnInfo(BaseResultSet rs, KeyWrapper key) throws SQLException {
		return getMetaCache().lookup(key);
	}

	protected final Column findColumn(KeyWrapper key) throws SQLException {
		return getColumnInfo(null, key);
	}

	protected final Column findColumnByName(String col) throws SQLException {
		return getColumnInfo(null, new KeyWrapper(col));
	}

	protected Column getColumnAt(BaseResultSet rs, int col) throws SQLException {
		return getMetaCache().columnAt(col);
	}

	public int indexOfColumn(Column col) throws SQLException {
		return getMetaCache().indexOf(col);
	}

	protected int getColumnCount() throws SQLException {
		return getMetaCache().size();
	}

	/**
	 * To create an concrete column factory to set value in the result set
	 * variable.
	 */
	protected abstract ColumnFactory openCursor(ResultReader rs, ConnectionProperties props, int column,
			Column columnInfo, String sep) throws SQLException;

	protected int callStoredFunction(int type, String params, Object[] array, int sCh) throws SQLException {
		// Runs the stored function only when an argument array is given and the mode is 4096;
		// every other case returns 0.
		if (array != null && getMode() == 4096) {
			return ListenerDispatcher.executeStatement(this, type, params, array, sCh);
		}
		return 0;
	}

	/**
	 * Defaults for a table without indexes. With a count of 0, rebalanceIndexes returns at once
	 * and findBestIndex finds nothing.
	 */
	protected int getIndexCount() throws SQLException {
		return 0;
	}

	protected ColumnSource getIndexAt(int m) throws SQLException {
		return null;
	}

	protected boolean isSingleIndexPreferred() {
		return false;
	}

	protected boolean isUniqueIndex(ColumnSource x) {
		return false;
	}

	protected boolean allowsSkipIndex() {
		return false;
	}

	/**
	 * The rows DatabaseMetaData.getIndexInfo (fetch mode 51, unique indexes only when asked) or
	 * getPrimaryKeys (52) lists for the table's own indexes; a table keeping none gives none.
	 */
	protected ObjectArrayList getIndexInfo(int fetchMode, boolean unique, String charset) throws SQLException {
		return new ObjectArrayList(0);
	}

	protected IntObjectMap getIndexValues() {
		return null;
	}

	/**
	 * indexValue maps an index number to a requested value. An index with no entry always
	 * qualifies. An entry of "NOT DELETED()" qualifies unless force is set. Any other entry
	 * qualifies only when the first IndexSpec in regGroups names exactly that one column.
	 */
	private boolean matchesIndexValue(IntObjectMap indexValue, int m, ObjectArrayList regGroups, boolean force) {
		if (indexValue != null) {
			String idxValue = (String) indexValue.get(m);
			if (idxValue != null) {
				if (!force && "NOT DELETED()".equals(idxValue)) {
					return true;
				}
				if (regGroups != null && regGroups.size() > 0) {
					// only the first condition is compared
					IndexSpec opx = (IndexSpec) regGroups.get(0);
					return opx.columns != null && opx.columns.length == 1 && idxValue.equals(opx.columns[0]);
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * find best index supported the column specify!
	 * 
	 * @param column
	 *            column name
	 * @return index number or negative value for no index
	 */
	protected int lookupIndex(String column) throws SQLException {
		return findBestIndex(column, null, false);
	}

	private int findBestIndex(String column, ObjectArrayList regGroups, boolean all) throws SQLException {
		// If no index holds the column, optValue stays Integer.MIN_VALUE and that value is
		// returned.
		int best = Integer.MIN_VALUE;
		int optValue = Integer.MIN_VALUE, optCount = Integer.MIN_VALUE;
		// when index() value set, then the specific index should be used
		IntObjectMap indexValue = getIndexValues();
		int indexCount = getIndexCount();
		for (int m = 0; m < indexCount; m++) {
			ColumnSource source = getIndexAt(m);
			if (source == null) {
				continue;
			}
			if (!matchesIndexValue(indexValue, m, regGroups, all)) {
				continue;
			}
			int qty = source.findColumn(column);
			if (qty >= 0) {
				int cnt = source.getCount();
				// prefer the lowest position, then the index with more columns
				if (optValue < 0 || qty < optValue || qty == optValue && cnt > optCount) {
					best = m;
					optValue = qty;
					optCount = cnt;
					if (m == 0 && isSingleIndexPreferred()) {
						break;
					}
				}
			}
		}
		// index number * 1000 + position of the column in that index
		return optValue < 0 ? optValue : best * 1000 + optValue;
	}

	/**
	 * Groups the conditions by the index that can serve them and turns each
	 * group into an index condition.
	 */
	protected void rebalanceIndexes(final AbstractExpression expr, final int open, final ObjectArrayList conditions,
			final ObjectArrayList idxGroup, final int indexConnectionFlags, boolean unique, boolean forceIndex)
			throws SQLException {
		// A table without indexes leaves both lists untouched.
		if (getIndexCount() == 0)
			return;
		// Each group is a flat list of triples (condition, IndexSpec, column name). It is keyed by
		// findBestIndex's index*1000+position, or by -m-1 for a column found directly at position
		// m of indexMap, so direct keys stay negative.
		IntObjectMap regGroups = new IntObjectMap(conditions.size());
		IntObjectMap indexValue = getIndexValues();
		ObjectArrayList outList = new ObjectArrayList();
		// conditions and idxGroup are parallel lists. A condition moved into a group is removed
		// from both at i, and i-- makes the next pass read the element that slid into place.
		for (int i = 0; i < conditions.size(); i++) {
			IndexSpec ipx = (IndexSpec) idxGroup.get(i);
			if (ipx.paths == null) {
				continue;
			}
			int keyExecutionFlags = ColumnKeys.reduceStatus(ipx.flags);

			// Except for the two status values tested here, a condition is considered only when
			// its reduced status equals open, or equals -2147483541 with its last flag equal to
			// open.
			if (keyExecutionFlags != -2147483542 && keyExecutionFlags != -2147483543) {
				if (keyExecutionFlags == open
						|| keyExecutionFlags == -2147483541 && ipx.flags[ipx.flags.length - 1] == open) {
					// Two paths that end in the same element get their paths cleared. The
					// condition stays in the list, and later passes skip it at the null check
					// above.
					if (ipx.paths.length == 2
							&& ipx.paths[0][ipx.paths[0].length - 1] == ipx.paths[1][ipx.paths[1].length - 1]) {
						ipx.paths = null;
					} else {
						// Only the first path in status open is tried; the break below ends the
						// search after it, so each condition joins at most one group.
						for (int j = 0; j < ipx.paths.length; j++) {
							if (ColumnKeys.reduceStatus(ipx.paths[j]) != open) {
								continue;
							}
							int m = indexMap.indexOf(ipx.columns[j]);
							int m2;
							// A column found in indexMap with a mark that is not deferred is used
							// directly, but only when that entry is a ColumnSource and
							// allowsSkipIndex is false.
							if (m >= 0 && !IndexFlags.isDeferred(ipx.marks[j])) {
								if (!(indexMap.get(m) instanceof ColumnSource) || allowsSkipIndex()) {
									continue;
								}
								m2 = -m - 1;
							} else {
								m2 = findBestIndex(ipx.columns[j], idxGroup, unique);
							}
							if (m2 == Integer.MIN_VALUE) {
								continue;
							}
							// A key already taken is contested. If the group's first condition is
							// not in status open, its triple moves to outList and this condition
							// takes the slot. Otherwise this column's mark is cleared and the
							// condition stays where it is.
							ObjectArrayList opxGroup = (ObjectArrayList) regGroups.get(m2);
							if (opxGroup != null) {
								IndexSpec opx = (IndexSpec) opxGroup.get(1);
								int keyExecutionFlags0 = ColumnKeys.reduceStatus(opx.flags);
								if (keyExecutionFlags0 != open && (keyExecutionFlags0 != -2147483541
										|| opx.flags[opx.flags.length - 1] != open)) {
									outList.addRange(opxGroup, 0, 3);// store and remove
									opxGroup.removeRange(0, 3);
								} else {
									ipx.marks[j] = 0;
									opxGroup = null;
								}
							} else {
								opxGroup = new ObjectArrayList();
							}
							if (opxGroup != null) {
								String column = ipx.columns[j];
								// When the indexed column is the second operand, the operands and
								// the spec are swapped so that the column comes first.
								if (j == 1) {// swap column1<->column2
									((RowSource) conditions.get(i)).swapOperands();
									ipx.swap();
								}
								opxGroup.add(conditions.removeAt(i));
								opxGroup.add(idxGroup.removeAt(i));
								opxGroup.add(column);
								regGroups.put(m2, opxGroup);
								i--;
							}
							break;
						}
					}
				}
			} else {
				// For the two remaining statuses, a column is grouped only when an index was found
				// and either its position is 0 or the other side of a two-path condition is
				// usable. This branch takes only a free key. When the key is taken, the mark is
				// cleared and the next path is still tried, because the break happens only after a
				// successful move.
				for (int j = 0; j < ipx.paths.length; j++) {
					if (open != ColumnKeys.reduceStatus(ipx.paths[j])) {
						continue;
					}
					int m = indexMap.indexOf(ipx.columns[j]);
					int m2;
					if (m >= 0 && !IndexFlags.isDeferred(ipx.marks[j])) {
						if (!(indexMap.get(m) instanceof ColumnSource) || allowsSkipIndex()) {
							continue;
						}
						m2 = -m - 1;
					} else {
						m2 = findBestIndex(ipx.columns[j], idxGroup, unique);
					}
					if (m2 != Integer.MIN_VALUE
							&& (m2 % 1000 == 0
									|| j == 0 && ipx.paths.length == 2
											&& ColumnKeys.reduceStatus(ipx.paths[1]) != -2147483542
											&& (ipx.marks[1] == 0 || IndexFlags.isDeferred(ipx.marks[1]))
									|| j == 1 && ipx.paths.length == 2
											&& ColumnKeys.reduceStatus(ipx.paths[0]) != -2147483542
											&& (ipx.marks[0] == 0 || IndexFlags.isDeferred(ipx.marks[0])))
							&& (forceIndex || keyExecutionFlags != -2147483542
									|| ipx.paths.length == 2
											&& (j == 0 && ColumnKeys.reduceStatus(ipx.paths[1]) != -2147483542
													|| j == 1 && ColumnKeys.reduceStatus(ipx.paths[0]) != -2147483542)
											&& open == 1)) {
						ObjectArrayList opxGroup;
						if (regGroups.get(m2) != null) {
							ipx.marks[j] = 0;
							opxGroup = null;
						} else {
							opxGroup = new ObjectArrayList();
						}
						if (opxGroup != null) {// store modified object;
							String column = ipx.columns[j];
							if (j == 1) {// swap column1<->column2
								((RowSource) conditions.get(i)).swapOperands();
								ipx.swap();
							}
							opxGroup.add(conditions.removeAt(i));
							opxGroup.add(idxGroup.removeAt(i));
							opxGroup.add(column);
							regGroups.put(m2, opxGroup);
							i--;
							break;
						}
					}
				}
			}
		}
		// Displaced triples go back to the end of the plain lists, with the mark of their first
		// path in status open cleared.
		for (int i = 0; i < outList.size(); i += 3) {
			conditions.add(outList.get(i));
			IndexSpec ipx = (IndexSpec) outList.get(i + 1);
			for (int j = 0; j < ipx.paths.length; j++) {
				if (ipx.marks[j] != 0 && ColumnKeys.reduceStatus(ipx.paths[j]) == open) {
					ipx.marks[j] = 0;
					break;
				}
			}
			idxGroup.add(ipx);
		}
		// With no group and no index() values there is nothing to build.
		if (regGroups.getCount() == 0 && indexValue == null) {
			return;
		}
		IndexConditionBuilder uniqueCondition = null;
		ObjectArrayList finalConditions = new ObjectArrayList(regGroups.getCount());
		int indexCount = getIndexCount();
		// This pass skips any index with no source.
		for (int m = 0; m < indexCount; m++) {
			ColumnSource source = getIndexAt(m);
			if (source == null) {
				continue;
			}

			// A join group on this index takes precedence. Without one, the index serves only when
			// its leading position, key m*1000, has a group; otherwise the groups on its other
			// positions go back to the plain lists with marks[0] cleared.
			ObjectArrayList joinGroup = (ObjectArrayList) regGroups.remove(-m - 1);
			if (joinGroup != null || regGroups.get(m * 1000) == null) {
				// return the conditions on this index to the plain lists
				for (int j = 0; j < source.getCount(); j++) {
					ObjectArrayList opxGroup = (ObjectArrayList) regGroups.remove(m * 1000 + source.getColumn(j));
					if (opxGroup != null) {
						for (int i = 0; i < opxGroup.size(); i += 3) {
							conditions.add(opxGroup.get(i));
							IndexSpec ipx = (IndexSpec) opxGroup.get(i + 1);
							ipx.marks[0] = 0;
							idxGroup.add(ipx);
						}
					}
				}
			}
			IndexConditionBuilder indexCondition = null;
			// A join group binds all of its conditions at slot 0. Column groups bind each
			// condition at the slot of its recorded column name.
			if (joinGroup != null) {
				indexCondition = source.getCursor();
				for (int i = 0; i < joinGroup.size(); i += 3) {
					indexCondition.bindExpression(0, joinGroup.get(i), (IndexSpec) joinGroup.get(i + 1));
				}
			} else if (regGroups.get(m * 1000) != null) {
				indexCondition = source.getCursor();
				for (int j = 0; j < source.getCount(); j++) {
					ObjectArrayList opxGroup = (ObjectArrayList) regGroups.remove(m * 1000 + source.getColumn(j));
					if (opxGroup != null) {
						for (int i = 0; i < opxGroup.size(); i += 3) {
							indexCondition.bindExpression(source.getColumnByName((String) opxGroup.get(i + 2)),
									opxGroup.get(i), (IndexSpec) opxGroup.get(i + 1));
						}
					}
				}
			}
			if (indexCondition != null) {
				// Only one unique-index builder is kept, and a later unique index replaces an
				// earlier one. Non-unique builders are collected.
				if (isUniqueIndex(source)) {
					uniqueCondition = indexCondition;
				} else {
					finalConditions.add(indexCondition);
				}
			} else if (indexValue != null) {
				String idxValue = (String) indexValue.get(m);
				if (idxValue != null) {
					for (int i = 0; i < idxGroup.size(); i++) {
						IndexSpec opx = (IndexSpec) idxGroup.get(i);
						if (opx.columns == null || opx.columns.length != 1) {
							continue;
						}
						if (idxValue.equals(opx.columns[0])) {
							source.getCursor();
						}
					}
				}
			}
		}
		// Any group still unclaimed ends the method here, before any index condition is emitted.
		if (regGroups.getCount() > 0) {
			return;
		}
		// The unique condition is merged into every non-unique builder, or is used alone when
		// there are none.
		if (uniqueCondition != null) {
			if (finalConditions.size() > 0) {
				for (int m = 0; m < finalConditions.size(); m++) {
					((IndexConditionBuilder) finalConditions.get(m)).mergeFrom(uniqueCondition);
				}
			} else {
				finalConditions.add(uniqueCondition);
			}
		}
		for (int m = 0; m < finalConditions.size(); m++) {
			IndexConditionBuilder indexCondition = (IndexConditionBuilder) finalConditions.get(m);
			// The used slots are reordered by the column they bind, with the opcodes and values
			// following. For example, slots 0 and 2 on columns 3 and 1 give sorted columns [1,3],
			// with slot 2's opcode first.
			IntList idxUsedSlots = new IntList(indexCondition.used.length);
			IntList slots = new IntList(indexCondition.used.length);
			for (int i = 0; i < indexCondition.used.length; i++) {
				if (indexCondition.used[i]) {
					idxUsedSlots.add(i);
					slots.add(indexCondition.getSlots().getColumn(i));
				}
			}
			int[] sortedSlots = slots.toArray();
			java.util.Arrays.sort(sortedSlots);
			int[] opCodes = new int[sortedSlots.length];
			Object[] values = new Object[sortedSlots.length];
			for (int i = 0; i < sortedSlots.length; i++) {
				int j0 = slots.indexOf(sortedSlots[i]);
				opCodes[i] = indexCondition.opCodes[idxUsedSlots.get(j0)];
				values[i] = indexCondition.values[idxUsedSlots.get(j0)];
			}
			// This holds only when the used columns are exactly 0..n-1: [0,1,2] passes because its
			// last entry is 2 = 3-1, while [0,2] fails. The index must also have at least that
			// many columns.
			boolean quickWhere = !isSingleIndexPreferred()
					&& indexCondition.getSlots().getCount() >= sortedSlots.length
					&& sortedSlots[sortedSlots.length - 1] == sortedSlots.length - 1;
			final boolean optimized = quickWhere;
			if (optimized) {
				// Starting from the second opcode, quick mode is turned off when any opcode
				// differs from the first, or when the first is 1081, 1078 or 1071.
				for (int i = 1; i < opCodes.length; i++) {
					if (opCodes[0] != opCodes[i] || opCodes[0] == 1081 || opCodes[0] == 1078 || opCodes[0] == 1071) {
						quickWhere = false;
						break;
					}
				}
			}
			RowCodec regs;
			if (quickWhere) {
				regs = new RowKeyEncoder(opCodes[0], sortedSlots, values);
			} else {
				regs = new ValueRowCodec(opCodes, sortedSlots, values);
			}
			// Quick mode encodes one shared opcode over the sorted columns and is emitted as kind
			// 1. Otherwise ValueRowCodec keeps an opcode per column and is emitted as kind 2.
			indexCondition.emitCondition(quickWhere ? 1 : 2, regs, open, conditions, idxGroup, indexConnectionFlags);
			// When this builder's index carries an index() value, the first non-ColumnCondition
			// whose single-column spec names that value is removed from both lists.
			if (indexValue != null) {
				int i2 = -1;
				for (int i = 0; i < indexCount; i++) {
					if (indexCondition.getSlots() == getIndexAt(i)) {
						i2 = i;
						break;
					}
				}
				if (i2 >= 0) {
					String idxv = (String) indexValue.get(i2);
					if (idxv != null) {
						for (int i = 0; i < idxGroup.size(); i++) {
							if ((conditions.get(i) instanceof ColumnCondition)) {
								continue;
							}
							IndexSpec opx = (IndexSpec) idxGroup.get(i);
							if (opx.columns == null || opx.columns.length != 1) {
								continue;
							}
							if (idxv.equals(opx.columns[0])) {
								conditions.removeAt(i);
								idxGroup.removeAt(i);
								break;
							}
						}
					}
				}
			}
		}
	}

	protected byte[] encodeParam(int cmd, int offset, Object keyColumn, int keyExecutionFlags, String uid)
			throws SQLException {
		// The entry for cmd must be a BaseStream; anything else is cast to TableBlock.
		Object result = indexMap.get(cmd);
		if (result instanceof BaseStream) {
			return ((BaseStream) result).encodeKey(keyColumn, keyExecutionFlags, uid);
		} else {
			return ((TableBlock) result).encode(keyColumn, keyExecutionFlags, uid);
		}
	}

	protected byte[][] encodeParams(int cmd, int offset, int operator, Object keyColumn, int keyExecutionFlags,
			String uid) throws SQLException {
		byte[][] regValues;// destination
		switch (operator) {
		// The key is a byte[] prefix. A longer encoding is cut to the key's length, so a 3-byte
		// key with an 8-byte encoding keeps the first 3 bytes. A key longer than its encoding
		// gives null.
		case 1071: {
			byte[] key = (byte[]) keyColumn;
			byte[] encoded = encodeParam(cmd, offset, key, keyExecutionFlags, uid);
			if (encoded != null && key.length != encoded.length) {
				if (key.length >= encoded.length) {
					return null;
				}
				encoded = ByteArrayUtil.copyRange(encoded, 0, key.length);
			}
			regValues = new byte[][] { encoded };
		}
			break;
		case 1078:
		case 1081: {
			Object[] values = (Object[]) keyColumn;
			// A pair is encoded only when RowUtil.compare with 1034 on values[0] and values[1]
			// returns Boolean.TRUE; any other result gives null.
			if (operator == 1078) {
				Object lower = RowUtil.compare(1034, values[0], values[1], keyExecutionFlags, uid);
				if (!(lower instanceof Boolean && ((Boolean) lower).booleanValue())) {
					return null;
				}
			} else if (values.length == 0) {
				return null;
			}
			regValues = new byte[values.length][];
			for (int i = 0; i < values.length; i++) {
				regValues[i] = encodeParam(cmd, offset, values[i],
						keyExecutionFlags, uid);
			}
			// Several list keys are sorted by unsigned byte order, so the encoded keys come out in
			// byte order.
			if (operator == 1081 && values.length > 1) {
				java.util.Arrays.sort(regValues, java.util.Arrays::compareUnsigned);
			}
		}
			break;
		// These two operators need no key value, only a single null slot.
		case 1091:
		case 1093: {
			regValues = new byte[1][];
		}
			break;
		default: {
			regValues = new byte[1][];
			regValues[0] = encodeParam(cmd, offset, keyColumn,
					keyExecutionFlags, uid);
		}
		}
		return regValues;
	}

	protected RowIterator bindParam(AbstractStatement stt, int cmd, ColumnCondition c, Object keyColumn, String uid,
			ConnectionConfig cfg) throws SQLException {
		// Row number lookup: a value below 1 or past the row count gives an empty list. For
		// example, 5 in a table of 10 rows gives [5].
		if (c.operator == 1036 && keyColumn instanceof Number) {
			int col0 = ((Number) keyColumn).intValue();
			ResultRows tmp;
			if (col0 < 1 || !isRowInRange(col0, cfg)) {
				tmp = ResultRows.empty(uid);
			} else {
				IntList array = new IntList(1);
				array.add(col0);
				tmp = new ResultRows(uid, array, c.defaultWidth);
			}
			return tmp;
		}
		RangeList result = null;
		if (keyColumn instanceof Number) {
			// Any other operator on a single number is scoped over rows 1 to the current row
			// count.
			result = RowidRangeResult.scopeSingle(1,
					computeRowCount(false, cfg.lockTimeout), c.operator, ((Number) keyColumn).intValue());
		} else if (keyColumn instanceof Object[]) {
			Object[] keyArray = (Object[]) keyColumn;
			IntList array = new IntList(keyArray.length);
			for (int i = 0; i < keyArray.length; i++) {
				// Non-numeric elements are skipped. For 1081, only values from 1 to the row count
				// are kept.
				if (!(keyArray[i] instanceof Number)) {
					continue;
				}
				int value = ((Number) keyArray[i]).intValue();
				if (c.operator == 1081) {
					if (value > 0 && isRowInRange(value, cfg)) {
						array.add(value);
					}
				} else {
					array.add(value);
				}
			}
			// 1081 needs at least one value left. 1078 needs exactly two values in order, so [3,7]
			// scopes rows 3 to 7 and [7,3] gives an empty list.
			if (c.operator == 1081 && array.size() > 0 || c.operator == 1078
					&& array.size() == 2 && array.get(0) <= array.get(1)) {
				if (c.operator == 1081) {
					result = RowidRangeResult.scopeOp(1,
							computeRowCount(false, cfg.lockTimeout), c.operator, array.toArray());
				} else {
					result = RowidRangeResult.scopePair(1,
							computeRowCount(false, cfg.lockTimeout), c.operator, array.get(0), array.get(1));
				}
			}
		} else if (c.operator == 1093 || c.operator == 1091) {
			result = new RangeList(5);
			result.addRange(1, computeRowCount(false, cfg.lockTimeout));
		}
		RowIterator list;
		// Every case that builds no range ends with an empty list under uid.
		if (result == null) {
			list = ResultRows.empty(uid);
		} else {
			list = RowidRangeResult.ofScope(uid, result);
		}
		return list;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	protected void setMaxRows(int optimizeStrategy) throws SQLException {
		// Lazy loading is turned off for a file kept in memory or under the temporary directory
		// (StorageFile) before the base class applies the setting.
		if (lazyLoad && getConnection() instanceof StorageFile) {
			lazyLoad = false;
		}
		super.setMaxRows(optimizeStrategy);
	}

	protected String getStatusText() {
		// A closed table reports "CLOSED", and an idle one reports its type name plus " idle",
		// such as "table idle". Any other state gives an empty string.
		String msg = getTypeName();
		if (isClosed()) {
			msg = "CLOSED";
		} else if (isIdle()) {
			msg += " idle";
		} else {
			msg = "";
		}
		return msg;
	}

	protected void initLobSession(DatabaseFile database, String name, int j2) throws SQLException {
		// Without a key column no LOB session is opened. The child file is looked up by name with
		// case ignored, and its header is read at once.
		if (keyColumn != null) {
			DatabaseFile srm = database.childIgnoreCase(name);
			lobSession = new LobStorage(srm, j2, mode);
			lobSession.readHeader();
		}
	}

	/**
	 * Adds the columns described by the lob session to the given list.
	 */
	protected void flushLobs(ObjectArrayList lobColumns, boolean isNewTable) {
		if (lobSession != null) {
			IntObjectMap dataSets = lobSession.getTable();
			int[] keys = dataSets.keys();
			// Each non-null entry becomes a pseudo column with a negative offset of -i-1, so key
			// position 0 gives -1. Skipped null entries leave gaps in the offsets.
			for (int i = 0; i < keys.length; i++) {
				Object o = dataSets.get(keys[i]);
				if (o == null) {
					continue;
				}
				LobColumn col = new LobColumn();
				col.setPseudo(true);
				col.setLobId(keys[i]);
				col.setOffset(-i - 1);
				col.setSqlType(java.sql.Types.JAVA_OBJECT);
				// A String entry is just a name and is marked nullable. Otherwise the entry is
				// {value, int[]} with type, length, display size, scale and nullable, and that
				// array may be null.
				if (o instanceof String) {
					col.setValue((String) o);
					col.setNullable(1);
				} else {
					Object[] aa = (Object[]) o;
					col.setValue(aa[0]);
					col.setKind(1);// type
					// sql type, length, display size, scale, nullable
					int[] a = (int[]) (aa[1]);
					if (a != null) {
						col.setSqlType(a[0]);
						col.setLength(a[1]);
						col.setDisplaySize(a[2]);
						col.setScale(a[3]);
						col.setNullable(a[4] == 1 ? 1 : 0);
					}
				}
				// Lengths and display sizes are normalised by SQL type, and any type not listed
				// gets length 0.
				switch (col.getSqlType()) {
				case java.sql.Types.BIT:
				case java.sql.Types.BOOLEAN:
					col.setLength(1);
					break;
				case java.sql.Types.TINYINT:
					col.setLength(1);
					col.setDisplaySize(4);
					break;
				case java.sql.Types.BIGINT:
					col.setLength(8);
					col.setDisplaySize(20);
					break;
				case java.sql.Types.VARBINARY:
				case java.sql.Types.BINARY:
				case java.sql.Types.CHAR:
				case java.sql.Types.VARCHAR:
					break;
				case java.sql.Types.NUMERIC:
				case java.sql.Types.DECIMAL:
					// With scale 0 or less, the length equals the precision. With a positive
					// scale, the scale is capped at the precision and one extra character is
					// added. Lengths over 20 are capped: precision 25 with scale 2 gives 26, then
					// 20 with display size 19.
					if (col.getScale() <= 0) {
						col.setScale(0);
						col.setLength(col.getPrecision());
					} else {
						if (col.getScale() > col.getPrecision()) {
							col.setScale(col.getPrecision());
						}
						col.setLength(col.getPrecision() + 1);
					}
					if (col.getLength() > 20) {
						col.setLength(20);
						if (col.getScale() == 0) {
							col.setDisplaySize(20);
						} else {
							col.setDisplaySize(19);
						}
						if (col.getScale() > col.getPrecision()) {
							col.setScale(col.getPrecision());
						}
					}
					break;
				case java.sql.Types.INTEGER:
					col.setLength(4);
					col.setDisplaySize(11);
					break;
				case java.sql.Types.SMALLINT:
					col.setLength(2);
					col.setDisplaySize(6);
					break;
				case java.sql.Types.FLOAT:
				case java.sql.Types.DOUBLE:
					col.setLength(8);
					break;
				case java.sql.Types.REAL:
					col.setLength(4);
					break;
				case java.sql.Types.DATE:
				case java.sql.Types.TIME:
				case java.sql.Types.TIMESTAMP:
					col.setLength(8);
					break;
				case 1112:
					col.setLength(8);
					col.setScale(4);
					break;
				case 1115:
					col.setLength(2);
					col.setDisplaySize(5);
					break;
				case 1116:
					col.setLength(1);
					col.setDisplaySize(3);
					break;
				default:
					col.setLength(0);
					break;
				}
				// Lob columns are left out only when building a new table.
				if (!isNewTable || !col.isLob()) {
					lobColumns.add(col);
				}
			}
		}
	}

	/**
	 * Returns lob value
	 */
	protected final Object readLobValue(BinaryContent cont, LobColumn col) throws SQLException {
		// The column's string value names the field in the LOB storage for this tableId.
		return LobStorage.getField(lobSession, cont, tableId,
				col.getStringValue());
	}

	protected void writeLobValue(BinaryContent source, int pseudoColumnOffset, ConnectionConfig cfg)
			throws SQLException {
		if (lobSession != null) {
			// keyColumn is set whenever initLobSession opened a session, so its precision is
			// available here.
			LobStorage.writeLobValue(lobSession, source, tableId, keyColumn
					.getPrecision(), pseudoColumnOffset, cfg);
		}
	}

	protected void commitLobs() throws SQLException {
		if (lobSession != null) {
			lobSession.saveState();
		}
	}

	public void renameColumnMapping(String oldValue, String newValue) {
		if (lobSession != null) {
			lobSession.renameKey(oldValue, newValue);
		}
	}

	protected void releaseLobs() {
		if (lobSession != null) {
			try {
				// Errors while closing are dropped, and the finally block clears lobSession even
				// on failure.
				lobSession.close();
			} catch (Exception ex) {
				return;
			} finally {
				lobSession = null;
			}
		}
	}

	protected void finishLobs() throws SQLException {
		if (lobSession != null) {
			lobSession.rewrite();
		}
	}

	protected void seekLob(int position) throws SQLException {
		if (lobSession != null) {
			lobSession.setCapacity(position);
		}
	}

	static protected void writeLobField(BinaryContent buf, LobColumn col, Object v) {
		LobStorage.setValue(buf, col.getPosition(), v);
	}

	protected int getLastRowIndex() throws SQLException {
		// The index is zero-based, so an empty table gives -1.
		return getRowTotal() - 1;
	}

	public abstract int computeRowCount(boolean flush, int max) throws SQLException;

	protected boolean isRowInRange(int col, ConnectionConfig cfg) throws SQLException {
		// Only the upper bound is checked; callers reject values below 1 themselves.
		return col <= computeRowCount(false, cfg.lockTimeout);
	}

	public int getVersion() {
		return version;
	}

	/** A statement changed the table: the statements on it see a new version. */
	public void dispatchEvent(Object event) {
		// The event object is not examined; any event raises the version by one.
		version++;
	}

	public void clearCache() throws SQLException {
		// After this, cache is null, so putCache and getCached need a new cache before use.
		// cacheUsage and putCount are not reset.
		metaCache = null;
		if (cache != null) {
			cache.clear();
			cache = null;
			cacheSize = 0;
		}
		indexMap = null;
	}

	/**
	 * create unique identify for a cache
	 */
	public static final String buildCacheKey(DatabaseFile db, int cmd, String optCondition) throws SQLException {
		// Joins the file key, the command as one char and the condition, so command 65 adds 'A'
		// followed by "&condition". The shorter overload gives a prefix of this key.
		return new StringBuffer().append(db.getKey()).append((char) cmd).append('&').append(optCondition).toString();
	}

	/**
	 * create unique identify for a cache
	 */
	public static final String buildCacheKey(DatabaseFile db, int cmd) throws SQLException {
		return new StringBuffer().append(db.getKey()).append((char) cmd).toString();
	}

	/**
	 * Get the open tables held in the given table
	 * 
	 * @return AbstractTables list
	 */
	public static Vector getOpenTables(ObjectHashtable tblTable) {
		Object[] tables;
		// The values are copied under the table's lock and filtered afterwards. Each array slot is
		// cleared once it has been read.
		synchronized (tblTable) {
			tables = tblTable.values();
		}
		Vector l = new Vector(tables.length);
		for (int i = 0; i < tables.length; i++) {
			if (tables[i] instanceof AbstractTable) {
				l.addElement(tables[i]);
			}
			tables[i] = null;
		}
		tables = null;
		return l;
	}

	protected abstract RowIterator fetchBlock(AbstractStatement stt, AbstractGrid grid, ColumnCondition c,
			int operator, ConnectionConfig cfg, String uid) throws SQLException;

	public ResultSet describe() throws SQLException {
		return describe(null);
	}

	public ResultSet describe(String pattern) throws SQLException {
		Vector columns = new Vector();
		// Subclasses fill the column list, and the connection's config and the pattern go to
		// createResultSet.
		collectColumns(columns);
		return createResultSet(columns, getConnection().getConfig(), pattern);
	}

	protected abstract ResultSet createResultSet(Vector columns, ConnectionConfig cfg, String pattern)
			throws SQLException;

	public abstract void collectColumns(Vector columns) throws SQLException;

	/**
	 * Whether names are used without the file name as prefix.
	 */
	public boolean isSchemaless() {
		return true;
	}

	protected String getTypeName() {
		return "table";
	}

	public abstract DatabaseFile getConnection();

	public int getLobIdFor(String fieldName) throws SQLException {
		if (lobSession != null) {
			// The name is qualified by qualifyName first. Without a LOB session the result is 0.
			return lobSession.executeSql(qualifyName(fieldName));
		} else {
			return 0;
		}
	}

	public String getTableName() {
		return tableName;
	}

	private ObjectArrayList renameColumns(IntObjectMap indexMap, boolean isSchemaless) throws SQLException {
		ObjectArrayList renames = null;
		ObjectArrayList changes = null;
		try {
			// Here indexMap is the ALTER clause map passed in, not the field. Entry 96 holds
			// String[]{old, new} pairs.
			renames = (ObjectArrayList) indexMap.get(96);
			if (renames != null) {
				boolean isModified = false;
				for (int i = 0; i < renames.size(); i++) {
					String[] a = (String[]) renames.get(i);
					Column col = findColumnByName(a[0]);
					if (col == null) {
						throw ErrorFactory.create("Invalid column: " + a[0], 213249);
					}
					// Hidden columns are renamed in the LOB mapping, and the mapping is saved once
					// after the loop. A visible NoSqlLob column cannot be renamed. Without
					// schemaless names, the new name is upper-cased.
					if (!a[0].equals(a[1])) {
						if (col.isHidden()) {
							renameColumnMapping(a[0], a[1]);
							isModified = true;
							if (changes == null) {
								changes = new ObjectArrayList(1);
							}
							changes.add(col);
						} else {
							if (col.isNoSqlLob()) {
								throw ErrorFactory.create("LobNoSQL column CAN NOT be "
										+ a[0], 143360);
							}
							if (!isSchemaless) {
								a[1] = a[1].toUpperCase();
							}
							if (changes == null) {
								changes = new ObjectArrayList(1);
							}
							changes.add(col);
						}
					}
					// Every pair, even one with an unchanged name, writes the name back and
					// updates the metadata cache under the old name.
					col.setValue(a[1]);
					getMetaCache().update(a[0], col);
				}
				if (isModified) {
					commitLobs();
				}
			}
		} catch (SQLException ex) {
			// Any SQLException from the renames is rethrown with the table name added.
			throw ErrorFactory.create("Failed to alter table " + getName() + ":"
					+ ex.getMessage(), ex);
		}
		return changes;
	}

	protected Column[] getColumnsForAlter() {
		return null;
	}

	/**
	 * Lists the indexes to recreate for the altered table.
	 */
	protected ObjectArrayList createTempTableIndexes(ConnectionConfig cfg) throws SQLException {
		return null;
	}

	protected void prepareCopy(final boolean temp, final DatabaseFile tblStream, final ObjectArrayList retColumns,
			ObjectArrayList lobColumns, boolean isSchemaless, final int mode2, ConnectionConfig cfg)
			throws SQLException {
	}

	protected void prepareAlter(ObjectArrayList existingColumns, ConnectionConfig cfg) throws SQLException {
	}

	/**
	 * create a table on the given temp file
	 */
	protected AbstractTable createTempTable(final int mode2, final DatabaseFile rsStream, final int mode,
			ConnectionConfig cfg) throws SQLException {
	    return null;
	}
	
	protected void copyTableData(AbstractTable target, ObjectArrayList oldList1, final Column[] oldStructure1, ObjectArrayList oldList2, final Column[] oldStructure2, int cntOldColumns, ConnectionConfig cfg) throws SQLException {
	    
	}

	protected int finishLobSession(ConnectionConfig conCfg) throws SQLException {
		int qrySt = 0;
		if (lobSession != null) {
			qrySt = lobSession.flushAndRelease();
			lobSession = null;
		}
		return qrySt;
	}
	
	protected void removeIndexedColumn(ObjectArrayList in1, int command, Column col1) {
		if (in1 != null) {
			// in1 alternates index file and column list. The extra i++ reads only the lists, so
			// [file0, cols0, file1, cols1] visits positions 1 and 3. Columns are removed from the
			// end backwards so removal skips none, and only command 69 removes.
			for (int i = 0; i < in1.size(); i++) {
				i++;
				ObjectArrayList colsList = (ObjectArrayList) in1.get(i);
				for (int j = colsList.size() - 1; j >= 0; j--) {
					KeyDescriptor col = (KeyDescriptor) colsList.get(j);
					if (matchesAlter(col, col1)) {
						switch (command) {
						case 69:
							colsList.removeAt(j);
							break;
						default:
							break;
						}
					}
				}
			}
		}
	}

	protected boolean matchesAlter(KeyDescriptor col, Column oldFieldInfo) {
		// The default matches nothing, so removeIndexedColumn removes columns only when a subclass
		// overrides this.
		return false;
	}

	protected String getQualifiedName() {
		// isSchemaless returns true here, so the underscored forms appear only in subclasses that
		// override it. For example, base name "orders" with name "id" gives "orders_id".
		if (isSchemaless()) {
			return getConnection().getBaseName();
		} else {
			return new StringBuffer().append(getConnection().getBaseName()).append(
					"_").append(getName()).toString();
		}
	}

	protected String getSchemaName() {
		if (isSchemaless()) {
			return getConnection().getBaseName();
		} else {
			return getName();
		}
	}

	protected String qualifyName(String au) {
		if (isSchemaless()) {
			return au;
		} else {
			return new StringBuffer().append(getConnection().getBaseName()).append(
					"_").append(au).toString();
		}
	}

	protected int alterTable(ConnectionProperties mark, IntObjectMap indexMap, int mode, int seed,
			ConnectionConfig cfg) throws SQLException {
		checkOpen();
		// This config flag, which defaults to true, is what renameColumns and prepareCopy receive;
		// it is separate from the isSchemaless() method.
		final boolean isSchemaless = ConnectionConfig.getBooleanProperty(cfg.properties, "allowLowerCaseFieldName", true);
		// Renames are applied first, and any changed columns go to prepareAlter.
		ObjectArrayList lobColumns = renameColumns(indexMap, isSchemaless);
		if (lobColumns != null && lobColumns.size() > 0) {
			prepareAlter(lobColumns, cfg);
		}
		String newTableName = null;
		// The new table name is the last entry under 11. A name equal to the schema name, ignoring
		// case, means no rename.
		if (indexMap.get(11) != null) {
			ObjectArrayList x = (ObjectArrayList) indexMap.get(11);
			newTableName = (String) x.get(x.size() - 1);
			if (newTableName.equalsIgnoreCase(getSchemaName())) {
				newTableName = null;
			}
		}
		int qrySt = 0;
		ObjectArrayList addcol = (ObjectArrayList) indexMap.get(95);
		ObjectArrayList modcol = (ObjectArrayList) indexMap.get(98);
		ObjectArrayList dropcol = (ObjectArrayList) indexMap.get(69);
		// Without added, modified or dropped columns, the result is the LOB id for the new name,
		// or 0 when there is no rename.
		if (addcol == null && modcol == null && dropcol == null) {
			if (newTableName != null) {
				qrySt = getLobIdFor(newTableName);
			}
		} else {
			// getColumnsForAlter returns null by default, so subclasses that alter columns must
			// override it. Each old column gets a [new, old] pair, starting as [null, old].
			Column[] oldColumns = getColumnsForAlter();
			ObjectArrayList allcol = new ObjectArrayList(oldColumns.length + 5);// [newColumnInfo,oldColumnInfo]
			ObjectHashtable oldFieldInfoToDefinitionPair = new ObjectHashtable(
					oldColumns.length, true);
			for (int i = 0; i < oldColumns.length; i++) {
				Object[] pair = new Object[] { null, oldColumns[i] };
				allcol.add(pair);
				oldFieldInfoToDefinitionPair.put(oldColumns[i], pair);
			}
			// columns added by this statement, by name
			ObjectHashtable newFieldsTable = new ObjectHashtable(5, true);
			if (addcol != null) {
				for (int i = 0; i < addcol.size(); i++) {
					SqlType c = (SqlType) addcol.get(i);
					Column oldColumn = findColumnByName(c.getName());
					// A name already in the table cannot be added; new columns get a [new, null]
					// pair and are remembered by name.
					if (oldColumn != null) {
						throw ErrorFactory.create("Refuse to add an existed column "
								+ c.getName(), 213249);
					}
					Object[] pair = (Object[]) oldFieldInfoToDefinitionPair.get(c.getName());
					if (pair == null) {
						pair = new Object[] { c, null };
						allcol.add(pair);
						oldFieldInfoToDefinitionPair.put(c, pair);
						newFieldsTable.put(c.getName(), c);
					} else {
						pair[0] = c;
					}
				}
			}
			if (modcol != null) {
				for (int i = 0; i < modcol.size(); i++) {
					SqlType c = (SqlType) modcol.get(i);
					Column oldColumn = findColumnByName(c.getName());
					// A column added earlier in this same statement may also be modified.
					if (oldColumn == null) {
						oldColumn = (Column) newFieldsTable.get(c.getName());
						if (oldColumn == null) {
							throw ErrorFactory.create("Refuse to modify an inexistent column " + c.getName(),
									213249);
						}
					}
					Object[] pair = (Object[]) oldFieldInfoToDefinitionPair.get(c.getName());
					if (pair == null) {
						pair = new Object[] { null, oldColumn };
						allcol.add(pair);
						oldFieldInfoToDefinitionPair.put(oldColumn, pair);
					}
					if (pair != null) {
						pair[0] = c;
					}
				}
			}
			// in1 holds the indexes to recreate as alternating (index file, column list) entries.
			ObjectArrayList in1 = createTempTableIndexes(cfg);
			ObjectArrayList dc1 = new ObjectArrayList();
			if (dropcol != null) {
				for (int i = 0; i < dropcol.size(); i++) {
					String dc = (String) dropcol.get(i);
					Column oldColumn = findColumnByName(dc);
					// A column added in this statement may be dropped. Only existing columns are
					// pruned from the index lists.
					if (oldColumn == null) {
						oldColumn = (Column) newFieldsTable.get(dc);
						if (oldColumn == null) {
							throw ErrorFactory.create("Refuse to drop an inexistent column " + dc, 213249);
						}
					} else {
						removeIndexedColumn(in1, 69, oldColumn);
					}
					Object[] pair = (Object[]) oldFieldInfoToDefinitionPair.get(dc);
					if (pair == null) {
						dc1.add(oldColumn);
					} else {
						// Both halves are cleared so the pair is removed below.
						pair[1] = null;
						pair[0] = null;
						if (oldColumn.isHidden()) {
							dc1.add(oldColumn);
						}
					}
				}
			}
			// remove processed column from allcol
			for (int i = allcol.size() - 1; i >= 0; i--) {
				Object[] pair = (Object[]) allcol.get(i);
				if (pair[0] == null && pair[1] == null) {
					allcol.removeAt(i);
				}
			}
			if (allcol.size() == 0) {
				// When nothing remains, the LOB session is flushed and its result is returned
				// negated, so 3 becomes -3.
				return -finishLobSession(cfg);
			}
			ObjectArrayList modifiedOldFields = new ObjectArrayList(oldColumns.length);
			ObjectArrayList modifiedNewFields = new ObjectArrayList(oldColumns.length);
			ObjectArrayList retainedOldFields = new ObjectArrayList(oldColumns.length);
			ObjectArrayList retainedNewFields = new ObjectArrayList(oldColumns.length);
			ObjectArrayList addedOldFields = new ObjectArrayList(oldColumns.length);
			ObjectArrayList addedNewFields = new ObjectArrayList(oldColumns.length);
			ObjectArrayList newfields = new ObjectArrayList(allcol.size());
			ObjectArrayList pagedNewColumns = new ObjectArrayList();
			Column lob0 = null;
			// Unchanged old columns are sorted by category: 1 goes to the modified lists (or lob0
			// for a NoSqlLob), 2 to the retained lists, 4 to the added and paged lists. Changed
			// and new NoSqlLob columns become lob0, and the last one wins. Hidden new columns are
			// paged.
			for (int i = 0; i < allcol.size(); i++) {
				Object[] pair = (Object[]) allcol.get(i);
				Column newColumn = (Column) pair[0];
				Column oldColumn = (Column) pair[1];
				if (oldColumn != null) {
					if (newColumn == null) {
						Column copy = (Column) oldColumn.clone();
						switch (oldColumn.getCategory()) {
						case 1:
							if (oldColumn.isNoSqlLob()) {
								lob0 = copy;
								break;
							}
							modifiedNewFields.add(copy);
							modifiedOldFields.add(oldColumn);
							newfields.add(copy);
							break;
						case 2:
							retainedNewFields.add(copy);
							retainedOldFields.add(oldColumn);
							newfields.add(copy);
							break;
						case 4:
							addedNewFields.add(copy);
							addedOldFields.add(oldColumn);
							pagedNewColumns.add(copy);
							break;
						default:
							break;
						}
					} else if (newColumn.isNoSqlLob()) {
						lob0 = newColumn;
					} else {
						addedNewFields.add(newColumn);
						addedOldFields.add(oldColumn);
						newfields.add(newColumn);
					}
				} else if (newColumn.isNoSqlLob()) {
					lob0 = newColumn;
				} else if (newColumn.isHidden()) {
					pagedNewColumns.add(newColumn);
				} else {
					newfields.add(newColumn);
				}
			}
			if (in1 != null) {
				StringBuffer sqlindex = new StringBuffer();
				for (int i = 0; i < in1.size(); i++) {
					DatabaseFile in = (DatabaseFile) in1.get(i++);
					ObjectArrayList cl = (ObjectArrayList) in1.get(i);
					if (cl.size() > 0) {
						sqlindex.append(TableConstraint.createIndexSqlFromFields(mark,
								newTableName, in, cl, cfg));
					}
				}
				// The index SQL for the new table is handed back through entry 5 of the clause
				// map.
				if (sqlindex.length() > 0) {
					indexMap.put(5, sqlindex.toString());
				}
			}
			ObjectArrayList resLobColumns = LobStorage.extractLobs(newfields,
					pagedNewColumns, lob0, false, cfg);
			// Taken before the retained fields are put in front of the added lists, so the first
			// cntOldColumns entries of both lists are the retained ones.
			int cntOldColumns = retainedOldFields.size();
			addedNewFields.insertAll(0, retainedNewFields);
			addedOldFields.insertAll(0, retainedOldFields);
			Object statements = null;
			Object a1 = null;
			AbstractTable table = null;
			try {
				DatabaseFile db = getConnection();
				// The temporary table lives beside the table's file as "TMPA" with the same
				// extension. createTempTable returns null by default, so this path needs a
				// subclass that builds one.
				DatabaseFile tmp = db.resolveSibling("TMPA", db.getExtension());
				prepareCopy(false, tmp, newfields, resLobColumns, isSchemaless, seed, cfg);
				table = createTempTable(seed, tmp, mode, cfg);
				table.initialize(mode, cfg);
				Column[] addedNewColumns = new Column[addedNewFields.size()];
				// The copy's columns are looked up by name in the new table, matching the order of
				// the old-column lists.
				for (int i = 0; i < addedNewColumns.length; i++) {
					addedNewColumns[i] = table
							.findColumnByName(((Column) addedNewFields.get(i))
									.getStringValue());
				}
				Column[] modifiedNewColumns = new Column[modifiedNewFields.size()];
				for (int i = 0; i < modifiedNewColumns.length; i++) {
					modifiedNewColumns[i] = table
							.findColumnByName(((Column) modifiedNewFields.get(i))
									.getStringValue());
				}
	            copyTableData(table, modifiedOldFields, modifiedNewColumns, addedOldFields,
	                addedNewColumns, cntOldColumns, cfg);
				// This table's LOB session is closed after the copy. The result is the new table's
				// LOB id for the new name, or for the current base name when there is no rename.
				finishLobSession(cfg);
				if (newTableName == null) {
					newTableName = getConnection().getBaseName();
				}
				qrySt = table.getLobIdFor(newTableName);
			} finally {
				if (table != null) {
					// The temporary table is released with close mode -1 whether or not the copy
					// succeeded.
					table.release(mode, -1);
					a1 = null;
				}
			}
		}
		return qrySt;
	}
}
