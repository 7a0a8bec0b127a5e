/*
 * Reads table records in blocks, tracks record and table locks, picks records for a single
 * condition, and builds temporary indexes, leaving storage-level reading, decoding, key building
 * and writing to subclasses. openLink turns a condition into a cursor of record numbers: it either
 * selects by record number directly or asks the subclass for key bounds and an index scan. It can
 * then fetch each candidate through fetchBlock and keep only those that pass the condition, and it
 * caches the result under a key. Record locks live in lockCache, keyed by record number, where key
 * 0 stands for the table header. lockRecord fills that cache; unlockRecord, unlockOwned,
 * releaseValue and closeCache empty it, and a header entry counts against every row in lockRecord,
 * isLocked and waitForLock. Record buffers are lent by getRecordBuffer and returned with
 * releaseRecordBuffer, and indexValues records which indexes cover which columns for
 * getIndexValues.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public abstract class AbstractTable extends TableBackend {

	/**
	 * Returns the file passed to the constructor, the same field getSharedSession returns.
	 */
	public com.valsalia.concurrent.AbstractFile getSession() {
		return this.session;
	}

	/**
	 * Empties the buffer, reads up to expectedRowCount records starting at the given record number
	 * through readRecords, then stamps record numbers into the buffer. Returns true only when at
	 * least one record was read. A NullPointerException raised anywhere in the body is turned into
	 * an SQLException with code 393216.
	 */
	protected boolean fetchBlock(
		Database database,
        int blockBeginGivenLongRecordNumberOfFetchedRecord,
        RecordBuffer recordBuffer,
        int expectedRowCount,
		int flags) throws SQLException {
		try {
			// Both counters are zeroed before reading, so if readRecords throws, the buffer still
			// reports no rows rather than those of the previous block.
			recordBuffer.position = recordBuffer.count = 0;
			recordBuffer.prepare(0, expectedRowCount);
			// The count comes from readRecords and can be lower than expectedRowCount near the end
			// of the table, or 0.
			recordBuffer.count = readRecords(
				database,
				blockBeginGivenLongRecordNumberOfFetchedRecord,
				expectedRowCount,
				recordBuffer,
				flags);
			if (recordBuffer.count > 0) {
				// A ShortRecordBuffer keeps only the first record number. A NullableIntBuffer keeps
				// one number per row, and these are consecutive from the block start.
				if (recordBuffer instanceof ShortRecordBuffer) {
					((ShortRecordBuffer)recordBuffer).baseRow
						= blockBeginGivenLongRecordNumberOfFetchedRecord;
				} else {
					// Example: a block starting at record 41 that returns 3 rows stores 41, 42 and
					// 43 in slots 0 to 2.
					for (int i = 0; i < recordBuffer.count; i++) {
						((NullableIntBuffer)recordBuffer).nullFlags[i]
							= blockBeginGivenLongRecordNumberOfFetchedRecord + i;
					}
				}
			} else {
				// With nothing read, the record number is set one past the last record, so a table
				// of 100 rows yields 101. The NullableIntBuffer branch writes slot 0 even though
				// count is 0, so that array needs at least one slot.
				if (recordBuffer instanceof ShortRecordBuffer) {
					((ShortRecordBuffer)recordBuffer).baseRow = getRowCount() + 1;
				} else {
					((NullableIntBuffer)recordBuffer).nullFlags[0] = getRowCount() + 1;
				}
			}
			return recordBuffer.count > 0;
		} catch (NullPointerException e) {
			throw SQLState.SQLException("Maybe you are trying to access a closed table.", 393216);
		}
	}

	/**
	 * Subclasses decode one column value from the raw record bytes at the given offset;
	 * toResultSet calls this with format 0 and the offset of the buffer's current row.
	 */
	abstract protected Object decodeValue(
		byte[] buffer,
        int offset,
        com.valsalia.sql.common.Column column,
        int format,
        String tableName)
		throws SQLException;

	/**
	 * Subclasses fill recordBuffer with up to expectedRowCount records from the given start and
	 * return how many were read. fetchBlock and toResultSet treat 0 as nothing read, and
	 * toResultSet passes a null database.
	 */
	abstract protected int readRecords(
		Database database,
        int blockBeginGivenLongRecordNumberOfFetchedRecord,
        int expectedRowCount,
        RecordBuffer recordBuffer,
		int flags) throws SQLException;

	abstract protected boolean applyUpdate(
		ResultTable rowCache,
        int rowNumber,
        RecordBuffer recordBuffer,
        int[] newModCount,
        Object[] oldRow,
        Object[] newRow,
        int[] rowsUpdated,
        boolean disableAlock,
		int isolationLevel,
		int mode,
		String tableName)
		throws SQLException;

	abstract protected boolean applyChange(
		ResultTable rowCache,
        int rowNumber,
        boolean complain,
        int mode,
		String tableName)
		throws SQLException;

	/**
	 * openLink and loadValue call this with offset 0 right after fetching a single record, to drop
	 * deleted records from their results.
	 */
	abstract protected boolean isDeleted(RecordBuffer recordBuffer, int offset) throws SQLException;

	abstract protected boolean writeBytes(byte[] bytes, int offset) throws SQLException;

    /**
     * The file given to the constructor; its canonical path is what the constructor hands to
     * TableBackend.
     */
    protected com.valsalia.concurrent.AbstractFile session = null;
    /**
     * Maps a record number to the DataRegion lock taken on it through this table; key 0 holds the
     * lock on the table header.
     */
    private com.valsalia.global.IntHashTable lockCache = new com.valsalia.global.IntHashTable(100);
    public static final int LOCK_EXCLUSIVE = 2;
    public static final int LOCK_NONE = 0;
    public static final int LOCK_SHARED = 1;
    /**
     * Template row that copyBlankRow copies in full, so any target buffer must be at least this
     * long.
     */
    protected byte[] rowBuffer = null;

    /**
     * Together with getLockLength, gives the file region lockRecord locks for a record number, so
     * row 0 must map to the header region.
     */
    protected abstract long getLockOffset(int location) throws SQLException;

    protected abstract long getLockLength(int location) throws SQLException;

    /**
     * Called for every new lock acquisition in lockRecord; nothing here keeps the returned object.
     */
    protected abstract com.valsalia.concurrent.LargeObjectAccess createLockFactory() throws SQLException;

    /**
     * Returns null when the caller already holds the row lock or the header lock, either directly
     * or through an InternalConnection whose session is the caller. Otherwise it takes a new
     * region lock and caches it under the row. A header lock held by anyone else fails at once. A
     * row lock held by another owner is not rejected here; the request goes on to lockRegion.
     * Every SQLException, including the header error thrown inside the try, is replaced by the
     * message built in the catch, with code 270338.
     */
    protected com.valsalia.concurrent.DataRegion lockRecord(Object object, int row, boolean exclusive, int timeout) throws SQLException {
        try {
            // The header entry is consulted only when the row has no entry of its own, so an entry
            // held by another owner skips the header check.
            com.valsalia.concurrent.DataRegion lockHeader = (com.valsalia.concurrent.DataRegion) this.lockCache.get(row);
            if (lockHeader != null) {
                // Ownership rule shared with waitForLock and unlockOwned: either the same object,
                // or an InternalConnection whose session is that object.
                if (lockHeader.getOwner() == object || ((lockHeader.getOwner() instanceof InternalConnection) && ((InternalConnection) lockHeader.getOwner()).session == object))
                    return null;
            } else {
                lockHeader = (com.valsalia.concurrent.DataRegion) this.lockCache.get(0);
                if (lockHeader != null) {
                    if (lockHeader.getOwner() == object || ((lockHeader.getOwner() instanceof InternalConnection) && ((InternalConnection) lockHeader.getOwner()).session == object))
                        return null;
                    throw SQLState.SQLException("Table " + getTableName() + " has been locked by another process", 270338);
                }
            }
            // The new lock replaces whatever the cache held for this row; the timeout is passed
            // through unchanged.
            lockHeader = createLockFactory().lockRegion(object, getLockOffset(row), getLockLength(row), exclusive, timeout);
            this.lockCache.put(row, lockHeader);
            return lockHeader;
        } catch (SQLException e) {
            // Example: a failure on row 7 of table T reads "Record of 7 in T has been locked by
            // another process".
            throw SQLState.SQLException((row == 0 ? "Table header " : "Record of " + row) + " in " + getTableName() + " has been locked by another process", 270338);
        }
    }

    /**
     * A null handle does nothing. The entry is removed before release, so it is gone even if
     * release throws. Ownership is not checked.
     */
    protected void unlockRecord(int location, com.valsalia.concurrent.DataRegion a) throws SQLException {
        if (a != null) {
            this.lockCache.remove(location);
            com.valsalia.concurrent.DataRegion.release(a);
        }
    }

    protected boolean isLocked(int location) throws SQLException {
        // True if the row or the header has any cached entry, whoever owns it; for location 0 both
        // lookups use the same key.
        return this.lockCache.get(location) != null || this.lockCache.get(0) != null;
    }

    /**
     * Returns false at once when the database owns the row lock, or owns the header lock while the
     * row has no entry. Otherwise it polls isLocked every 5 ms, spending 5 from the timeout each
     * time. It returns false as soon as the lock disappears, and true if the lock is still there
     * when the timeout runs out. Example: timeout 12 sleeps at 12, 7 and 2, then at -3 returns
     * true if still locked; timeout 0 returns true immediately.
     */
    protected boolean waitForLock(Database database, int row, int timeout) throws SQLException {
        com.valsalia.concurrent.DataRegion lockHeader = (com.valsalia.concurrent.DataRegion) this.lockCache.get(row);
        if (lockHeader != null) {
            if (lockHeader.getOwner() == database || ((lockHeader.getOwner() instanceof InternalConnection) && ((InternalConnection) lockHeader.getOwner()).session == database))
                return false;
        } else {
            lockHeader = (com.valsalia.concurrent.DataRegion) this.lockCache.get(0);
            if (lockHeader != null && (lockHeader.getOwner() == database || ((lockHeader.getOwner() instanceof InternalConnection) && ((InternalConnection) lockHeader.getOwner()).session == database)))
                return false;
        }
        while (isLocked(row)) {
            if (timeout > 0) {
                timeout -= 5;
                try {
                    // An interrupt is swallowed and the poll simply continues.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                }
            } else
                return true;
        }
        return false;
    }

    /**
     * Turns the bytes into a record number with NumberCodec.toInt and releases that lock only if
     * the object owns it; the result is unlockOwned's.
     */
    protected boolean encodeValue(Object object, byte[] buffer) {
        return unlockOwned(object, com.valsalia.global.NumberCodec.toInt(buffer));
    }

    /**
     * The lookup, ownership check and removal happen together under the lockCache monitor, so
     * another thread synchronizing on it cannot slip in between. A lock owned by someone else is
     * put back under the same key. Returns true when nothing was found, when the lock was foreign,
     * or when it was released; returns false only when release throws.
     */
    protected boolean unlockOwned(Object object, int location) {
        com.valsalia.concurrent.DataRegion lockOut = null;
        synchronized (lockCache) {
            lockOut = (com.valsalia.concurrent.DataRegion) this.lockCache.remove(location);
            if (lockOut != null) {
                if (lockOut.getOwner() == object || ((lockOut.getOwner() instanceof InternalConnection) && ((InternalConnection) lockOut.getOwner()).session == object))
                    ;
                else {
                    // lock belongs to someone else: put it back untouched
                    this.lockCache.put(location, lockOut);
                    lockOut = null;
                }
            }
        }
        try {
            // Release happens after leaving the monitor, so a slow release does not hold up other
            // cache users.
            if (lockOut != null)
                com.valsalia.concurrent.DataRegion.release(lockOut);
        } catch (SQLException e) {
            return false;
        }
        return true;
    }

    /**
     * Cursors registered through addCursor; onFlush moves all but the flushing statement's own
     * cursor onto a new PageBucket.
     */
    private com.valsalia.global.LinkedList openCursors = new com.valsalia.global.LinkedList();
    /**
     * PageBucket listeners created by onFlush; fireRecordChanged sends each record change to every
     * one of them.
     */
    private com.valsalia.global.ObjectArrayList listeners = new com.valsalia.global.ObjectArrayList();

    /**
     * Releases every lock owned by the statement's source and, for a FilteredTable, also removes
     * it from openCursors.
     */
    protected void flushCache(AbstractTableStatement rowCacheMaintainer) {
        this.releaseValue(rowCacheMaintainer.source);
        if (rowCacheMaintainer instanceof FilteredTable)
            removeCursor((FilteredTable) rowCacheMaintainer);
    }

    /**
     * Only locks whose owner is exactly this object are released; unlike lockRecord, an
     * InternalConnection wrapping the object does not match. Release failures are ignored and the
     * loop moves on to the next key.
     */
    protected void releaseValue(Object object) {
        if (this.lockCache.size() > 0) {
            // Keys are copied first because unlockRecord removes entries while the loop runs.
            int[] rows = this.lockCache.keys();
            for (int i = 0; i < rows.length; i++) {
                com.valsalia.concurrent.DataRegion lock = (com.valsalia.concurrent.DataRegion) this.lockCache.get(rows[i]);
                if (lock != null && lock.getOwner() == object) {
                    try {
                        this.unlockRecord(rows[i], lock);
                    } catch (SQLException e) {
                    }
                }
            }
        }
    }

    /**
     * Records per fetch block; 0 means getBlockSize has not computed it yet.
     */
    int blockSize = 0;
    /**
     * Pool of ShortRecordBuffer objects; blockRecordPool below holds NullableIntBuffer objects.
     * Both are keyed by a three-character string built from capacity, column count and record
     * length.
     */
    private com.valsalia.global.ObjectHashTable rowRecordPool = new com.valsalia.global.ObjectHashTable();
    private com.valsalia.global.ObjectHashTable blockRecordPool = new com.valsalia.global.ObjectHashTable();
    
    public boolean isClosable() {
        // A table that still holds any cached lock is never closable, whatever the superclass
        // says.
        return super.isClosable() && this.lockCache.size() == 0;
    }

    /**
     * Superclass cleanup runs first. Locks are then snapshotted and the cache cleared under its
     * monitor, and each lock is released outside it, with failures ignored. Cursors and listeners
     * are dropped as well. The finally block clears both index caches even when super.closeCache
     * throws.
     */
    public void closeCache() throws SQLException {
    	try{
    		super.closeCache();
	        if (this.lockCache.size() > 0) {
	            Object[] locks = null;
	            synchronized (lockCache) {
	                locks = this.lockCache.values();
	                this.lockCache.clear();
	            }
	            for (int i = 0; i < locks.length; i++)
	                try {
	                    com.valsalia.concurrent.DataRegion.release((com.valsalia.concurrent.DataRegion) locks[i]);
	                } catch (SQLException e) {
	                }
	        }
	        this.openCursors.clear();
	        this.listeners.clear();
    	}finally{
    		cachedIndexes=null;    		
    		indexValues=null;
    	}
    }

    /** No table of this release is temporary: TextHandleFactory opens each over its file. */
    protected boolean isTemporary() {
        return false;
    }

    /**
     * Adds one RecordEntry per cached lock, carrying its owner, this table, the record number as
     * bytes and as an int, and getLockStatus().
     */
    public void fillRows(Vector result) throws SQLException {
        if (isTemporary())
            return;
        if (this.lockCache.size() > 0) {
            int keys[] = null;
            Object[] locks = null;
            // Keys and values are read under one monitor, so both come from the same state of the
            // cache.
            synchronized (lockCache) {
                keys = lockCache.keys();
                locks = lockCache.values();
            }
            for (int i = 0; i < keys.length; i++)
                result.addElement(new RecordEntry(((com.valsalia.concurrent.DataRegion) locks[i]).getOwner(), this, com.valsalia.global.NumberCodec.toBytes(keys[i]), keys[i], getLockStatus()));
        }
    }

    /**
     * Builds a result of getFlags() + 3 columns: record number, each table column, STATUS and
     * LOCK. Example: 4 columns give 7, with data in 1 to 4, STATUS in 5 and LOCK in 6. Each
     * entry's record is read again with readRecords; if nothing is read, its data columns stay
     * null.
     */
    protected ResultSet toResultSet(Vector records, String identifier) throws SQLException {
        com.valsalia.sql.common.Column cols[] = new com.valsalia.sql.common.Column[getFlags() + 3];
        cols[0] = new ColumnInfo(null, 0, "RECORD NUMBER", java.sql.Types.INTEGER, 1, 8, 0, identifier);
        for (int i = 0; i < getFlags(); i++)
            cols[1 + i] = getColumnType(i);
        cols[getFlags() + 1] = new ColumnInfo(null, 0, "STATUS", java.sql.Types.VARCHAR, 1, 40, 0, identifier);
        cols[getFlags() + 2] = new ColumnInfo(null, 0, "LOCK", java.sql.Types.JAVA_OBJECT, 1, 40, 0, identifier);
        com.valsalia.global.ObjectArrayList result = new com.valsalia.global.ObjectArrayList(records.size());
        if (records.size() > 0) {
            // One single-row buffer is reused for every entry.
            ShortRecordBuffer recordBuffer = new ShortRecordBuffer(1, getFlags(), getMode());
            for (int i = 0; i < records.size(); i++) {
                RecordEntry e = (RecordEntry) records.elementAt(i);
                Object[] aRecord = new Object[cols.length];
                aRecord[0] = com.valsalia.global.ObjectUtils.valueOf(e.index);
                if (readRecords(null, e.index, 1, recordBuffer, 0) > 0)
                    for (int j = 0; j < getFlags(); j++) {
                        aRecord[1 + j] = decodeValue(recordBuffer.data, recordBuffer.position * recordBuffer.recordLength, cols[1 + j], 0, identifier);
                    }
                aRecord[getFlags() + 1] = e.getLabel();
                aRecord[getFlags() + 2] = e;
                result.add((Object) aRecord);
            }
        }
        return new StatementResult(cols, result, true, 0, identifier);
    }

	public com.valsalia.concurrent.AbstractFile getSharedSession() {
		return session;
	}

	/**
	 * cachedIndexes holds the temporary indexes built by createTemporaryIndex, at the positions
	 * stored in lock under their keys. indexValues keeps one list per column plus a last slot for
	 * context-dependent indexes; closeCache clears both.
	 */
	protected transient Object[] cachedIndexes = null;
	protected transient com.valsalia.global.ObjectArrayList[] indexValues = null;
	/**
	 * Holds the registration context and the list of temporary indexes; createTemporaryIndexes
	 * sets it back to null when it built none.
	 */
	protected TempIndexHolder tempIndex;
	/**
	 * session is dereferenced before it is stored, so a null session fails in the constructor.
	 */
	protected AbstractTable(String tableName, com.valsalia.concurrent.AbstractFile session, int flags,
	        int rowCount, int rowLength, int mode) throws SQLException {
		super(tableName, session.getCanonicalPath(), flags, rowCount, rowLength, mode);
	    this.session = session;
	}
	/**
	 * Resolves one condition to a cursor of record numbers. Record-number conditions never touch
	 * an index. Other conditions get a low and high key per value from getKeyRange and are scanned
	 * with openIndexScan. A condition marked recheck then has every candidate fetched and tested
	 * again, and the result is cached by the finally block.
	 */
	protected ColumnCursor openLink(UpdateCallback caller, Condition condition, int startIndex, int endIndex, String tableName, boolean handleDeleted
			) throws SQLException {
		// The table must be loaded before lock is used to find the index.
		ensureLoaded();
		Object value = com.valsalia.expr.SqlPredicate.evaluateOperator(condition.operator, condition.right, 1, tableName);
		// The key includes the evaluated value, so the same condition with a different value gets
		// its own cache entry.
		String cacheKey = Condition.keyOf(condition, value).toString();
		// Results are looked up in the cache first. The finally block stores every result under
		// the same key unless the condition is uncacheable, including empty results from the early
		// returns; a recheck that did not finish stores null, which frees the key.
		ColumnCursor result = getCacheEntry(cacheKey, condition.uncacheable);
		if (result != null) {
			return result;
		}
		boolean recordNumberBased = false;
		boolean recheckPending = false;
		try {
			// Index number looked up from the condition's SQL text.
			int indexNo = lock.indexOf(condition.sql);
			// -1 and -2 select records by record number instead of by an index
			if (indexNo == -2 || indexNo == -1) {
				recordNumberBased = true;
				com.valsalia.util.RangeList rows = null;
				// A single number selects among records 1 to getRowCount() through
				// RowNumberResult.select with the condition's operator.
				if (value instanceof Number) {
					rows = RowNumberResult.select(1, getRowCount(), condition.operator, ((Number) value).intValue());
				} else if (value instanceof Object[]) {
					Object[] values = (Object[]) value;
					com.valsalia.global.IntArrayList numbers = new com.valsalia.global.IntArrayList(values.length);
					for (int i = 0; i < values.length; i++) {
						// Non-numeric entries are skipped for every operator.
						if (values[i] instanceof Number) {
							int number = ((Number) values[i]).intValue();
							// For operator 35, numbers outside 1 to getRowCount() are dropped.
							// Example: with 10 rows, {3, 0, 12, 7} keeps 3 and 7.
							if (condition.operator == 35) {
								if (number > 0 && number <= getRowCount()) {
									numbers.add(number);
								}
							} else {
								numbers.add(number);
							}
						}
					}
					// Each kept number becomes its own one-record range, in the given order.
					if (condition.operator == 35 && numbers.size() > 0) {
						// one single-record range per number
						rows = new com.valsalia.util.RangeList(numbers.size());
						for (int i = 0; i < numbers.size(); i++)
							rows.addRange(numbers.get(i), numbers.get(i));
					} else if (condition.operator == 36 && numbers.size() == 2 && numbers.get(0) <= numbers.get(1)) {
						// Operator 36 needs exactly two numbers in order. {5, 9} selects 5 to 9,
						// while {9, 5} or three numbers leave rows null and give an empty result.
						rows = RowNumberResult.selectRange(1, getRowCount(), condition.operator, numbers.get(0), numbers.get(1));
					}
				}
				// Any other value type, or a list that yields nothing usable, ends in an empty set
				// that is still cached by the finally block.
				if (rows == null) {
					result = EmptyRowSet.create(cacheKey);
					return result;
				}
				result = RowNumberResult.create(cacheKey, rows);
				return result;
			}
			// Only -1 and -2 are valid negative index numbers; any other negative value is an
			// error.
			if (indexNo < 0) {
				throw SQLState.SQLException("Inner error on query with index expression", 393216);
			}
			byte[][] keys;
			// Every operator except 35 and 36 builds a single pair of keys.
			if (condition.operator != 36 && condition.operator != 35) {
				if (condition.operator == 33) {
					byte[] prefix = (byte[]) value;
					keys = getKeyRange(indexNo, prefix, tableName);
					// A prefix shorter than the index key truncates both bounds to the prefix
					// length. Example: a 3-byte prefix against 8-byte keys keeps the first 3
					// bytes. A longer prefix cannot match any key, so the result is empty.
					if (prefix.length != keys[0].length) {
						if (prefix.length >= keys[0].length) {
							result = EmptyRowSet.create(cacheKey);
							return result;
						}
						keys[0] = com.valsalia.global.ArrayUtils.copyByteRange(keys[0], 0, prefix.length);
						keys[1] = com.valsalia.global.ArrayUtils.copyByteRange(keys[1], 0, prefix.length);
					}
				} else if (condition.operator != 76 && condition.operator != 82) {
					keys = getKeyRange(indexNo, value, tableName);
				} else {
					// Operators 76 and 82 pass two null keys to openIndexScan.
					keys = new byte[2][];
				}
			} else {
				Object[] values = (Object[]) value;
				if (condition.operator == 36) {
					// The two bounds must compare with operation 30 to Boolean true; anything
					// else, including a non-Boolean result, gives an empty result.
					Object inOrder = com.valsalia.expr.ExpressionUtil.applyBinary(30, values[0], values[1], startIndex, tableName);
					if (!(inOrder instanceof Boolean) || !(Boolean) inOrder) {
						result = EmptyRowSet.create(cacheKey);
						return result;
					}
				} else if (values.length == 0) {
					// An empty value list cannot match, so an empty set is returned and cached.
					result = EmptyRowSet.create(cacheKey);
					return result;
				}
				// each value contributes a lower and an upper key
				keys = new byte[values.length * 2][];
				// Example: values {a, b} give keys low a, high a, low b, high b.
				for (int i = 0; i < values.length; i++) {
					byte[][] range = getKeyRange(indexNo, values[i], tableName);
					keys[i * 2 + 0] = range[0];
					keys[i * 2 + 1] = range[1];
				}
				// Only operator 35 sorts its key rows; operator 36 keeps its two bounds in the
				// given order.
				if (condition.operator == 35) {
					com.valsalia.global.ArrayUtils.sortByteRows(keys);
				}
			}
			if (handleDeleted) {
				// Deleted records are handled only for the operators tested here (= only on a key
				// of a numeric or date type, not a text one), and only for tables under 1,000,000
				// rows.
				handleDeleted &= (condition.operator == 25 && !com.valsalia.sql.common.Column.isCaseSensitiveType(com.valsalia.expr.ExpressionUtil.hashKeyOf(condition.left)) || condition.operator == 32) && getRowCount() < 1000000;
			}
			// endIndex is passed through as the scan's flags.
			result = openIndexScan(indexNo, condition, keys, cacheKey, endIndex, handleDeleted);
			// Every candidate is fetched one at a time into the caller's buffer, so the caller
			// must be a RecordBuffer and its contents are overwritten. Deleted records and records
			// failing checkCondition are dropped, and the survivors replace the result while
			// keeping its type.
			if (condition.recheck) {
				recheckPending = true;
				com.valsalia.global.IntArrayList matched = new com.valsalia.global.IntArrayList(1000);
				RecordBuffer recordBuffer = (RecordBuffer) caller;
				result.reset();
				while (result.next()) {
					if (fetchBlock(null, result.getLength(), recordBuffer, 1, endIndex) && !isDeleted(recordBuffer, 0) && com.valsalia.expr.ExpressionUtil.checkCondition(condition, startIndex, tableName)) {
						matched.add(result.getLength());
					}
				}
				result = new EmptyRowSet(cacheKey, matched, result.type);
				recheckPending = false;
			}
			return result;
		} finally {
			// Set on every exit, early returns and exceptions included, whenever a result exists;
			// it marks results chosen by record number.
			if (result != null) {
				result.nullable = recordNumberBased;
			}
			if (!condition.uncacheable) {
				putCacheEntry(cacheKey, recheckPending ? null : result);
			}
		}
	}

	/**
	 * Filters the given candidates the way openLink's recheck does and returns the matching record
	 * numbers as an IntArrayList, without caching. The caller must be a RecordBuffer, whose
	 * contents are overwritten by each fetch.
	 */
	protected Object loadValue(UpdateCallback caller, ColumnCursor candidates, com.valsalia.expr.SqlPredicate condition, int startIndex, int endIndex, String tableName) throws SQLException {
		RecordBuffer recordBuffer = (RecordBuffer) caller;
		com.valsalia.global.IntArrayList matched = new com.valsalia.global.IntArrayList(candidates.getRowCount());
		candidates.reset();
		while (candidates.next()) {
			if (fetchBlock(null, candidates.getLength(), recordBuffer, 1, endIndex) && !isDeleted(recordBuffer, 0) && com.valsalia.expr.ExpressionUtil.checkCondition(condition, startIndex, tableName)) {
				matched.add(candidates.getLength());
			}
		}
		return matched;
	}

	/**
	 * openLink reads entries 0 and 1 of the result as the low and high key for one value.
	 */
	protected abstract byte[][] getKeyRange(int indexNo, Object value, String tableName) throws SQLException;

	protected abstract ColumnCursor openIndexScan(int indexNo, Condition condition, byte[][] keys, String cacheKey, int flags, boolean handleDeleted) throws SQLException;

	protected void copyBlankRow(byte[] buffer) {
		System.arraycopy(rowBuffer, 0, buffer, 0, rowBuffer.length);
	}

	protected abstract int insertRecord(ResultTable rowCache, int[] newModCount, Object[] oldRow, Object[] newRow, int mode, String tableName) throws SQLException;

	public abstract boolean insertRow(BinaryLobValue operation) throws SQLException;

	public abstract void updateRow(BinaryLobValue operation) throws SQLException;

	public abstract void deleteRow(BinaryLobValue operation, boolean success) throws SQLException;

	/**
	 * Hands every open cursor except the flushing statement's to one new PageBucket, which is also
	 * registered as a listener. Example: with cursors A, S and B where S flushes, B and then A go
	 * to the bucket, and only S stays open.
	 */
	protected void onFlush(AbstractTableStatement statement) {
		super.onFlush(statement);
		if (openCursors.size() != 0 && (openCursors.size() > 1 || openCursors.size() == 1 && openCursors.get(0) != statement)) {
			PageBucket listener = new PageBucket(this);
			if (openCursors.size() > 0) {
				addListener(listener);
				synchronized (openCursors) {
					// the statement's own cursor stays, all others are handed to the listener
					for (int i = openCursors.size() - 1; i >= 0; i--) {
						FilteredTable cursor = (FilteredTable) openCursors.removeAt(i);
						if (cursor == statement) {
							openCursors.add(cursor);
						} else {
							cursor.setFilter(listener);
							listener.addWaiter(cursor);
						}
					}
				}
			}
		}
	}

	/**
	 * Guarded by the same monitor onFlush holds while it moves cursors.
	 */
	protected void addCursor(FilteredTable cursor) {
		synchronized (openCursors) {
			openCursors.add(cursor);
		}
	}

	protected void removeCursor(FilteredTable cursor) {
		synchronized (openCursors) {
			openCursors.removeElement(cursor);
		}
	}

	private void addListener(PageBucket listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	protected void removeListener(PageBucket listener) {
		synchronized (listeners) {
			listeners.removeElement(listener);
		}
	}

	/**
	 * One change object is built and passed to every listener's returnPage while holding the
	 * listeners monitor.
	 */
	protected void fireRecordChanged(int recordNumber, byte[] record) {
		if (listeners.size() > 0) {
			IntKey change = new IntKey(recordNumber, com.valsalia.global.ArrayUtils.copyBytes(record), null);
			synchronized (listeners) {
				for (int i = 0; i < listeners.size(); i++) {
					((PageBucket) listeners.get(i)).returnPage(change);
				}
			}
		}
	}

	/**
	 * Computed once, with a double check under the blockRecordPool monitor, from the record length
	 * getMode(). Starts at 8 and grows while one more record still fits under 512 bytes. Then,
	 * unless the length is within 8 of a multiple of 512, it grows while the block's last 512-byte
	 * page is under 384 bytes full, up to 50. Example: length 100 stays at 8, then 8 × 100 mod 512
	 * = 288 grows to 9, giving 388. Length 20 reaches 25.
	 */
	private int getBlockSize() {
		if (blockSize == 0) {
			synchronized (blockRecordPool) {
				if (blockSize == 0) {
					blockSize = 8;
					while ((blockSize + 1) * getMode() < 512) {
						blockSize++;
					}
					while (getMode() % 512 > 8 && blockSize * getMode() % 512 < 384 && blockSize < 50) {
						blockSize++;
					}
				}
			}
		}
		return blockSize;
	}

	/**
	 * A capacity of 0 or less means getBlockSize(). Example key: capacity 9, 4 columns and length
	 * 100 give the characters 9, 4 and 100. A reused buffer only has count and endOfData reset.
	 */
	public RecordBuffer getRecordBuffer(AbstractTableStatement statement, int capacity) {
		if (capacity <= 0) {
			capacity = getBlockSize();
		}
		// pool key built from capacity, column count and record length
		StringBuffer buffer = new StringBuffer(3);
		buffer.append((char) capacity);
		buffer.append((char) getFlags());
		buffer.append((char) getMode());
		String key = buffer.toString();
		RecordBuffer recordBuffer;
		// Scrollable statements (RecordSet, which reads each row's number from it) get a
		// NullableIntBuffer, and others get a ShortRecordBuffer. A pooled buffer is removed from
		// the pool, so one statement owns it until it is released.
		if (statement instanceof RecordSet) {
			synchronized (blockRecordPool) {
				recordBuffer = (RecordBuffer) blockRecordPool.remove(key);
				if (recordBuffer == null) {
					recordBuffer = new NullableIntBuffer(capacity, getFlags(), getMode());
				} else {
					recordBuffer.count = 0;
					recordBuffer.endOfData = false;
				}
			}
		} else {
			synchronized (rowRecordPool) {
				recordBuffer = (RecordBuffer) rowRecordPool.remove(key);
				if (recordBuffer == null) {
					recordBuffer = new ShortRecordBuffer(capacity, getFlags(), getMode());
				} else {
					recordBuffer.count = 0;
					recordBuffer.endOfData = false;
				}
			}
		}
		return recordBuffer;
	}

	/**
	 * The key comes from the buffer's own capacity, column count and record length, so it matches
	 * getRecordBuffer's key when those equal capacity, getFlags() and getMode(). A pool with more
	 * than 50 entries is emptied first, and put replaces any buffer already stored under the same
	 * key.
	 */
	protected void releaseRecordBuffer(RecordBuffer recordBuffer) {
		if (recordBuffer != null) {
			StringBuffer buffer = new StringBuffer(3);
			buffer.append((char) recordBuffer.capacity);
			buffer.append((char) recordBuffer.columnCount);
			buffer.append((char) recordBuffer.recordLength);
			String key = buffer.toString();
			if (recordBuffer instanceof NullableIntBuffer) {
				synchronized (blockRecordPool) {
					if (blockRecordPool.size() > 50) {
						blockRecordPool.clear();
					}
					blockRecordPool.put(key, recordBuffer);
				}
			} else {
				synchronized (rowRecordPool) {
					if (rowRecordPool.size() > 50) {
						rowRecordPool.clear();
					}
					rowRecordPool.put(key, recordBuffer);
				}
			}
		}
	}

	/**
	 * Null indexes are ignored, and an index already listed for the column is not added again. The
	 * array gets getFlags() + 1 slots on first use.
	 */
	private void addIndexValue(int column, Object index) {
		if (index != null) {
			// the extra last slot holds indexes not bound to a single column
			if (indexValues == null) {
				indexValues = new com.valsalia.global.ObjectArrayList[getFlags() + 1];
			}
			if (indexValues[column] == null) {
				indexValues[column] = new com.valsalia.global.ObjectArrayList(8);
			}
			if (!indexValues[column].contains(index)) {
				indexValues[column].add(index);
			}
		}
	}

	/**
	 * Indexes from the extra slot come before per-column ones, and the columns follow the given
	 * order. An index covering several requested columns appears once.
	 */
	protected com.valsalia.global.ObjectArrayList getIndexValues(int[] columns, boolean unique) {
		com.valsalia.global.ObjectArrayList result = new com.valsalia.global.ObjectArrayList();
		if (indexValues != null) {
			// Indexes from the extra slot come first and apply to any column set. `unique` selects
			// the index files' BTreeIndex entries only; otherwise only the temporary indexes.
			if (indexValues[getFlags()] != null) {
				for (int i = 0; i < indexValues[getFlags()].size(); i++) {
					Object index = indexValues[getFlags()].get(i);
					if (index instanceof BTreeIndex) {
						if (unique) {
							result.add(index);
						}
					} else if (!unique) {
						result.add(index);
					}
				}
			}
			for (int i = 0; i < columns.length; i++) {
				int column = columns[i];
				if (indexValues[column] != null) {
					for (int j = 0; j < indexValues[column].size(); j++) {
						Object index = indexValues[column].get(j);
						if (!result.contains(index)) {
							if (index instanceof BTreeIndex) {
								if (unique) {
									result.add(index);
								}
							} else if (!unique) {
								result.add(index);
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Records the index under every column its expression and filter reference. If any part calls
	 * a table function, it is also put in the extra slot. An unknown column fails with code 213249
	 * before anything else is recorded.
	 */
	public void registerIndex(RowAccessor context, String indexName, Object index, Object expression, Object filter) throws SQLException {
		ensureLoaded();
		com.valsalia.sql.common.QualifiedName tableContext = new com.valsalia.sql.common.TableName(getTableName());
		boolean contextDependent = resolveIndexExpression(expression, context, this, tableContext, indexName, index, expression, filter);
		if (filter != null) {
			contextDependent |= resolveIndexExpression(filter, context, this, tableContext, indexName, index, expression, filter);
		}
		if (contextDependent) {
			addIndexValue(getFlags(), index);
		}
	}

	/**
	 * Only function codes 66 and 74 get the context as argument 1; others are left as they are.
	 */
	private static void bindContext(com.valsalia.expr.OpCall function, RowAccessor context) throws SQLException {
		switch (function.getFunction()) {
			case 66:
			case 74:
				function.setArgument(1, context);
				break;
			default:
				break;
		}
	}

	/**
	 * Walks the expression tree. Column references are resolved and the index is recorded under
	 * them, table functions are bound to the context, and wrappers, arguments and arrays are
	 * followed recursively. Other objects are ignored. Returns true when any part is a table
	 * function.
	 */
	private static boolean resolveIndexExpression(Object expression, RowAccessor context, AbstractTable table, com.valsalia.sql.common.QualifiedName tableContext, String indexName, Object index, Object indexExpression,
			Object filter) throws SQLException {
		boolean contextDependent = false;
		if (expression instanceof com.valsalia.expr.Expression) {
			if (expression instanceof com.valsalia.expr.Wrapper) {
				com.valsalia.expr.Wrapper column = (com.valsalia.expr.Wrapper) expression;
				int columnIndex = resolveColumn(column, context, table, tableContext);
				if (columnIndex < 0) {
					throw SQLState.SQLException("Index " + indexName
							+ " should have an invalid index expression " + indexExpression
							+ (filter == null ? "" : " for " + filter)
							+ ", since failed to find column " + column.getName() + " !", 213249);
				}
				table.addIndexValue(columnIndex, index);
			} else if (expression instanceof com.valsalia.expr.OpCall) {
				com.valsalia.expr.OpCall function = (com.valsalia.expr.OpCall) expression;
				if (com.valsalia.expr.OpCall.isTableFunction(function)) {
					bindContext(function, context);
					contextDependent = true;
				} else {
					contextDependent |= resolveIndexExpression(function.getArguments(), context, table, tableContext, indexName, index, indexExpression, filter);
				}
			} else if (expression instanceof com.valsalia.expr.FunctionCall) {
				contextDependent = resolveIndexExpression(((com.valsalia.expr.FunctionCall) expression).getArguments(), context, table, tableContext, indexName, index, indexExpression, filter);
			} else if (expression instanceof com.valsalia.expr.SqlPredicate) {
				com.valsalia.expr.SqlPredicate comparison = (com.valsalia.expr.SqlPredicate) expression;
				// Both sides are always resolved, so columns on the right are recorded even when
				// the left is context-dependent.
				contextDependent = resolveIndexExpression(comparison.left, context, table, tableContext, indexName, index, indexExpression, filter)
						| resolveIndexExpression(comparison.right, context, table, tableContext, indexName, index, indexExpression, filter);
			} else if (expression instanceof com.valsalia.expr.UnaryPredicate) {
				contextDependent = resolveIndexExpression(((com.valsalia.expr.UnaryPredicate) expression).operand, context, table, tableContext, indexName, index, indexExpression, filter);
			} else if (expression instanceof com.valsalia.expression.ParenthesisExpression) {
				contextDependent = resolveIndexExpression(((com.valsalia.expression.ParenthesisExpression) expression).inner, context, table, tableContext, indexName, index, indexExpression, filter);
			} else if (expression instanceof com.valsalia.expression.CastExpression) {
				contextDependent = resolveIndexExpression(((com.valsalia.expression.CastExpression) expression).getSource(), context, table, tableContext, indexName, index, indexExpression, filter);
			}
		} else if (expression instanceof Object[]) {
			Object[] expressions = (Object[]) expression;
			for (int i = 0; i < expressions.length; i++) {
				// |= rather than || ensures every element is resolved, even after one turns out
				// context-dependent.
				contextDependent |= resolveIndexExpression(expressions[i], context, table, tableContext, indexName, index, indexExpression, filter);
			}
		}
		return contextDependent;
	}

	/**
	 * Tries the name as given, then a copy with this table's name stripped. A match renames the
	 * Wrapper in place and binds it to the column; returns -1 when neither name exists.
	 */
	private static int resolveColumn(com.valsalia.expr.Wrapper column, RowAccessor context, AbstractTable table, com.valsalia.sql.common.QualifiedName tableContext) throws SQLException {
		String name = column.getName();
		String tableName = table.getTableName();
		int columnIndex = table.findColumn(name);
		// accept names qualified with this table's name
		if (columnIndex < 0 && name.length() > tableName.length() + 1 && name.charAt(tableName.length()) == '.'
				&& tableName.equalsIgnoreCase(name.substring(0, tableName.length()))) {
			column.setName(name.substring(tableName.length() + 1));
			columnIndex = table.findColumn(column.getName());
		}
		if (columnIndex < 0) {
			return -1;
		}
		// The column is bound with flags -1 and the table's charset (name).
		column.setTarget(table.createColumn(tableContext, columnIndex, context, -1, table.name));
		return columnIndex;
	}

	protected abstract int findColumn(String columnName);

	protected abstract ColumnInfo createColumn(com.valsalia.sql.common.QualifiedName tableContext, int columnIndex, RowAccessor context, int flags, String identifier) throws SQLException;

	/**
	 * Same walk as resolveIndexExpression but records no index and returns nothing. It binds
	 * column references to this table and table functions to the context, and fails with code
	 * 213249 on an unknown column.
	 */
	protected static void resolveDefaultExpression(Object expression, RowAccessor context, AbstractTable table, com.valsalia.sql.common.QualifiedName tableContext) throws SQLException {
		if (expression instanceof com.valsalia.expr.Expression) {
			if (expression instanceof com.valsalia.expr.Wrapper) {
				com.valsalia.expr.Wrapper column = (com.valsalia.expr.Wrapper) expression;
				if (resolveColumn(column, context, table, tableContext) < 0) {
					throw SQLState.SQLException("Default " + expression
							+ " is an invalid expression since failed to parse " + column.getName() + " !", 213249);
				}
			} else if (expression instanceof com.valsalia.expr.OpCall) {
				if (com.valsalia.expr.OpCall.isTableFunction((com.valsalia.expr.OpCall) expression)) {
					bindContext((com.valsalia.expr.OpCall) expression, context);
				} else {
					resolveDefaultExpression(((com.valsalia.expr.OpCall) expression).getArguments(), context, table, tableContext);
				}
			} else if (expression instanceof com.valsalia.expr.FunctionCall) {
				resolveDefaultExpression(((com.valsalia.expr.FunctionCall) expression).getArguments(), context, table, tableContext);
			} else if (expression instanceof com.valsalia.expr.SqlPredicate) {
				com.valsalia.expr.SqlPredicate comparison = (com.valsalia.expr.SqlPredicate) expression;
				resolveDefaultExpression(comparison.left, context, table, tableContext);
				resolveDefaultExpression(comparison.right, context, table, tableContext);
			} else if (expression instanceof com.valsalia.expr.UnaryPredicate) {
				resolveDefaultExpression(((com.valsalia.expr.UnaryPredicate) expression).operand, context, table, tableContext);
			} else if (expression instanceof com.valsalia.expression.ParenthesisExpression) {
				resolveDefaultExpression(((com.valsalia.expression.ParenthesisExpression) expression).inner, context, table, tableContext);
			} else if (expression instanceof com.valsalia.expression.CastExpression) {
				resolveDefaultExpression(((com.valsalia.expression.CastExpression) expression).getSource(), context, table, tableContext);
			}
		} else if (expression instanceof Object[]) {
			Object[] expressions = (Object[]) expression;
			for (int i = 0; i < expressions.length; i++) {
				resolveDefaultExpression(expressions[i], context, table, tableContext);
			}
		}
	}

	protected void createTemporaryIndexes(com.valsalia.global.ObjectArrayList indexes, com.valsalia.concurrent.OpenOptions context) throws SQLException {
		// Runs only in open mode 1024 with a record threshold above 60000, and builds in-memory
		// indexes for short columns while the estimated size stays within memoryLimit.
		if (openMode == 1024 && context.recordThreshold > 60000) {
			// candidate columns as {length, column index}
			com.valsalia.util.RangeList candidates = new com.valsalia.util.RangeList(getFlags());
			for (int i = 0; i < getFlags(); i++) {
				com.valsalia.sql.common.Column column = getColumnType(i);
				boolean indexable = false;
				// The listed type codes qualify below a size of 64; code -1 qualifies only from 5
				// to 31.
				switch (column.count()) {
					case -7:
					case -6:
					case -5:
					case -3:
					case -2:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 12:
					case 16:
					case 91:
					case 92:
					case 93:
					case 1112:
					case 1116:
						if (column.getSize() < 64) {
							indexable = true;
						}
						break;
					case -1:
						if (column.getSize() > 4 && column.getSize() < 32) {
							indexable = true;
						}
						break;
					default:
						break;
				}
				if (indexable) {
					// Each candidate is stored as a row of {size, column index}.
					candidates.addRange(column.getSize(), i);
				}
			}
			if (candidates.rowCount() > 0) {
				// Candidates are sorted on size, then on column index.
				candidates.sort(new int[]{0, 1}, new boolean[]{false, false});
				int estimatedMemory = 0;
				int memoryLimit = context.memoryLimit;
				int rowCount = getRowCount();
				// Example: 0 rows are estimated as 100000, 30000 become 60000, and 250000 stay as
				// they are.
				if (rowCount == 0) {
					rowCount = 100000;
				} else if (rowCount < 100000) {
					rowCount <<= 1;
				}
				tempIndex = new TempIndexHolder(this);
				for (int i = 0; i < candidates.rowCount(); i++) {
					int[] candidate = candidates.row(i);
					// Key: uppercase table name, a dot, then the column index as a single
					// character.
					String key = getTableName().toUpperCase() + "." + (char) candidate[1];
					if (lock.indexOf(key) < 0) {
						// Example: size 20 × 60000 rows adds 1,200,000 bytes. A negative product
						// means int overflow and stops the loop, as does passing memoryLimit.
						int size = candidate[0] * rowCount;
						if (size < 0) {
							break;
						}
						estimatedMemory += size;
						if (estimatedMemory > memoryLimit) {
							break;
						}
						com.valsalia.expr.Wrapper expression = new com.valsalia.expr.Wrapper(getColumnType(candidate[1]).getName());
						TemporaryIndex index = new RowScanner(this, expression);
						registerIndex(tempIndex.context, "temporary index", index, index.getKeyObject(), null);
						tempIndex.indexes.add(index);
						// The position is stored before the add, so it equals the new index's slot
						// in indexes.
						lock.put(key, indexes.size());
						indexes.add(index);
					}
				}
				// Building nothing drops the holder made above; any holder from before was already
				// replaced by it.
				if (tempIndex.indexes.size() == 0) {
					tempIndex = null;
				}
				return;
			}
		}
	}

	/**
	 * Builds one temporary index, named by key, for a column reference or a function expression.
	 * hint[0] is the expression and hint[1] the open options. Work is done under this object's
	 * monitor, and an existing key is skipped, so a key gets at most one index.
	 */
	protected void createTemporaryIndex(String key, Object[] hint) throws SQLException {
		if (hint != null && openMode == 1024) {
			Object expression = hint[0];
			com.valsalia.concurrent.OpenOptions context = (com.valsalia.concurrent.OpenOptions) hint[1];
			if (expression instanceof com.valsalia.expr.Wrapper && ((com.valsalia.expr.Wrapper) expression).getTarget() instanceof ColumnDescriptor) {
				ColumnDescriptor column = (ColumnDescriptor) ((com.valsalia.expr.Wrapper) expression).getTarget();
				boolean indexable = false;
				switch (column.getType()) {
					case -7:
					case -6:
					case -5:
					case -3:
					case -2:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 12:
					case 16:
					case 91:
					case 92:
					case 93:
					case 1112:
					case 1116:
						if (column.getLength() < 64) {
							indexable = true;
						}
						break;
					case -1:
						if (column.getLength() > 4 && column.getLength() < 32) {
							indexable = true;
						}
						break;
					default:
						break;
				}
				if (indexable) {
					synchronized (this) {
						if (tempIndex == null) {
							tempIndex = new TempIndexHolder(this);
						}
						if (lock.indexOf(key) < 0) {
							String columnName = column.getName();
							com.valsalia.expr.Wrapper columnExpression = new com.valsalia.expr.Wrapper(columnName);
							TemporaryIndex index;
							// large indexes are kept on disk, small ones in memory
							if (getRowCount() * column.getLength() > 262144) {
								index = new DiskIndex(this, columnName, columnExpression, com.valsalia.expression.Evaluator.compile(expression, 1), context);
							} else {
								index = new RowScanner(this, columnExpression);
							}
							registerIndex(tempIndex.context, "temporary index", index, index.getKeyObject(), null);
							tempIndex.indexes.add(index);
							// A new array with the index appended replaces cachedIndexes, and lock
							// maps the key to the new index's position in it.
							com.valsalia.global.ObjectArrayList indexes = new com.valsalia.global.ObjectArrayList(5);
							if (cachedIndexes != null) {
								indexes.addArrayFrom(cachedIndexes, 0);
							}
							lock.put(key, indexes.size());
							indexes.add(index);
							cachedIndexes = indexes.toArray();
						}
					}
				}
			} else if (expression instanceof com.valsalia.expr.OpCall) {
				com.valsalia.expr.OpCall function = (com.valsalia.expr.OpCall) expression;
				int length;
				try {
					// Functions estimated at 64 or more, or whose size cannot be estimated, get no
					// index.
					length = function.estimateSize(1);
					if (length >= 64) {
						return;
					}
				} catch (SQLException e) {
					return;
				}
				synchronized (this) {
					if (tempIndex == null) {
						tempIndex = new TempIndexHolder(this);
					}
					if (lock.indexOf(key) < 0) {
						String text = function.toString();
						// The function's text is parsed again against this table's name to give
						// the index its key expression.
						Object parsed = SqlEvaluator.evaluate(0, text, name);
						TemporaryIndex index;
						// The threshold here is 524288, twice that used for a plain column.
						if (getRowCount() * length > 524288) {
							index = new DiskIndex(this, text, parsed, com.valsalia.expression.Evaluator.compile(expression, 1), context);
						} else {
							index = new RowScanner(this, parsed);
						}
						// A registration failure clears the index and returns without adding it;
						// the holder created above remains.
						try {
							registerIndex(tempIndex.context, "temporary index", index, index.getKeyObject(), null);
						} catch (SQLException e) {
							index.clear();
							return;
						}
						tempIndex.indexes.add(index);
						com.valsalia.global.ObjectArrayList indexes = new com.valsalia.global.ObjectArrayList(5);
						if (cachedIndexes != null) {
							indexes.addArrayFrom(cachedIndexes, 0);
						}
						lock.put(key, indexes.size());
						indexes.add(index);
						cachedIndexes = indexes.toArray();
					}
					return;
				}
			}
			return;
		}
	}
}
