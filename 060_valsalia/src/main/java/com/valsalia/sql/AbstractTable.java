/*
 * Provides the shared base of a cached SQL table. Subclasses supply row access, record opening and
 * condition evaluation, while this class keeps a per-table cache of CacheEntry results keyed by
 * strings. Index lookups enter through resolveChain, which opens the first condition's record and
 * then narrows it with each further condition through openChainedRecord. Every chained result is
 * looked up with getCache and stored with putCache, so concurrent callers share intermediate
 * results; the cache, its byte estimate and its hit total are guarded by synchronizing on the
 * cache object. Static helpers build cache keys and walk default-value expression trees to bind
 * column references to this table's fields.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.BaseCacheEntry;
import com.valsalia.encoder.AggregateFunction;
import com.valsalia.encoder.BinaryOperation;
import com.valsalia.encoder.ColumnRef;
import com.valsalia.encoder.Expression;
import com.valsalia.encoder.ExtendedFunctionCall;
import com.valsalia.encoder.Function;
import com.valsalia.encoder.Operation;
import com.valsalia.encoder.UnaryOperation;
import com.valsalia.global.IntSet;
import com.valsalia.global.SQLState;
import com.valsalia.global.TableCache;
import com.valsalia.global.TypeMapper;
import com.valsalia.rowset.RowBitmap;
import com.valsalia.sql.common.FieldDescriptor;
import com.valsalia.sql.common.QualifiedName;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public abstract class AbstractTable extends BaseCacheEntry {

	protected String tableName = null;

	protected int type;

	protected transient TypeMapper dataFile = null;

	protected static final int INVALID_INDEX = -1;

	protected static final int DELETED_INDEX = -2;

	/**
	 * Marker that getCache places under a key while one thread computes the entry; other threads
	 * that find it sleep and retry until putCache replaces or removes it.
	 */
	private static final transient Object PENDING = new Object();

	protected transient TableCache cache = null;

	/**
	 * Byte budget for the cache, taken from the constructor's cacheSize; putCache starts evicting
	 * once cacheBytes exceeds it.
	 */
	private transient int cacheLimit;

	/**
	 * Estimated size of the cached entries: each stored entry adds its byteSize() plus
	 * ENTRY_OVERHEAD, the total is recomputed during eviction, and it is reset to zero when the
	 * cache is cleared.
	 */
	private transient int cacheBytes = 0;

	/**
	 * Running total of hits, raised by each stored entry's hits and by every getCache hit; divided
	 * by the cache size it gives the average that putCache uses to pick which entries survive.
	 */
	private transient int cacheUses = 0;

	public static final int MAX_ROWS = 2000000;

	/**
	 * Fixed per-entry cost added to byteSize() so that many small entries still count against
	 * cacheLimit.
	 */
	private static final int ENTRY_OVERHEAD = 32;

	// each type of table has different behaviour,need override

	public abstract AbstractFile getRecordLock();

	protected abstract ResultSet buildResultSet(Vector columns, final String name) throws SQLException;

	protected abstract void notifyTransaction(final ClosableObject rowLock);

	protected abstract int getIndexOf(ColumnResolver reference,
	        final String name) throws SQLException;

	protected String getTypeKeyword() {
		return "table";
	}

	/**
	 * Maps lockMode values 0 to 6 to text, with 5 and 6 both reported as shared read, and appends
	 * idle when the table is idle; a closed table reports CLOSED whatever its mode.
	 */
	protected String getLockDescription() {
		String s = null;
		if (isClosed()) {
			s = "CLOSED";
		} else {
			switch (lockMode) {
				case 0:
					s = "EXCLUSIVE WRITE";
					break;
				case 1:
					s = "EXCLUSIVE READ/WRITE";
					break;
				case 2:
					s = "SHARED WRITE";
					break;
				case 3:
					s = "SHARED READ/WRITE";
					break;
				case 4:
					s = "EXCLUSIVE READ";
					break;
				case 5:
				case 6:
					s = "SHARED READ";
					break;
				default:
					break;
			}
			if (isIdle()) {
				s = s + " idle";
			}
		}
		return s;
	}

	/**
	 * Collects every row through the subclass's fillRows and hands the vector to buildResultSet
	 * with a null name.
	 */
	public ResultSet queryAll() throws SQLException {
		Vector v = new Vector();
		fillRows(v);
		return buildResultSet(v, null);
	}

	/**
	 * Copies the values under the cache's lock so the scan below runs without holding it, then
	 * keeps only AbstractTable entries; other cached objects are dropped, and the array slots are
	 * cleared as they are read.
	 */
	public static Vector collectTables(TableCache cache2) {
		Object[] aobj = null;
		synchronized (cache2) {
			aobj = cache2.values();
		}
		Vector vector = new Vector(aobj.length);
		for (int i = 0; i < aobj.length; i++) {
			if (aobj[i] instanceof AbstractTable) {
				vector.addElement(aobj[i]);
			}
			aobj[i] = null;
		}
		aobj = null;
		return vector;
	}

	public abstract void fillRows(Vector vector) throws SQLException;

	protected abstract CacheEntry openRecord(RowKeyInfo rowInfo, IndexCondition reference,
	        final int index, final int hash, final String name, final boolean useKey)
	        throws SQLException;

	public abstract int getRecordCount();

	public abstract int seekRecord(final boolean flag, final int index)
	        throws SQLException;

	/** Closing the table closes its cache. */
	public void close() throws SQLException {
		closeCache();
	}

	/**
	 * Clears and drops the cache and resets the byte estimate; putCache and getCache synchronize
	 * on the cache, so the field must be set again before either is called.
	 */
	public void closeCache() throws SQLException {
		if (cache != null) {
			cache.clear();
			cache = null;
			cacheBytes = 0;
		}
	}

	/**
	 * Key is the upper path, then value cast to a char, then an ampersand and path; the char cast
	 * keeps only the low 16 bits of value.
	 */
	public final static String buildIndexKey(final AbstractFile uFile, final int value,
	        final String path) throws SQLException {
		return uFile.getUpperPath() + (char) (value) + "&" + path;
	}

	/**
	 * Key is the upper path followed by i cast to a char, so only the low 16 bits of i take part.
	 */
	public final static String buildKey(final AbstractFile file, final int i) throws SQLException {
		return file.getUpperPath() + (char) i;
	}

	public int getType() {
		return type;
	}

	public String getTableName() {
		return tableName;
	}

	protected AbstractTable(final String path, final String name, final int mode,
	        final int type, final int options, final int connId, final int cacheSize)
	        throws SQLException {
		super(path, name, mode, options, connId);
		this.type = type;
		cacheLimit = cacheSize;
	}

	protected abstract int execute(final int STATEMENT_TYPE, final String sql, final Object[] parameters)
		throws SQLException;

	/**
	 * Runs statement type 91 through the subclass's execute and treats results 2 and 3 as locked;
	 * any other result yields false.
	 */
	protected boolean checkLocked(final String name) throws SQLException {
        final int accessType = execute(91, name, null);
        return (accessType == 2 || accessType == 3);
	}

	/**
	 * A cursor stops using the table; the table keeps nothing per cursor at this level.
	 */
	protected void detachCursor(final ClosableObject cursor) throws SQLException {
	}

	/**
	 * Clears entries only when the byte estimate is positive, so an empty or closed cache is left
	 * untouched; the hit total cacheUses is not reset here.
	 */
	protected void flushCache(final ClosableObject dataLock) throws SQLException {
		if (cacheBytes > 0 && cache != null) {
			synchronized (cache) {
				cache.clear();
				cacheBytes = 0;
			}
		}
	}

	/**
	 * Stores cacheRow under s, or removes s when cacheRow is null or marked noCache; that removal
	 * also clears a PENDING marker left by getCache, so waiting threads stop polling.
	 */
	protected void putCache(final String s, final CacheEntry cacheRow) {
		Object obj = null;
		synchronized (cache) {
			if (cacheRow != null && !cacheRow.noCache) {
				if (cacheBytes > cacheLimit) {
					// over the limit: keep the more used entries, then thin out further if still too large
					Object[] aobj = cache.keys();
					// Average hits per entry. Example: 30 hits over 10 entries gives 3, so entries
					// with 3 or more hits stay with their counters reset to zero and the rest are
					// removed.
					int i = cacheUses / cache.size();
					cacheBytes = 0;
					cacheUses = 0;
					int j = aobj.length;
					if (i > 1) {
						for (int k = 0; k < j; k++) {
							obj = cache.get(aobj[k]);
							if (obj instanceof CacheEntry) {
								CacheEntry row = (CacheEntry) obj;
								if (row.hits >= i) {
									row.hits = 0;
									cacheBytes += row.byteSize() + ENTRY_OVERHEAD;
								} else {
									cache.remove(aobj[k]);
								}
							}
						}
					} else {
						// When the average is 0 or 1, an entry stays if it beats the average or
						// sits at an even key position. Example with average 1: a key at position
						// 3 with one hit is removed, while one at position 4 stays.
						for (int k = 0; k < j; k++) {
							obj = cache.get(aobj[k]);
							if (obj instanceof CacheEntry) {
								CacheEntry row = (CacheEntry) obj;
								if (row.hits > i || k % 2 == 0) {
									row.hits = 0;
									cacheBytes += row.byteSize() + ENTRY_OVERHEAD;
								} else {
									cache.remove(aobj[k]);
								}
							}
						}
					}
					// Still over budget: a third pass keeps only every third key position; keys
					// removed earlier now return null from get and are skipped, and bytes are
					// recounted for what remains.
					if (cacheBytes > cacheLimit) {
						cacheBytes = 0;
						for (int k = 0; k < j; k++) {
							obj = cache.get(aobj[k]);
							if (obj instanceof CacheEntry) {
								CacheEntry row = (CacheEntry) obj;
								if (k % 3 == 0) {
									cacheBytes += row.byteSize() + ENTRY_OVERHEAD;
								} else {
									cache.remove(aobj[k]);
								}
							}
						}
					}
				}
				// The new entry is counted and stored only after eviction, so the pass it
				// triggered never removes it.
				cacheBytes += cacheRow.byteSize() + ENTRY_OVERHEAD;
				cacheUses += cacheRow.hits;
				cache.put(s, cacheRow);
			} else {
				cache.remove(s);
			}
		}
	}

	/**
	 * Returns the cached entry for s, raising its hits and cacheUses, or null when none exists.
	 * When s is absent and distinct is false it reserves s with PENDING and returns null, so the
	 * caller must then fill or release the key through putCache. A caller that finds PENDING polls
	 * every 20 ms until the key holds an entry or disappears; an interrupt restores the thread's
	 * flag and returns null.
	 */
	protected CacheEntry getCache(final String s, final boolean distinct) {
		Object obj = null;
		CacheEntry row = null;
		for (;;) {
			synchronized (cache) {
				obj = cache.get(s);
				// reserve the key so that other threads wait until it is filled
				if (obj == null && !distinct) {
					cache.put(s, AbstractTable.PENDING);
				}
			}
			if (obj != null) {
				if (obj instanceof CacheEntry) {
					row = (CacheEntry) obj;
					synchronized (cache) {
						row.hits++;
						cacheUses++;
					}
					break;
				}
				if (obj == AbstractTable.PENDING) {
					try {
						Thread.sleep(20L);
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
						break;
					}
				}
			} else {
				break;
			}
		}
		return row;
	}

	/**
	 * Opens the record for the condition at hash[0], then narrows it with the conditions at
	 * hash[1], hash[2] and so on, each joined with the first condition's joinMode. The loop stops
	 * as soon as an intermediate result has no rows, so later conditions are not opened; the final
	 * entry becomes a record set for the first condition's target.
	 */
	protected RecordSet resolveChain(final RowKeyInfo rowInfo, final Object[] column,
	        final int[] hash, final int index, final int directCount, final String name)
	        throws SQLException {
		IndexCondition c = (IndexCondition) column[hash[0]];
		CacheEntry row = openRecord(rowInfo, c, index, directCount, name, true);
		int mode = c.joinMode;
		for (int i = 1; i < hash.length && row.rowCount() != 0; i++) {
			row = openChainedRecord(mode, rowInfo, row, (IndexCondition) column[hash[i]], index, directCount, name);
		}
		return row.toRecordSet(c.target);
	}

	/**
	 * Builds the key for one chaining step and returns the cached result if present; otherwise it
	 * joins with a right-side entry, or evaluates the condition when none is available, and stores
	 * the result.
	 */
	private final CacheEntry openChainedRecord(final int expressionHash,
	        final RowKeyInfo rowInfo, final CacheEntry cacheRow, final IndexCondition column,
	        final int directAccess, final int firstOnly, final String name)
	        throws SQLException {
		Object obj = null;
		String s = null;
		CacheEntry row2 = null;
		// For a left result of 8 rows or fewer the right condition is not opened; its key comes
		// from the evaluated right operand, and the step is computed by evaluateCondition with the
		// left entry unless an entry for that key is already cached.
		if (cacheRow.rowCount() <= 8) {
			s = IndexCondition.keyFor(column, BinaryOperation.evaluate(column.operator, column.right,
			        1, name)).toString();
		} else {
			row2 = openRecord(rowInfo, column, directAccess, firstOnly, name, true);
			s = row2.key;
		}
		// Composite key of left key, ampersand and right key, so the same pair of steps maps to
		// the same cache slot.
		final String key = cacheRow.key + "&" + s;
		// skipCache is passed as distinct, so a skipCache condition neither reserves the key here
		// nor is stored afterwards.
		CacheEntry row = getCache(key, column.skipCache);
		if (row != null) {
			return row;
		}
		try {
			if (row2 == null) {
				// A right entry already cached under s is reused for the join instead of
				// evaluating the condition.
				obj = cache.get(s);
				if (obj instanceof CacheEntry) {
					row2 = (CacheEntry) obj;
				}
			}
			if (row2 == null) {
				obj = evaluateCondition(rowInfo, cacheRow, column, directAccess, firstOnly, name);
				// The type of the evaluation result selects the entry class: an IntSet becomes an
				// ExpressionIndex, anything else is cast to RowBitmap for a RowCache.
				if (obj instanceof IntSet) {
					row = new ExpressionIndex(key, (IntSet) obj, cacheRow.source);
				} else {
					row = new RowCache(key, (RowBitmap) obj, cacheRow.source);
				}
			} else {
				row = StatementBinder.joinDistinctResults(key, expressionHash,
				        cacheRow, row2);
			}
		} finally {
			// Runs even when evaluation throws: a result inherits noCache from the right entry,
			// and putCache either stores it or, with a null row, removes the PENDING reservation
			// so other threads are not left waiting.
			if (row != null) {
				row.noCache = row2 != null && row2.noCache;
			}
			if (!column.skipCache) {
	            this.putCache(key, row);
            }
		}
		return row;
	}

	protected abstract com.valsalia.sql.common.FieldDescriptor getColumn(int index);
	protected abstract boolean matchesBytes(Object key, byte[] originKey);
	protected abstract void release(Object o);
	protected abstract Column getColumnDef(ColumnResolver indexColumn, int tblIndex, String name) throws SQLException;
	protected abstract int findFieldIndex(String name);
	protected abstract Column getFieldDef(RecordCursor rs, int tblIndex, QualifiedName qname, int fldIndex, String name) throws SQLException;
	protected abstract Object evaluateCondition(RowKeyInfo rowInfo, CacheEntry cacheRow,
	        BinaryOperation tIndex, int directAccess, int firstOnly,
	        String name) throws SQLException;

    /**
     * Binds the cursor only for function types 66 and 74; other simple functions are left as they
     * are.
     */
    protected static void applyExpressionDefault(final Function expression, final RecordCursor rs) throws SQLException {
        switch (expression.getFunctionType()) {
            case 66:
            case 74:
                expression.bind(rs);
                break;
            default:
                break;
        }
    }

	/**
	 * Walks a default-value expression tree depth first, resolving each column reference against
	 * table and binding qualifying functions to rs; arguments, operands and Object[] arrays are
	 * visited element by element, and other objects are ignored. A column reference that does not
	 * resolve stops the walk with an SQLException.
	 */
	protected static void applyDefaults(final Object a, final RecordCursor rs, final AbstractTable table, final QualifiedName qname) throws SQLException {
		if (a instanceof Expression) {
			if (a instanceof ColumnRef) {
				final ColumnRef ref = (ColumnRef) a;
				if (resolveColumnDefault(ref, rs, table, qname) < 0) {
					throw com.valsalia.global.SQLState.SQLException("Default " + a + " is an invalid expression since failed to parse "
                            + ref.getName() + " !", 213249);
				}
			} else if (a instanceof Function) {
                // Simple functions are bound as a whole; other functions have their arguments
                // walked instead.
                if (Function.isSimple((Function) a)) {
                    applyExpressionDefault((Function) a, rs);
                } else {
                    applyDefaults(((Function) a).getArgs(), rs, table, qname);
                }
            } else if (a instanceof AggregateFunction) {
				applyDefaults(((AggregateFunction) a).getValue(), rs, table, qname);
			} else if (a instanceof BinaryOperation) {
				final BinaryOperation op = (BinaryOperation) a;
				applyDefaults(op.left, rs, table, qname);
				applyDefaults(op.right, rs, table, qname);
			} else if (a instanceof UnaryOperation) {
				applyDefaults(((UnaryOperation) a).operand, rs, table, qname);
			} else if (a instanceof Operation) {
				applyDefaults(((Operation) a).operands, rs, table, qname);
			} else if (a instanceof ExtendedFunctionCall) {
				applyDefaults(((ExtendedFunctionCall) a).getArgs(), rs, table, qname);
			}
		} else if (a instanceof Object[]) {
			final Object[] vector = (Object[]) a;
			for (int i = 0; i < vector.length; i++) {
				applyDefaults(vector[i], rs, table, qname);
			}
		}
	}

    /**
     * Looks the name up as given and, failing that, retries after stripping a leading table
     * display name and dot, compared case-insensitively. Example: display name ORDERS and
     * reference orders.qty give length 10 > 7, a dot at position 6 and a matching prefix, so the
     * reference is renamed qty and looked up again; the rename stays even if that lookup fails. On
     * success the reference targets the field definition and the index is returned, otherwise -1.
     */
    protected static int resolveColumnDefault(final ColumnRef ref, final RecordCursor rs, final AbstractTable table, final QualifiedName qname) throws SQLException {
        final String colName = ref.getName();
        final String tName = table.getDisplayName();
        int ifld = table.findFieldIndex(colName);
        if (ifld < 0 && colName.length() > tName.length() + 1 && colName.charAt(tName.length()) == '.' && tName.equalsIgnoreCase(colName.substring(0, tName.length()))) {
            ref.setName(colName.substring(tName.length() + 1));
            ifld = table.findFieldIndex(ref.getName());
        }
        if (ifld < 0) {
            return -1;
        } else {
            ref.setTarget(table.getFieldDef(rs, -1, qname, ifld, table.tableName));
            return ifld;
        }
    }
}
