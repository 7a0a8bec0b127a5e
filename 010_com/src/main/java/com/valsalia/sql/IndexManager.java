/*
 * Opens a table's index files, asks the table for the index entries stored in each, and sorts
 * those entries into a list of all entries and a list of entries that check keys. Row changes go
 * through insertRecord, deleteRecord and updateRecord. Each locks the region of every distinct
 * index file, makes the row current on the table, and adds or removes that row's key in every
 * entry. When an insert or delete fails, the entries already done are undone. The table's own
 * storage serves as the primary index file and is never closed here. Other methods report index
 * metadata rows, map file names to index files, and rebuild or drop the files.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.storage.PositionedStorage;
import com.valsalia.storage.RangeLock;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.StorageFactory;
import com.valsalia.storage.VfsEntry;
import com.valsalia.aggregate.Operators;

/**
 * Manages a bunch of index files.
 */
public class IndexManager extends FileSetResource {

    /**
     * page size of the index file
     */
    protected int pageSize = 4 * 1024;

    /**
     * Opened storage for the entry of indexes at the same position; release sets this array to
     * null.
     */
    protected PositionedStorage[] indexFiles = null;

    public VfsEntry[] indexes = null;

    /**
     * indexEntries[i] holds the entries opened from indexes[i]; initIndexes keeps both arrays
     * aligned when it drops a file that yields no entries.
     */
    public transient SegmentedIndex[][] indexEntries = null;
    /**
     * The table's own VfsEntry when it appears among indexes; its storage belongs to the table, so
     * release and setLockLevel leave it alone.
     */
    private transient VfsEntry primaryIndex;

    /**
     * Every index column of the table's files, in file order, and the ones that check keys as rows
     * change (flag 4 first, then flag 2), as initIndexes sorts them.
     */
    protected transient ObjectArrayList allIndexes = new ObjectArrayList();
    protected transient ObjectArrayList keyIndexes = new ObjectArrayList();

    /**
     * Adds two items per index file, the file followed by a list of its entries, so a table with
     * three files yields six items.
     */
    public void collectIndexes(ObjectArrayList list) {
        for (int i = 0; i < indexes.length; i++) {
            list.add(indexes[i]);
            list.add(new ObjectArrayList(indexEntries[i]));
        }
    }
    // some constants
    public static final int INDEX_TYPE_NONE = 0;
    public static final int INDEX_TYPE_MIN = Integer.MIN_VALUE;
    public static final int INDEX_TYPE_101 = 101;
    public static final int INDEX_TYPE_102 = 102;
    public static final int INDEX_TYPE_103 = 103;
    public static final int INDEX_TYPE_104 = 104;
    public static final int INDEX_TYPE_105 = 105;
    public static final int INDEX_TYPE_201 = 201;
    public static final int INDEX_TYPE_2021 = 2021;

    public final ObjectArrayList getIndexInfo(int index, boolean unique) throws
        SQLException {
        return collectIndexInfo(indexEntries, index, unique);
    }
    
    /**
     * One result list for all files, sized for about four rows per file.
     */
    protected static ObjectArrayList collectIndexInfo(SegmentedIndex[][] indexEntries, 
                                          int index, boolean unique) throws SQLException {
        ObjectArrayList list = new ObjectArrayList(indexEntries.length*4);
        for (int i = 0; i < indexEntries.length; i++) {
            appendIndexInfo(list, indexEntries[i], index, unique);
        }
        return list;
    }

    protected static ObjectArrayList collectIndexInfoRow(SegmentedIndex[] indexEntries, 
                                          int index, boolean unique) throws SQLException {
        ObjectArrayList list = new ObjectArrayList(indexEntries.length * 4);
        appendIndexInfo(list, indexEntries, index, unique);
        return list;
    }

