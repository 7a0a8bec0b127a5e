/*
 * Answers query conditions on a table-like row source as row sets, and caches those results.
 * Subclasses evaluate single conditions through prepareRecord and fetchValue. executeChain starts
 * from one condition's result and narrows it with each later condition through chainRecord, which
 * looks up and stores the combined results under keys joined with "&". cacheRecord synchronizes on
 * the shared cache and keeps byte and hit counters, which decide what to evict once cacheLimit is
 * passed. planIndexLookup groups predicates by the index slot that can serve them and hands each
 * group to an IndexOptimizer, while encodeValues and makeRecord turn condition operands into index
 * keys or row bitmaps.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ResourceHandle;
import com.valsalia.concurrent.SharedResourceHandle;
import com.valsalia.concurrent.TransactionContext;
import com.valsalia.expression.Expression;
import com.valsalia.expression.Operators;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ComparableValue;
import com.valsalia.global.HashBucketBase;
import com.valsalia.global.IntList;
import com.valsalia.global.IntObjectMap;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectTable;
import com.valsalia.global.RowBitmap;
import com.valsalia.global.PendingEntry;
import com.valsalia.sql.common.Column;
import com.valsalia.sql.common.QualifiedName;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public abstract class AbstractRowCursor extends com.valsalia.concurrent.AbstractInitializer {
	/**
	 * executeCall runs statements only when this mode equals 4096.
	 */
	private int mode;
	protected String name = null;
	protected StatementCursor cursor;
	protected transient ObjectTable objectTable = null;
	protected static final int NOT_FOUND = -1;
	protected static final int INVALID = -2;
	/**
	 * The cache maps condition keys to CachedResult objects, and sometimes to PendingEntry
	 * placeholders. release sets it to null, and cacheRecord, lookupRecord and chainRecord all
	 * dereference it, so they expect it to be set.
	 */
	protected transient HashBucketBase cache = null;
	/**
	 * Byte budget for the cache. Once cacheBytes exceeds it, the next cacheRecord call thins out
	 * the entries before storing.
	 */
	private transient int cacheLimit;
	/**
	 * Running estimate of the cache size: byteSize() plus 32 for each stored result, rebuilt from
	 * the survivors after each thinning.
	 */
	private transient int cacheBytes = 0;
	/**
	 * Sum of hits recorded by lookupRecord and by stored results. Divided by the cache size, it
	 * gives the average hit count that eviction measures against.
	 */
	private transient int cacheUses = 0;
	/**
	 * Counts stores since the last reset. cacheRecord refuses new entries at 2000 and forces a
	 * second thinning pass above 1000.
	 */
	private transient int cacheEntries = 0;
	public static final int MAX_RESULT_BYTES = 2000000;
	private static final int ENTRY_OVERHEAD = 32;
	/**
	 * Incremented by bumpUpdateCount and read through getUpdateCount.
	 */
	private int updateCount = 0;

	@Override
	protected String getKind() {
		return "table";
	}

	/**
	 * A closed cursor reports "CLOSED" even if it is also idle. A cursor that is neither gets an
	 * empty string.
	 */
	protected String describeState() {
		String prefix = null;
		String state;
		if (this.isClosed()) {
			state = "CLOSED";
		} else if (this.isIdle()) {
			state = prefix + " idle";
		} else {
			state = "";
		}

		return state;
	}

	/**
	 * The subclass fills the vector through loadRows, and buildResultSet wraps it with no label.
	 */
	public ResultSet fetchAllRows() throws SQLException {
		Vector rows = new Vector();
		this.loadRows(rows);
		return this.buildResultSet(rows, (String) null);
	}

	protected abstract ResultSet buildResultSet(Vector rows, String label) throws SQLException;

	public abstract void loadRows(Vector rows) throws SQLException;

	public abstract ResourceHandle getHandle();

	/**
	 * The bucket's values are copied while holding its lock, so the filtering loop runs without
	 * blocking other users of the bucket.
	 */
	public static Vector collectInstances(HashBucketBase bucket) {
		Object unused = null;
		Object[] entries;
		synchronized (bucket) {
			entries = bucket.values();
		}

		Vector instances = new Vector(entries.length);

		for (int i = 0; i < entries.length; ++i) {
			if (entries[i] instanceof AbstractRowCursor) {
				instances.addElement(entries[i]);
			}

			// Only the slots of the copied array are cleared, not the bucket itself.
			entries[i] = null;
		}

		Object cleared = null;
		return instances;
	}

	protected abstract CachedResult prepareRecord(QueryContext context, LobAccessor env, RecordMatcher condition, int mode, TransactionContext transaction, String encoding) throws SQLException;

	/**
	 * Rows are counted from 1, so this is count minus one, and -1 for an empty table.
	 */
	protected int getLastRowIndex() throws SQLException {
		return this.getRowCount() - 1;
	}

	public abstract int getRowCount() throws SQLException;

	public abstract int computeRowCount(boolean exact, int snapshot) throws SQLException;

	/**
	 * Row numbers start at 1, so a row equal to the count is still in range. With 10 rows at the
	 * transaction's snapshot, row 10 passes and row 11 fails. The count is requested non-exact.
	 */
	protected boolean isWithinRange(int row, TransactionContext transaction) throws SQLException {
		return row <= this.computeRowCount(false, transaction.snapshot);
	}

	@Override
	public void release() throws SQLException {
		// Only cacheBytes is reset here. cacheUses and cacheEntries keep their values.
		if (this.cache != null) {
			this.cache.clear();
			this.cache = null;
			this.cacheBytes = 0;
		}

		this.objectTable = null;
	}

	/**
	 * The key is the handle identifier, then the type as one character, then "&" and the suffix.
	 * Type 65 adds the character 'A', for example.
	 */
	public static final String buildKey(ResourceHandle handle, int type, String suffix) throws SQLException {
		return handle.getIdentifier() + (char) type + "&" + suffix;
	}

	/**
	 * Same as buildKey without "&" and the suffix, so it is a prefix of every key built for that
	 * handle and type.
	 */
	public static final String buildKeyPrefix(ResourceHandle handle, int type) throws SQLException {
		return handle.getIdentifier() + (char) type;
	}

	public int getMode() {
		return this.mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getName() {
		return this.name;
	}

	/** The table's name, as the tables' lock and error messages and AccessTable's catalog lookups ask for it. */
	public String getTableName() {
		return getName();
	}

	/**
	 * cacheLimit is fixed here and is the only bound on cacheBytes that eviction checks.
	 */
	protected AbstractRowCursor(String name, String path, int kind, int mode, int timeout, int options, int cacheLimit) throws SQLException {
		super(name, path, kind, timeout, options);
		this.name = name;
		this.setMode(mode);
		this.cacheLimit = cacheLimit;
	}

	protected void releaseResources() {
		// Closes the statement cursor once and clears the reference, so a repeated call does
		// nothing.
		if (this.cursor != null) {
			this.cursor.close();
			this.cursor = null;
		}

		this.objectTable = null;
	}

	protected abstract int executeWithParams(int type, String sql, Object[] params) throws SQLException;

	protected void flushCache(QueryContext context) throws SQLException {
		// Nothing is cleared unless bytes were recorded. cacheUses is left as it is.
		if (this.cacheBytes > 0 && this.cache != null) {
			this.cache.clear();
			this.cacheBytes = 0;
			this.cacheEntries = 0;
		}

	}

	// Once the cached size passes the limit, entries are thinned out by their hit counts.
	protected void cacheRecord(String key, CachedResult result) {
		// The whole check, eviction and store happen under the cache's lock, so the counters and
		// the entries change together.
		synchronized (this.cache) {
			// Results that are null, marked uncacheable, or arrive after 2000 stores are not kept,
			// and the else branch also removes any older entry under the key.
			if (result != null && !result.uncacheable && this.cacheEntries < 2000) {
				int threshold;
				if (this.cacheBytes > this.cacheLimit) {
					Object[] keys = this.cache.keys();
					// The eviction threshold is the average hit count, using integer division: 25
					// uses over 10 entries gives 2. The counters are then rebuilt from the
					// survivors only.
					threshold = this.cacheUses / this.cache.size();
					this.cacheUses = 0;
					this.cacheBytes = 0;
					// With an average of 1 or less, only entries at odd positions with hits at or
					// below the threshold are removed, so at most half of them go. Survivors
					// restart at zero hits.
					if (threshold <= 1) {
						for (int i = 0; i < keys.length; ++i) {
							Object entry = this.cache.get(keys[i]);
							if (entry instanceof CachedResult) {
								CachedResult cached = (CachedResult) entry;
								if (cached.hits <= threshold && i % 2 != 0) {
									this.cache.remove(keys[i]);
								} else {
									cached.hits = 0;
									this.cacheBytes += cached.byteSize() + 32;
								}
							}
						}
					} else {
						// With a higher average, entries below the threshold are removed and those
						// at or above it stay, with their hits reset. For example, threshold 3
						// keeps entries with 3 or more hits.
						for (int i = 0; i < keys.length; ++i) {
							Object entry = this.cache.get(keys[i]);
							if (entry instanceof CachedResult) {
								CachedResult cached = (CachedResult) entry;
								if (cached.hits >= threshold) {
									cached.hits = 0;
									this.cacheBytes += cached.byteSize() + 32;
								} else {
									this.cache.remove(keys[i]);
								}
							}
						}
					}

					// If the first pass was not enough, or more than 1000 stores were counted,
					// only every third key survives (positions 0, 3, 6, …). Keys already removed
					// no longer yield a CachedResult and are skipped.
					if (this.cacheBytes > this.cacheLimit || this.cacheEntries > 1000) {
						this.cacheEntries = 0;
						this.cacheBytes = 0;

						for (int i = 0; i < keys.length; ++i) {
							Object entry = this.cache.get(keys[i]);
							if (entry instanceof CachedResult) {
								CachedResult cached = (CachedResult) entry;
								if (i % 3 == 0) {
									this.cacheBytes += cached.byteSize() + 32;
								} else {
									this.cache.remove(keys[i]);
								}
							}
						}
					}
				}

				// The new entry is counted with the same 32-byte overhead used when recounting,
				// and its existing hits are added to cacheUses.
				this.cacheBytes += result.byteSize() + 32;
				this.cacheUses += result.hits;
				this.cache.put(key, result);
				++this.cacheEntries;
			} else {
				this.cache.remove(key);
			}

		}
	}

	/**
	 * With bypass set, the cache is not read at all and null is returned. A CachedResult ends the
	 * loop. A PendingEntry causes a 1 ms sleep and a retry, and any other non-null value loops
	 * again at once.
	 */
	protected CachedResult lookupRecord(String key, boolean bypass) {
		CachedResult result = null;
		Object entry;

		while (true) {
			entry = null;
			if (!bypass) {
				entry = this.cache.getWaiting(key, 2000);
			}

			if (entry == null) {
				return result;
			}

			if (entry instanceof CachedResult) {
				break;
			}

			// another thread is still building this entry
			if (entry instanceof PendingEntry) {
				try {
					Thread.sleep(1L);
				} catch (InterruptedException e) {
					// The interrupt flag is set again before giving up, so callers can still see
					// it. The lookup then reports a miss.
					Thread.currentThread().interrupt();
					return result;
				}
			}
		}

		// A hit resets cacheEntries to zero, and it raises both the entry's hits and cacheUses,
		// which feed the eviction threshold in cacheRecord.
		this.cacheEntries = 0;
		result = (CachedResult) entry;
		++result.hits;
		++this.cacheUses;
		return result;
	}

	/**
	 * order lists the indexes into conditions, in the sequence they are applied. It must not be
	 * empty. The first condition is evaluated in full, and its id and order are used for every
	 * join and for the final selection.
	 */
	protected AbstractRowSelection executeChain(QueryContext context, LobAccessor env, Object[] conditions, int[] order, int mode, TransactionContext transaction, String encoding) throws SQLException {
		RecordMatcher first = (RecordMatcher) conditions[order[0]];
		CachedResult result = this.prepareRecord(context, env, first, mode, transaction, encoding);
		int conditionId = first.id;

		// Narrowing stops as soon as the result is empty, because later conditions can only keep
		// or drop rows.
		for (int i = 1; i < order.length && result.count() != 0; ++i) {
			result = this.chainRecord(conditionId, context, env, result, (RecordMatcher) conditions[order[i]], mode, transaction, encoding);
		}

		return result.toSelection(first.order);
	}

	/**
	 * Small inputs avoid evaluating the condition over the whole table. With 800 or fewer previous
	 * rows, only the condition's key text is built, and fetchValue tests just those rows. Larger
	 * inputs get the full condition result, which is then joined. For example, 500 previous rows
	 * take the first path.
	 */
	private final CachedResult chainRecord(int conditionId, QueryContext context, LobAccessor env, CachedResult previous, RecordMatcher condition, int mode, TransactionContext transaction, String encoding) throws SQLException {
		CachedResult partial = null;
		String partialKey;
		if (previous.count() <= 800) {
			partialKey = RecordMatcher.toExpression(condition, Expression.evaluate(condition.type, condition.operand, 1, encoding));
		} else {
			partial = this.prepareRecord(context, env, condition, mode, transaction, encoding);
			partialKey = partial.key;
		}

		// Keys nest as chains: a previous key "A&B" plus condition key "C" gives "A&B&C".
		String combinedKey = previous.key + "&" + partialKey;
		CachedResult combined = this.lookupRecord(combinedKey, condition.uncached);
		if (combined != null) {
			return combined;
		} else {
			try {
				if (partial == null) {
					// Even on the small-input path, a standalone result already cached under the
					// condition key is joined instead of fetched.
					Object cached = this.cache.get(partialKey);
					if (cached instanceof CachedResult) {
						partial = (CachedResult) cached;
					}
				}

				Object fetched;
				if (partial == null) {
					fetched = this.fetchValue(env, previous, condition, mode, transaction, encoding);
					// fetchValue returns either an IntList or a RowBitmap. Any other type fails
					// the cast to RowBitmap.
					if (fetched instanceof IntList) {
						combined = new ListResult(combinedKey, (IntList) fetched, previous.order);
					} else {
						combined = new BitmapResult(combinedKey, (RowBitmap) fetched, previous.order);
					}
				} else {
					combined = ResultJoins.join(combinedKey, conditionId, previous, partial);
				}

				fetched = combined;
				return (CachedResult) fetched;
			} finally {
				// This block runs on failure too. combined is then null, and cacheRecord removes
				// the combined key. Fetched results are always cacheable, while joined results
				// inherit uncacheable from the partial result.
				if (combined != null) {
					combined.uncacheable = partial != null && partial.uncacheable;
				}

				// Conditions marked uncached skip both the lookup above and this store.
				if (!condition.uncached) {
					this.cacheRecord(combinedKey, combined);
				}

			}
		}
	}

	protected abstract Object fetchValue(LobAccessor env, CachedResult previous, Expression expression, int mode, TransactionContext transaction, String encoding) throws SQLException;

	protected abstract Column describeColumn(int column) throws SQLException;

	protected abstract boolean acceptsBytes(Object value, byte[] bytes);

	protected abstract void releaseValue(Object value);

	protected abstract void releaseCursor(QueryContext context);

	protected abstract int locateColumn(BaseLob lob, ComparableValue key) throws SQLException;

	protected abstract LobTarget buildBinding(BaseLob lob, int index, String encoding) throws SQLException;

	protected int indexOfName(String columnName) {
		return this.indexOfKey(new ComparableValue(columnName));
	}

	protected abstract int indexOfKey(ComparableValue key);

	protected abstract LobTarget buildStream(RowSource source, int index, QualifiedName spec, int mode, String encoding) throws SQLException;

	protected int executeCall(int type, String sql, Object[] params, int options) throws SQLException {
		// Outside mode 4096, or without parameters, nothing runs and 0 is returned.
		return params != null && this.getMode() == 4096 ? StatementCursor.execute(this, type, sql, params, options) : 0;
	}

	/**
	 * These defaults describe a source with no index slots. With zero columns, locateBestIndex
	 * finds nothing and planIndexLookup returns at once.
	 */
	protected int getColumnCount() throws SQLException {
		return 0;
	}

	protected IndexKey getFieldSlot(int slot) throws SQLException {
		return null;
	}

	protected boolean isFirstIndexExclusive() {
		return false;
	}

	protected boolean isIndexUsable(IndexKey index) {
		return false;
	}

	protected boolean allowsScan() {
		return false;
	}

	protected IntObjectMap getKeyMap() {
		return null;
	}

	/**
	 * keyMap maps a slot to a filter column name, and a slot without a filter always matches. A
	 * "NOT DELETED()" filter matches unless exactFilter is set. Any other filter needs a
	 * single-column predicate on that column.
	 */
	private boolean matchesFilter(IntObjectMap keyMap, int slot, ObjectArrayList predicates, boolean exactFilter) {
		String filter;
		if (keyMap != null && (filter = (String) keyMap.get(slot)) != null) {
			if (!exactFilter && "NOT DELETED()".equals(filter)) {
				return true;
			} else {
				if (predicates != null) {
					for (int i = 0; i < predicates.size(); ++i) {
						Predicate predicate = (Predicate) predicates.getElement(i);
						if (predicate.columns != null && predicate.columns.length == 1 && filter.equals(predicate.columns[0])) {
							return true;
						}
					}
				}

				return false;
			}
		} else {
			return true;
		}
	}

	protected int findIndex(String columnName) throws SQLException {
		// No predicates are passed, so slots with a filter other than "NOT DELETED()" never
		// qualify.
		return this.locateBestIndex(columnName, (ObjectArrayList) null, false);
	}

	// Returns slot * 1000 + key position of the best matching index, or Integer.MIN_VALUE.
	private int locateBestIndex(String columnName, ObjectArrayList predicates, boolean exactFilter) throws SQLException {
		// The lowest key position wins, and ties go to the index with more key columns. Because
		// the initial values are negative, the first match is always taken. If slot 0 wins and
		// isFirstIndexExclusive() is true, the scan stops there.
		int bestSlot = Integer.MIN_VALUE;
		int bestPosition = Integer.MIN_VALUE;
		int bestKeyCount = Integer.MIN_VALUE;
		IntObjectMap keyMap = this.getKeyMap();
		int slotCount = this.getColumnCount();

		for (int slot = 0; slot < slotCount; ++slot) {
			IndexKey index = this.getFieldSlot(slot);
			if (index != null && this.matchesFilter(keyMap, slot, predicates, exactFilter)) {
				int position = index.findPosition(columnName);
				if (position >= 0) {
					int keyCount = index.getColumnCount();
					if (bestPosition < 0 || position < bestPosition || position == bestPosition && keyCount > bestKeyCount) {
						bestSlot = slot;
						bestPosition = position;
						bestKeyCount = keyCount;
						if (slot == 0 && this.isFirstIndexExclusive()) {
							break;
						}
					}
				}
			}
		}

		// Encodes the winner as slot times 1000 plus position: slot 2, position 1 gives 2001, and
		// slot 3, position 0 gives 3000.
		bestPosition = bestPosition < 0 ? bestPosition : bestSlot * 1000 + bestPosition;
		return bestPosition;
	}

	/**
	 * expressions and predicates are parallel lists. Each term that an index can serve is taken
	 * out of both and stored as an (expression, predicate, column name) triple in groups. The key
	 * is -column-1 for a column that is itself an IndexDef, or the code from locateBestIndex
	 * otherwise. The grouped terms are then turned into IndexOptimizer plans, and those plans emit
	 * branches back into the lists.
	 */
	protected void planIndexLookup(AbstractTableCursor tableCursor, int operator, ObjectArrayList expressions, ObjectArrayList predicates, int option, boolean exactFilter, boolean relaxed) throws SQLException {
		if (this.getColumnCount() != 0) {
			IntObjectMap groups = new IntObjectMap(expressions.size());
			IntObjectMap keyMap = this.getKeyMap();
			ObjectArrayList displaced = new ObjectArrayList();

			for (int i = 0; i < expressions.size(); ++i) {
				Predicate predicate = (Predicate) predicates.getElement(i);
				if (predicate.paths != null) {
					int opCode = ResultJoins.operatorOf(predicate.operators);
					// This branch handles operator codes other than -2147483542 and -2147483543.
					// The predicate must use the requested operator, or code -2147483541 ending
					// with it.
					if (opCode != -2147483542 && opCode != -2147483543) {
						if (opCode == operator || opCode == -2147483541 && predicate.operators[predicate.operators.length - 1] == operator) {
							// A two-path predicate whose paths end at the same element gets its
							// paths cleared and is not grouped.
							if (predicate.paths.length == 2 && predicate.paths[0][predicate.paths[0].length - 1] == predicate.paths[1][predicate.paths[1].length - 1]) {
								predicate.paths = null;
							} else {
								for (int side = 0; side < predicate.paths.length; ++side) {
									if (ResultJoins.operatorOf(predicate.paths[side]) == operator) {
										int column = this.objectTable.indexOf(predicate.columns[side]);
										int slot;
										// Columns not in objectTable, or sides flagged optional,
										// are searched for among the indexes. Otherwise the column
										// must itself be an IndexDef and scanning must be
										// disallowed.
										if (column < 0 || PredicateFlags.isOptional(predicate.flags[side])) {
											slot = this.locateBestIndex(predicate.columns[side], predicates, exactFilter);
										} else {
											if (!(this.objectTable.get(column) instanceof IndexDef) || this.allowsScan()) {
												continue;
											}

											// Maps column 0 to -1 and column 5 to -6, which keeps
											// these keys apart from the non-negative slot and
											// position codes.
											slot = -column - 1;
										}

										if (slot != Integer.MIN_VALUE) {
											ObjectArrayList group = (ObjectArrayList) groups.get(slot);
											// An existing group under a different operator has its
											// first triple moved to displaced. An existing group
											// under the same operator keeps its triple, and this
											// side's flag is only cleared.
											if (group != null) {
												Predicate grouped = (Predicate) group.getElement(1);
												int groupedOp = ResultJoins.operatorOf(grouped.operators);
												if (groupedOp != operator && (groupedOp != -2147483541 || grouped.operators[grouped.operators.length - 1] != operator)) {
													displaced.addRange(group, 0, 3);
													group.removeRange(0, 3);
												} else {
													predicate.flags[side] = 0;
													group = null;
												}
											} else {
												group = new ObjectArrayList();
											}

											if (group != null) {
												String columnName = predicate.columns[side];
												// Swapping puts the indexed column on the left of
												// the expression and the predicate before they are
												// stored.
												if (side == 1) {
													((Expression) expressions.getElement(i)).swapSides();
													predicate.swap();
												}

												group.add(expressions.removeAt(i));
												group.add(predicates.removeAt(i));
												group.add(columnName);
												groups.put(slot, group);
												// removeAt shifted the lists, so the index is
												// stepped back to avoid skipping the next term.
												--i;
											}
											// At most one side of a predicate is placed per pass.
											break;
										}
									}
								}
							}
						}
					} else {
						for (int side = 0; side < predicate.paths.length; ++side) {
							if (operator == ResultJoins.operatorOf(predicate.paths[side])) {
								int column = this.objectTable.indexOf(predicate.columns[side]);
								int slot;
								if (column < 0 || PredicateFlags.isOptional(predicate.flags[side])) {
									slot = this.locateBestIndex(predicate.columns[side], predicates, exactFilter);
								} else {
									if (!(this.objectTable.get(column) instanceof IndexDef) || this.allowsScan()) {
										continue;
									}

									slot = -column - 1;
								}

								// For operator codes -2147483542 and -2147483543, a slot is taken
								// in two cases. One is a match on a key at position 0. The other
								// is a case where the opposite side's path is not -2147483542 and
								// its flag is zero or optional. It must also pass one of three
								// extra checks: relaxed mode, the predicate's code differing from
								// -2147483542, or the opposite path differing from -2147483542
								// with operator 1.
								if (slot != Integer.MIN_VALUE && (slot % 1000 == 0 || side == 0 && predicate.paths.length == 2 && ResultJoins.operatorOf(predicate.paths[1]) != -2147483542 && (predicate.flags[1] == 0 || PredicateFlags.isOptional(predicate.flags[1])) || side == 1 && predicate.paths.length == 2 && ResultJoins.operatorOf(predicate.paths[0]) != -2147483542 && (predicate.flags[0] == 0 || PredicateFlags.isOptional(predicate.flags[0]))) && (relaxed || opCode != -2147483542 || predicate.paths.length == 2 && (side == 0 && ResultJoins.operatorOf(predicate.paths[1]) != -2147483542 || side == 1 && ResultJoins.operatorOf(predicate.paths[0]) != -2147483542) && operator == 1)) {
									ObjectArrayList group;
									// Here an existing group is never replaced; the new term is
									// only unflagged and stays in the lists.
									if ((ObjectArrayList) groups.get(slot) != null) {
										predicate.flags[side] = 0;
										group = null;
									} else {
										group = new ObjectArrayList();
									}

									if (group != null) {
										String columnName = predicate.columns[side];
										if (side == 1) {
											((Expression) expressions.getElement(i)).swapSides();
											predicate.swap();
										}

										group.add(expressions.removeAt(i));
										group.add(predicates.removeAt(i));
										group.add(columnName);
										groups.put(slot, group);
										--i;
									}
								}
							}
						}
					}
				}
			}

			// Displaced triples go back to the lists, and the flag of the first side that uses
			// this operator is cleared.
			for (int i = 0; i < displaced.size(); i += 3) {
				expressions.add(displaced.getElement(i));
				Predicate predicate = (Predicate) displaced.getElement(i + 1);

				for (int side = 0; side < predicate.paths.length; ++side) {
					if (predicate.flags[side] != 0 && ResultJoins.operatorOf(predicate.paths[side]) == operator) {
						predicate.flags[side] = 0;
						break;
					}
				}

				predicates.add(predicate);
			}

			if (groups.size() != 0 || keyMap != null) {
				IndexOptimizer preferred = null;
				ObjectArrayList plans = new ObjectArrayList(groups.size());
				int slotCount = this.getColumnCount();

				// Slots are visited in order, and the loop stops at the first slot with no
				// IndexKey.
				for (int slot = 0; slot < slotCount; ++slot) {
					IndexKey index = this.getFieldSlot(slot);
					if (index == null) {
						break;
					}

					// negative keys hold terms on the index column itself, slot * 1000 + position the others
					ObjectArrayList direct = (ObjectArrayList) groups.fetch(-slot - 1);
					// When a column-level group exists for this slot, or no group covers its key
					// at position 0, the groups for this index's key columns are returned to the
					// lists, with flags[0] cleared.
					if (direct != null || groups.get(slot * 1000) == null) {
						for (int k = 0; k < index.getColumnCount(); ++k) {
							ObjectArrayList group = (ObjectArrayList) groups.fetch(slot * 1000 + index.getKeyColumnIndex(k));
							if (group != null) {
								for (int j = 0; j < group.size(); j += 3) {
									expressions.add(group.getElement(j));
									Predicate predicate = (Predicate) group.getElement(j + 1);
									predicate.flags[0] = 0;
									predicates.add(predicate);
								}
							}
						}
					}

					IndexOptimizer plan = null;
					if (direct != null) {
						// Every value from a column-level group is added at key position 0.
						plan = index.createOptimizer();

						for (int j = 0; j < direct.size(); j += 3) {
							plan.addValue(0, direct.getElement(j), (Predicate) direct.getElement(j + 1));
						}
					} else if (groups.get(slot * 1000) != null) {
						plan = index.createOptimizer();

						for (int k = 0; k < index.getColumnCount(); ++k) {
							ObjectArrayList group = (ObjectArrayList) groups.fetch(slot * 1000 + index.getKeyColumnIndex(k));
							if (group != null) {
								for (int j = 0; j < group.size(); j += 3) {
									// Each value is placed at the key position of its stored
									// column name.
									plan.addValue(index.findColumn((String) group.getElement(j + 2)), group.getElement(j), (Predicate) group.getElement(j + 1));
								}
							}
						}
					}

					if (plan != null) {
						// A usable index becomes the single preferred plan, and a later usable
						// slot replaces it. The other plans are collected.
						if (this.isIndexUsable(index)) {
							preferred = plan;
						} else {
							plans.add(plan);
						}
					} else if (keyMap != null) {
						String filter = (String) keyMap.get(slot);
						if (filter != null) {
							for (int j = 0; j < predicates.size(); ++j) {
								Predicate predicate = (Predicate) predicates.getElement(j);
								if (predicate.columns != null && predicate.columns.length == 1 && filter.equals(predicate.columns[0])) {
									index.createOptimizer();
								}
							}
						}
					}
				}

				if (groups.size() <= 0) {
					if (preferred != null) {
						// The preferred plan is merged into each other plan, or it is emitted
						// alone when there are no others.
						if (plans.size() > 0) {
							for (int i = 0; i < plans.size(); ++i) {
								((IndexOptimizer) plans.getElement(i)).merge(preferred);
							}
						} else {
							plans.add(preferred);
						}

						Object released = null;
					}

					for (int i = 0; i < plans.size(); ++i) {
						IndexOptimizer plan = (IndexOptimizer) plans.getElement(i);
						// The present key positions are reordered by their column order in the
						// index. For example, positions 0 and 2 with orders 5 and 1 sort to [1,
						// 5], so position 2's type and operand come first.
						IntList positions = new IntList(plan.present.length);
						IntList orders = new IntList(plan.present.length);

						for (int j = 0; j < plan.present.length; ++j) {
							if (plan.present[j]) {
								positions.add(j);
								orders.add(plan.getBuilder().indexOfColumn(j));
							}
						}

						int[] sortedOrders = orders.toArray();
						ArrayUtil.sortInts(sortedOrders);
						int[] types = new int[sortedOrders.length];
						Object[] values = new Object[sortedOrders.length];

						for (int j = 0; j < sortedOrders.length; ++j) {
							int position = orders.indexOf(sortedOrders[j]);
							types[j] = plan.types[positions.get(position)];
							values[j] = plan.operands[positions.get(position)];
						}

						// Uniform keys need the sorted orders to reach count minus one, as in [0,
						// 1, 2]. They also need all types to be equal and none of 1081, 1078 or
						// 1071. Uniform keys use a QueryResult with one type and branch kind 1,
						// and the rest use a RowDescriptor with per-key types and kind 2.
						boolean uniform = !this.isFirstIndexExclusive() && plan.getBuilder().getColumnCount() >= sortedOrders.length && sortedOrders[sortedOrders.length - 1] == sortedOrders.length - 1;
						if (uniform) {
							for (int j = 1; j < types.length; ++j) {
								if (types[0] != types[j] || types[0] == 1081 || types[0] == 1078 || types[0] == 1071) {
									uniform = false;
									break;
								}
							}
						}

						Cursor keyCursor;
						if (uniform) {
							keyCursor = new QueryResult(types[0], sortedOrders, values);
						} else {
							keyCursor = new RowDescriptor(types, sortedOrders, values);
						}

						plan.emitBranch(uniform ? 1 : 2, keyCursor, operator, expressions, predicates, option);
						// After emitting the branch, the first remaining single-column predicate
						// on this index's filter column is dropped, provided its expression is not
						// a RecordMatcher.
						if (keyMap != null) {
							int owner = -1;

							for (int j = 0; j < slotCount; ++j) {
								if (plan.getBuilder() == this.getFieldSlot(j)) {
									owner = j;
									break;
								}
							}

							if (owner >= 0) {
								String filter = (String) keyMap.get(owner);
								if (filter != null) {
									for (int j = 0; j < predicates.size(); ++j) {
										if (!(expressions.getElement(j) instanceof RecordMatcher)) {
											Predicate predicate = (Predicate) predicates.getElement(j);
											if (predicate.columns != null && predicate.columns.length == 1 && filter.equals(predicate.columns[0])) {
												expressions.removeAt(j);
												predicates.removeAt(j);
												break;
											}
										}
									}
								}
							}
						}
					}

				}
			}
		}
	}

	protected byte[] encodeValue(int column, int index, Object value, int mode, String encoding) throws SQLException {
		Object field = this.objectTable.get(column);
		// Fields that are not KeyEncoder are cast to IndexStatistic, so the column must hold one
		// of the two.
		return field instanceof KeyEncoder ? ((KeyEncoder) field).encode(value, mode, encoding) : ((IndexStatistic) field).toKey(value, mode, encoding);
	}

	protected byte[][] encodeValues(int column, int index, int type, Object value, int mode, String encoding) throws SQLException {
		byte[][] keys;
		switch (type) {
			// If the encoding changes the length of a byte operand, a shorter result gives null,
			// and a longer one is cut to the operand's length. A 4-byte operand encoded to 6 bytes
			// keeps its first 4.
			case 1071:
				byte[] original = (byte[]) value;
				byte[] encoded = this.encodeValue(column, index, original, mode, encoding);
				if (encoded instanceof byte[] && original.length != encoded.length) {
					if (original.length >= encoded.length) {
						return null;
					}

					encoded = ArrayUtil.subArray(encoded, 0, original.length);
				}

				keys = new byte[][]{encoded};
				break;
			case 1078:
			case 1081:
				Object[] values = (Object[]) value;
				if (type == 1078) {
					// Type 1078 yields keys only when Operators.evaluate with code 1034 returns
					// Boolean true for the two values.
					Object inOrder = Operators.evaluate(1034, values[0], values[1], mode, encoding);
					if (!(inOrder instanceof Boolean) || !(Boolean) inOrder) {
						keys = null;
						break;
					}
				} else if (values.length == 0) {
					keys = null;
					break;
				}

				keys = new byte[values.length][];

				for (int i = 0; i < values.length; ++i) {
					keys[i] = this.encodeValue(column, index, values[i], mode, encoding);
				}

				// Keys for several type 1081 values are sorted, so callers get them in encoded
				// order.
				if (type == 1081 && values.length > 1) {
					ArrayUtil.sortKeys(keys, encoding);
				}
				break;
			case 1091:
			case 1093:
				// Types 1091 and 1093 get a single null key slot.
				keys = new byte[1][];
				break;
			default:
				keys = new byte[][]{this.encodeValue(column, index, value, mode, encoding)};
		}

		return keys;
	}

	protected CachedResult makeRecord(QueryContext context, int mode, RecordMatcher condition, Object value, String key, TransactionContext transaction) throws SQLException {
		CachedResult result;
		// Type 1036 with a number selects that one row, if it lies between 1 and the row count,
		// and gives an empty result otherwise.
		if (condition.type == 1036 && value instanceof Number) {
			int row = ((Number) value).intValue();
			if (row >= 1 && this.isWithinRange(row, transaction)) {
				IntList rows = new IntList(1);
				rows.add(row);
				result = new ListResult(key, rows, condition.order);
			} else {
				result = ListResult.empty(key);
			}
		} else {
			RowBitmap bits = null;
			int row;
			if (value instanceof Number) {
				bits = BitmapResults.single(1, this.computeRowCount(false, transaction.snapshot), condition.type, ((Number) value).intValue());
			} else {
				IntList rows;
				int i;
				// Non-number elements are skipped, so [3, "x", 7] still yields two rows. Type 1081
				// keeps only rows from 1 up to the count. Type 1078 needs exactly two numbers in
				// ascending order, so [3, 7] is passed to BitmapResults.ofRange and [7, 3] gives
				// an empty result.
				if (value instanceof Object[]) {
					Object[] values = (Object[]) value;
					rows = new IntList(values.length);

					for (i = 0; i < values.length; ++i) {
						if (values[i] instanceof Number) {
							row = ((Number) values[i]).intValue();
							if (condition.type == 1081) {
								if (row > 0 && this.isWithinRange(row, transaction)) {
									rows.add(row);
								}
							} else {
								rows.add(row);
							}
						}
					}

					if (condition.type == 1081 && rows.size() > 0 || condition.type == 1078 && rows.size() == 2 && rows.get(0) <= rows.get(1)) {
						if (condition.type == 1081) {
							bits = BitmapResults.ofRows(1, this.computeRowCount(false, transaction.snapshot), condition.type, rows.toArray());
						} else {
							bits = BitmapResults.ofRange(1, this.computeRowCount(false, transaction.snapshot), condition.type, rows.get(0), rows.get(1));
						}
					}
				} else if (condition.type == 1093 || condition.type == 1091) {
					bits = new RowBitmap(5);
					bits.setRange(1, this.computeRowCount(false, transaction.snapshot));
				}
			}

			// Operand shapes not handled above leave bits null and give an empty result.
			if (bits == null) {
				result = ListResult.empty(key);
			} else {
				result = BitmapResults.wrap(key, bits);
			}
		}

		return result;
	}

	protected int getUpdateCount() {
		return this.updateCount;
	}

	protected void bumpUpdateCount(QueryContext context) {
		++this.updateCount;
		// The context may be null, in which case only the local count moves.
		if (context != null) {
			context.incrementModCount();
		}

	}

	@Override
	protected void initialize(int state) throws SQLException {
		// pendingInit is cleared before the superclass runs whenever the handle is a
		// SharedResourceHandle.
		if (pendingInit && this.getHandle() instanceof SharedResourceHandle) {
			pendingInit = false;
		}

		super.initialize(state);
	}

}