    /**
     * With unique set, entries carrying neither flag 2 nor flag 4 are skipped first. Case 0x33
     * then adds a describeIndex row for each entry without flag 4. Case 0x34 adds a six-slot row
     * for each flag-4 entry that has user data. Any other code throws. For example, an entry of
     * type 4 gives a row under 0x34 but none under 0x33.
     */
    private static void appendIndexInfo(ObjectArrayList list, SegmentedIndex[] indexEntries, 
                                int index, boolean unique) throws SQLException {
        for (int j = 0; j < indexEntries.length; j++) {
            // when only unique entries are wanted, skip those carrying neither flag 2 nor flag 4
            if (unique && (indexEntries[j].getType() & (2 | 4)) == 0) {
                continue;
            }
            switch (index) {
                case 0x33:

                    if ((indexEntries[j].getType() & 4) == 0) {
                        list.add(describeIndex(indexEntries[j]));
                    }

                    break;
                case 0x34:

                    if ((indexEntries[j].getType() & 4) != 0) {
                        // Only slots 3 to 5 are filled (user data text, key offset, index name);
                        // slots 0 to 2 stay null.
                        Object[] row = new Object[6];
                        if (indexEntries[j].getUserData() != null) {
                            row[3] = indexEntries[j].getUserData().toString();
                            row[4] = new Short((short) indexEntries[j].keyOffset);
                            row[5] = indexEntries[j].getIndexName( (String) null);
                            list.add(row);
                        }
                    }

                    break;
                default:
                    throw ErrorFactory.createError("Internal Error in getIndexInfo: " +
                        index, 393216);
            }

        }
    }

    /**
     * Builds a 13-slot row in which slots 0 to 2, 10 and 11 stay null. Slot 3 is TRUE for a
     * non-unique entry and slot 6 is always 3. Slot 9 is "D" when the first nullable flag is set,
     * otherwise "A".
     */
    private static final Object[] describeIndex(SegmentedIndex indexEntry) throws
        SQLException {
        Object[] meta = new Object[13];
        meta[3] = indexEntry.isUnique() ? Boolean.FALSE : Boolean.TRUE;
        meta[4] = indexEntry.currentSegment() + "";
        meta[5] = indexEntry.getIndexName( (String) null);
        meta[6] = new Short( (short) 3);
        meta[7] = new Short( (short) indexEntry.keyOffset);
        meta[8] = indexEntry.getUserData().toString();
        meta[9] = indexEntry.nullable[0] ? "D" : "A";
        meta[12] = indexEntry.name;
        return meta;
    }

    /**
     * Returns the key length for a java.sql.Types code or a driver-specific type code.
     */
    public static final int keyLength(int type) throws SQLException {
        // Maps standard java.sql.Types codes: BIT and BOOLEAN take 1; TINYINT, SMALLINT and
        // INTEGER take 4; BIGINT takes 8; the binary and character types take 0; NUMERIC, DECIMAL,
        // FLOAT, REAL, DOUBLE, DATE, TIME and TIMESTAMP take 8. For example, Types.VARCHAR (12)
        // gives 0 and Types.DATE (91) gives 8. The codes 1112 and 1115 give 8 and 2, and any other
        // code throws.
        int length;
        switch (type) {
            case -7:
            case 16:
                length = 1;
                break;
            case -6:
            case 4:
            case 5:
                length = 4;
                break;
            case -5:
            case 1112:
                length = 8;
                break;
            case -4:
            case -3:
            case -2:
            case -1:
            case 1:
            case 12:
                length = 0;
                break;
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 91:
            case 92:
            case 93:
                length = 8;
                break;
            case 1115:
                length = 2;
                break;
            default:
                throw ErrorFactory.createError(
                    "Failed to get key length for data type: " + type + ".",
                    139264);
        }
        return length;
    }

    /**
     * Returns one slot per entry of list and locks each distinct storage only once, at the first
     * entry that uses it; later entries on the same storage get null. For example, entries A and B
     * on file F and C on file G give [lock of F, null, lock of G]. If a lock fails, the locks
     * already taken are released before the error is thrown, so the caller holds nothing.
     */
    protected final RangeLock[] openIndexes(ObjectArrayList list, int lockLevel) throws
        SQLException {
        RangeLock[] locks = new RangeLock[list.getSize()];
        for (int i = 0; i < list.getSize(); i++) {
            SegmentedIndex ei = (SegmentedIndex) list.get(i);
            PositionedStorage indexFile = ei.currentSegment();

            // only acquire lock one time for one index file, no matter how 
            // many such data are stored in this file.
            int index = 0;
            for (; index < i; index++) {
                // Only slots that hold a lock are compared, and those are exactly the first
                // entries of each storage seen so far.
                if (locks[index] != null &&
                    indexFile == ( (SegmentedIndex) list.get(index)).
                    currentSegment()) {
                    break;
                }
            }

            if (index == i) {
                try {
                    locks[i] = indexFile.lockRegion(null, ei.getDataOffset(pageSize), 
                                ei.getKeyLength(pageSize), false, lockLevel);
                }
                catch (SQLException ex1) {
                    RangeLock.releaseAll(locks);
                    throw ErrorFactory.createError("Index file " + indexFile +
                                                         " has been locked by another process",
                                                         721152);
                }
            }
        }
        return locks;
    }

    /**
     * If initIndexes fails part way, release closes the files already opened before the error is
     * rethrown.
     */
    public IndexManager(BaseTable table, IndexHandlers handle, VfsEntry[] indexes,
                        int lockLevel, int pageSize, StorageConfig iacceleration) throws
        SQLException {
        this.pageSize = pageSize;
        this.indexes = indexes;
        indexFiles = new PositionedStorage[indexes.length];
        try {
            initIndexes(table, handle, lockLevel, pageSize, iacceleration);
        }
        catch (SQLException ex2) {
            release();
            throw ex2;
        }
    }

    /**
     * Opens every file in indexes in order and asks the table for its entries; a file that yields
     * null is removed from indexes and indexEntries. Expression indexes get their entries loaded.
     * Those without flag 2, or not yet indexed, are registered with handle under their catalog
     * name. Column encoders collected along the way are registered after the loop.
     */
    protected void initIndexes(BaseTable table, IndexHandlers handle,
                               int lockLevel, int pageSize, StorageConfig acceleration) throws
        SQLException {
        this.indexEntries = new SegmentedIndex[indexes.length][];
        ObjectArrayList ceList = new ObjectArrayList();
        for (int i0 = 0; i0 < indexes.length; i0++) {
            
            // Identity comparison: only the very object the table reports counts as its own file,
            // and that file reuses the table's open storage rather than opening another.
            if (indexes[i0] == table.getVfsEntry()) {
                primaryIndex = indexes[i0];
                indexFiles[i0] = table.openStorage();
            } else {
                indexFiles[i0] = StorageFactory.openStorage(indexes[i0], lockLevel, pageSize, acceleration, 4096);
            }

            SegmentedIndex[] newEntries = table.openIndexes(
                    table.getDefaultFlags(indexes[i0], acceleration), indexFiles, i0, acceleration);
            this.indexEntries[i0] = newEntries;
            
            if (indexEntries[i0] == null) {
                indexes = (VfsEntry[])ArrayUtil.removeElement(indexes, i0);
                indexEntries = (SegmentedIndex[][])ArrayUtil.removeElement(indexEntries, i0);
                // Stepping back makes the loop revisit this position, which now holds the next
                // file; with files [a, b, c] and b yielding null, the arrays become [a, c] and c
                // is handled next.
                i0--;
            } else {
                for (int i = 0; i < indexEntries[i0].length; i++) {
                    SegmentedIndex entry = indexEntries[i0][i];
                    this.allIndexes.add(entry);
                    if ((entry.getType() & 4) != 0) {
                        // Flag-4 entries go to the front and flag-2 entries to the back, so flag-4
                        // keys are checked first; entries X (4), Y (2), Z (4) in that order give
                        // [Z, X, Y].
                        this.keyIndexes.insert(0, entry);
                    } else if ( (entry.getType() & 2) != 0 &&
                            (! (entry instanceof ExpressionIndex) ||
                        !( (ExpressionIndex) entry).isIndexed())) {
                        this.keyIndexes.add(entry);
                    }
                    if (entry instanceof ExpressionIndex) {
                        ExpressionIndex eIndex = (ExpressionIndex) entry;
                        table.loadEntries(this, indexes[i0], eIndex, lockLevel);
                        if (eIndex instanceof DbfTable) {
                            ( (DbfTable) eIndex).normalizeValues(pageSize);
                        }
                        if (handle != null && 
                            ((eIndex.getType() & 2) == 0 ||
                             eIndex instanceof ExpressionIndex &&
                             !eIndex.isIndexed())) {

                            // initIndex adds to ceList, which is registered with handle once every
                            // file is processed.
                            eIndex.initIndex(ceList);
                            
                            StringBuffer sb = Operators.appendExpression(new StringBuffer(),
                                eIndex.getUserData());
                            if (eIndex.getExtraData() != null) {
                                StringBuffer sb2 = Operators.appendExpression(
                                    new StringBuffer(), eIndex.getExtraData());
                                sb.append(" AND ");
                                sb.append(sb2);
                            }
                            // The column key is the text of the user data expression, followed by
                            // " AND " and the extra data's text when there is extra data.
                            eIndex.setColumnKey(sb.toString());
                            handle.put(eIndex.getCatalogName(), eIndex);

                        }
                    }
                }
            }
        }
        if (handle != null && ceList.getSize() > 0) {
            for (int i = 0; i < ceList.getSize(); i++) {
                ColumnEncoder nice = (ColumnEncoder) ceList.get(i);
                // Only names handle does not yet know are added, so an earlier registration,
                // including an expression index put above, is kept.
                if (handle.indexOf(nice.getName()) < 0) {
                    handle.put(nice.getName(), nice);
                }
            }
        }
    }

    /**
     * Closes every opened file except the primary one, which belongs to the table, then clears the
     * array so a second call does nothing.
     */
    @Override
    public synchronized final void release() throws SQLException {
        if (indexFiles != null) {
            for (int i = 0; i < indexFiles.length; i++) {
                if (indexFiles[i] != null) {
                    if (indexes[i] != primaryIndex) {
                        indexFiles[i].close(); 
                    }
                    indexFiles[i] = null;
                }
            }
            indexFiles = null;
        }
    }

    /**
     * Sets the new mode on each non-primary file; with a main lock, each expression index also
     * tries to lock at that lock's position. It reads indexFiles, so it must run before release.
     */
    public synchronized void setLockLevel(int level, RangeLock mainLock) throws
            SQLException {
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i] != primaryIndex) {
                indexFiles[i].setMode(level);
            }
        }
        if (mainLock != null) {
            for (int i = 0; i < indexes.length; i++) {
                for (int k = 0; k < indexEntries[i].length; k++) {
                    if (indexEntries[i][k] instanceof ExpressionIndex) {
                        ( (ExpressionIndex) indexEntries[i][k]).tryLock(level,
                                pageSize, mainLock.getPosition());
                    }
                }
            }
        }
    }

    /**
     * A null names list returns the indexes array itself. Otherwise each name is matched to the
     * first file that equals its own siblingNamed result for that name. Request order is kept and
     * repeats are dropped, so names ["x", "x", "y"] give [file x, file y]. A name with no matching
     * file throws.
     */
    public VfsEntry[] getIndexFiles(String tableName, ObjectArrayList indexes_0) throws
            SQLException {
        if (indexes_0 != null) {
            boolean[] flags = new boolean[indexes.length];
            ObjectArrayList indexFiles_result = new ObjectArrayList(indexes_0.getSize());
            for (int i = 0; i < indexes_0.getSize(); i++) {
                int k0 = 0;
                for (; k0 < indexes.length; k0++) {
                    if (indexes[k0].equals(indexes[k0].siblingNamed((String)indexes_0.get(i)))) {
                        if (!flags[k0]) {
                            flags[k0] = true;
                            indexFiles_result.add(indexes[k0]);
                        }
                        break;
                    }
                }
                if (k0 >= indexes.length) {
                    throw ErrorFactory.createError(indexes_0.get(i) + 
                                                         " isn't an index file of " +
                                                         tableName + ".",
                                                         213252);
                }
            }
            VfsEntry[] result = new VfsEntry[indexFiles_result.getSize()];
            indexFiles_result.copyInto(result);
            return result;
        }
        return indexes;
    }

    /**
     * Returns one flag per file, set for each named file, or null when the names list is null or
     * empty; removeFromIndexes reads null as every file. An unknown name throws.
     */
    public boolean[] matchIndexes(String tableName, ObjectArrayList indexes_0) throws
            SQLException {
        boolean[] matchedIndexes = null;
        if (indexes_0 != null) {
            for (int i = 0; i < indexes_0.getSize(); i++) {
                if (matchedIndexes == null) {
                    matchedIndexes = new boolean[indexes.length];
                }
                int k0 = 0;
                for (; k0 < indexes.length; k0++) {
                    if (indexes[k0].equals(indexes[k0].siblingNamed((String)indexes_0.get(i)))) {
                        matchedIndexes[k0] = true;
                        break;
                    }
                }
                if (k0 >= indexes.length) {
                    throw ErrorFactory.createError(indexes_0.get(
                            i) +
                                                         " isn't an index file of " +
                                                         tableName + ".",
                                                         213252);
                }
            }
        }
        return matchedIndexes;
    }

    /**
     * Rebuilds each selected file through the first of its entries; a file with no entries is
     * skipped.
     */
    public final void removeFromIndexes(String tableName, ObjectArrayList indexes_0,
                                        BaseTable table) throws SQLException {
        boolean[] matchedIndexes = matchIndexes(tableName, indexes_0);
        for (int i = 0; i < indexes.length; i++) {
            if (matchedIndexes == null || matchedIndexes[i]) {

                if (indexEntries[i].length > 0) {
                    indexEntries[i][0].buildIndex(indexes[i], indexFiles[i],
                                                  indexEntries[i], tableName, table);
                }
            }
        }
    }

    /**
     * Releases the index files, deletes them and returns how many there were.
     */
    public int dropIndexes() throws SQLException {
        // Releasing first closes the open files before they are deleted.
        release();
        for (int i = 0; i < indexes.length; i++) {
            indexes[i].delete();
        }
        return indexes.length;
    }

    /**
     * Converts the given value to a row id and passes the row on to every key index.
     */
	public void insertRow(AbstractTableAccess table0, BaseTable table2,
				  				  Object oldRow, Object row, Object row0, int mode, int zoneInfo,
				  				  String tableName) throws SQLException { 
		
		long rowId = ValueUtil.toLongValue(oldRow);
		insertRowAt(table0, table2, rowId, row, row0, mode, zoneInfo, tableName);
	}

    public void insertRowAt(AbstractTableAccess table0, BaseTable table0_2, 
		 				long rowId, Object oldRow, Object row, int row0, int mode, 
		 				String tableName) throws SQLException {
	
		 // keyIndexes holds the flag-4 entries first, so those keys are checked before the flag-2
		 // ones; each check is done by the table's checkDuplicateKey.
		 for (int i = 0; i < this.keyIndexes.getSize(); i++) {
		     SegmentedIndex entry = (SegmentedIndex) this.keyIndexes.get(i);

		     table0_2.checkDuplicateKey(table0, entry, rowId, oldRow, row, row0, mode, tableName);
		 }	
	}
     
     public final void insertRecord(BaseTable table2, long rowId, 
     							   Object row, int currentRow, int mode, String tableName) throws SQLException {
     	// Every entry in allIndexes is changed, not only the key indexes.
     	insertIntoIndexes(table2, allIndexes, rowId, row, currentRow, mode, tableName);
     }

     /**
      * Locks each distinct file and clears the ResolvedColumn caches for the entries. Then,
      * holding the table's lock, it makes the row current and inserts its key into each entry. If
      * entry k fails, the keys already put into entries 0 to k-1 are deleted again, errors from
      * that cleanup are chained on, and the original error is rethrown. Locks are released in
      * every case. For example, with three entries and the second failing, only the first is
      * undone.
      */
     private synchronized void insertIntoIndexes(BaseTable table2, 
                                           ObjectArrayList indexes0, 
                                           long rowId, Object row, 
                                           int lockLevel, int mode, 
                                           String tableName) throws SQLException {
         RangeLock[] locks = openIndexes(indexes0, lockLevel);
         ResolvedColumn.clearCaches(indexes0);
         synchronized (table2.getLock()) {
             table2.setCurrentKey(rowId, row);
             int k = 0;
             try {
                 for (; k < indexes0.getSize(); k++) {
                     insertEntry( (SegmentedIndex) indexes0.get(k), rowId, mode, tableName);
                 }
             }
             catch (SQLException ex2) {
                 SQLException sqle = ex2;
                 // remove what was already inserted.
                 for (int i = 0; i < k; i++) {
                     try {
                         deleteEntry( (SegmentedIndex) indexes0.get(i), rowId, mode, tableName);
                     }
                     catch (SQLException ex3) {
                         // Moving sqle to the newest error appends each further failure to the end
                         // of the chain instead of replacing the first link.
                         sqle.setNextException(ex3);
                         sqle = ex3;
                     }
                 }
                 throw ex2;
             }
             finally {
                 RangeLock.releaseAll(locks);
             }
         }
     }
    
    /***
     * Returns false without inserting when the entry's filter rejects the current row.
     */
    public boolean insertEntry(SegmentedIndex entry, long rowId, int currentRow, String tableName) throws SQLException {
        // A row that fails the entry's filter is never put into a filtered index. Otherwise the
        // result of the entry's insertUnique is returned.
        Object key = entry.getExtraData();
        if (key != null && !Operators.matches(key, 1, tableName)) {
            return false;
        }
        Object newQuery = Operators.evaluate(entry.getUserData(), 1, tableName);
        return entry.insertUnique(newQuery, rowId, currentRow,
                tableName);
    }
    
    public final void deleteRecord(
            BaseTable table2,
            long rowId,
            Object row,
            int currentRow,
            int mode,
            String tableName
    ) throws SQLException {
    	deleteFromIndexes(table2, allIndexes, rowId, row, currentRow, mode, tableName);
    }
    
    /**
     * Mirrors insertIntoIndexes: on a failure at entry k, the keys removed from entries 0 to k-1
     * are inserted again. Cleanup errors are chained to the original, which is rethrown, and locks
     * are always released.
     */
    private synchronized void deleteFromIndexes(BaseTable table2,ObjectArrayList tsc, long rowId, Object row,
    		int lockLevel, int mode, String tableName) throws SQLException {
    	RangeLock[] locks = openIndexes(tsc, lockLevel);
    	
    	ResolvedColumn.clearCaches(tsc);
    	synchronized (table2.getLock()) {
    		table2.setCurrentKey(rowId, row);

    		int k = 0;
    		try {
    			for (k = 0; k < tsc.getSize(); k++) {
    				deleteEntry( (SegmentedIndex) tsc.get(k), rowId, mode, tableName);
    			}
    		} catch (SQLException ex2) {
    			SQLException sqle = ex2;
    			// reinsert.
    			for (int i = 0; i < k; i++) {
                    try {
                        insertEntry( (SegmentedIndex) tsc.get(i), rowId, mode, tableName);
                    }
                    catch (SQLException ex3) {
                        sqle.setNextException(ex3);
                        sqle = ex3;
                    }
                }
                throw ex2;
    		} finally {
    			RangeLock.releaseAll(locks);
    		}
    	}
    }

    /**
     * Applies the same filter as insertEntry, so a row a filtered entry never indexed is skipped
     * here too and false is returned.
     */
    private boolean deleteEntry(SegmentedIndex indexEntry, long rowId,
            int currentRow, String tableName) throws SQLException {
        Object key=indexEntry.getExtraData();
        if(key!=null && !Operators.matches(key, 1,tableName)){
            return false; 
        }
        Object newQuery = Operators.evaluate(indexEntry.getUserData(), 1,tableName);
        return indexEntry.insert(newQuery, rowId, currentRow, tableName);
    }

    /**
     * The indexes an update of COLUMNS must re-key: every index (re-keying one whose key does not
     * change deletes and inserts the same key).
     */
    public ObjectArrayList findAffected(BaseTable table, Column[] columns, boolean persistent) {
        // The shared list itself is returned, so a caller that changes it changes the entries used
        // by every later insert, delete and update.
        return allIndexes;
    }

    /**
     * Replaces the old row's keys with the new row's keys in every index.
     */
    public void updateRecord(BaseTable table2, long rowId,
                             Object oldRow, Object newRow,
                             int lockLevel, int mode,
                             String tableName) throws SQLException {
        updateIndexes(table2, allIndexes, rowId, oldRow, newRow,
                      lockLevel, mode, tableName);
    }

    /**
     * For each entry the old row is made current and its key removed, then the new row is made
     * current and its key added. setCurrentKey must come before each call so that call works with
     * the intended row. A failure is wrapped in a new error that chains the original, and entries
     * handled before it keep their new keys. Locks are released in every case.
     */
    public final synchronized void updateIndexes(BaseTable table2, ObjectArrayList indexes0, 
                                           long rowId, Object oldRow, 
                                           Object newRow, int lockLevel, 
                                           int mode, 
                                           String tableName) throws SQLException {
        
        RangeLock[] locks = openIndexes(indexes0, lockLevel);
        ResolvedColumn.clearCaches(indexes0);

        synchronized (table2.getLock()) {
            try {
                for (int i = 0; i < indexes0.getSize(); i++) {

                    SegmentedIndex entry = (SegmentedIndex) indexes0.get(i);
                    table2.setCurrentKey(rowId, oldRow);
                    deleteEntry(entry, rowId,
                                mode, tableName);
                    table2.setCurrentKey(rowId, newRow);
                    insertEntry(entry, rowId,
                                mode, tableName);
                }
            }
            catch (SQLException ex3) {
                SQLException ex4 = ErrorFactory.
                    createError("Failed to update Record " + rowId +
                                      " because of corrupted index file:" +
                                      ex3.getMessage(),
                                      143360);
                ex4.setNextException(ex3);
                throw ex4;
            }
            finally {
                RangeLock.releaseAll(locks);
            }
        }
    }

}
