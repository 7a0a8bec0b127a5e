/*
 * Keeps a table's index files open and their index columns in step with the table's records. The
 * constructor opens a handle per index file, reusing the table's own handle when an index lives in
 * the data file. It loads each file's columns, drops files that yield none, and fills allIndexes
 * and uniqueIndexes. Record inserts, deletes and updates lock each distinct index file, run under
 * the table lock, write or remove keys in every index, and undo partial work where they can.
 * close, reopenIndexes and lockIndexes manage the handles, and the remaining methods describe or
 * select index files for metadata and maintenance.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.PrimitiveArrays;
import com.dorlafen.global.SqlException;
import com.valsalia.c.SqlUtil;
import com.valsalia.global.SQLID;

import java.sql.SQLException;

public class IndexManager extends IndexManagerBase
{
    /**
     * Page size for locking and paging; the constructor replaces this default with its memoryMode
     * argument.
     */
    protected int pageSize = 4096;
    /**
     * Parallel to indexFiles: the handle opened for each index file, or the table's own data
     * handle for an index kept in the data file; null after close.
     */
    protected com.valsalia.concurrent.FileHandle[] fileHandles = null;
    public com.valsalia.concurrent.VirtualFile[] indexFiles = null;
    /**
     * Parallel to indexFiles: the index columns loaded from each file.
     */
    public transient IndexColumn2[][] indexColumns = null;
    /**
     * Set only when one of the index files is the table's data file; close and lockIndexes leave
     * that file's handle alone.
     */
    private transient com.valsalia.concurrent.VirtualFile dataFile;
    public static final int KIND_NONE = 0;
    public static final int NO_VALUE = 0x80000000;
    public static final int KIND_TEXT = 101;
    public static final int KIND_NUMBER = 102;
    public static final int KIND_DATE = 103;
    public static final int KIND_TIME = 104;
    public static final int KIND_TIMESTAMP = 105;
    public static final int KIND_FLAG = 201;
    public static final int KIND_EXTENDED = 2021;

    /**
     * Appends, for each index file, the file and then an ObjectList of its columns, so the list
     * alternates file and columns; indexFiles and indexColumns must have the same length.
     */
    public void writeTo(ObjectList lock)
    {
        for (int i = 0; i < indexFiles.length; i++)
        {
            lock.add(indexFiles[i]);
            lock.add(new ObjectList(indexColumns[i]));
        }
    }

    public final ObjectList getIndexInfo(int columns, boolean unique)
            throws SQLException
    {
        return collectIndexInfo(indexColumns, columns, unique);
    }

    /**
     * Builds one list over all files by running fillIndexInfo on each file's columns in file
     * order; the capacity of four per file is only a size hint.
     */
    protected static ObjectList collectIndexInfo(IndexColumn2[][] primaryColumn, int foreignColumn, boolean table2)
            throws SQLException
    {
        ObjectList ind = new ObjectList(primaryColumn.length * 4);
        for (int i = 0; i < primaryColumn.length; ++i)
        {
            fillIndexInfo(ind, primaryColumn[i], foreignColumn, table2);
        }

        return ind;
    }

    protected static ObjectList getTableIndexInfo(IndexColumn2[] IndexColumn2, int indexInColumn, boolean unique)
            throws SQLException
    {
        ObjectList ind = new ObjectList(IndexColumn2.length * 4);
        fillIndexInfo(ind, IndexColumn2, indexInColumn, unique);
        return ind;
    }

    /**
     * table2 chooses the rows: 51 lists every index without flag 0x4 through describeIndex, and 52
     * lists only flag-0x4 indexes that have keyColumns, as six-slot rows with key expression,
     * ordinal and name in slots 3 to 5; any other value throws. When sequence is true, columns
     * carrying neither 0x2 nor 0x4 are skipped first.
     */
    private static void fillIndexInfo(ObjectList ind, IndexColumn2[] primaryColumn, int table2, boolean sequence)
            throws SQLException
    {
        for (int indexFile = 0; indexFile < primaryColumn.length; ++indexFile)
        {
            if ((sequence) && ((primaryColumn[indexFile].getFlags() & 0x2) == 0) && ((primaryColumn[indexFile].getFlags() & 0x4) == 0))
            {
                continue;
            }

            switch (table2)
            {
                case 51:
                    if ((primaryColumn[indexFile].getFlags() & 0x4) != 0)
                    {
                        continue;
                    }

                    ind.add(describeIndex(primaryColumn[indexFile]));
                    break;
                case 52:
                    if ((primaryColumn[indexFile].getFlags() & 0x4) == 0)
                    {
                        continue;
                    }

                    Object[] ob = new Object[6];
                    if (primaryColumn[indexFile].keyColumns != null)
                    {
                        ob[3] = primaryColumn[indexFile].getKeyExpression().toString();
                        ob[4] = new Short((short) primaryColumn[indexFile].ordinal);
                        ob[5] = primaryColumn[indexFile].getName((String) null);
                        ind.add(ob);
                    }
                    break;
                default:
                    throw SqlException.create(new StringBuffer().append("Internal Error in getIndexInfo: ").append(table2).toString(),
                            393216);
            }
        }
    }

    /**
     * Fills a 13-slot row and leaves the unset slots null: slot 3 is TRUE for a non-unique index,
     * slot 4 is the file handle as text, slot 7 the ordinal, slot 8 the key expression, slot 9 D
     * or A from the first descending entry, and slot 12 the filter condition.
     */
    private static final Object[] describeIndex(IndexColumn2 major)
            throws SQLException
    {
        Object[] ob = new Object[13];
        ob[3] = (major.isUnique() ? Boolean.FALSE : Boolean.TRUE);
        ob[4] = new StringBuffer().append(major.getFileHandle()).append("").toString();
        ob[5] = major.getName((String) null);
        ob[6] = new Short((short) 3);
        ob[7] = new Short((short) major.ordinal);
        ob[8] = major.getKeyExpression().toString();
        ob[9] = (major.descending[0] ? "D" : "A");
        ob[12] = major.filterCondition;
        return ob;
    }

    /**
     * Maps a type code to a key length; several codes map to 0, and any code not listed throws an
     * SQLException instead of returning a default.
     */
    public static final int getKeyLength(int i)
            throws SQLException
    {
        switch (i)
        {
            case -5:
            case 1112:
                return 8;
            case -6:
            case 4:
            case 5:
                return 4;
            case -7:
            case 16:
                return 1;
            case 1115:
                return 2;
            case -4:
            case -3:
            case -2:
            case -1:
            case 1:
            case 12:
                return 0;
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 91:
            case 92:
            case 93:
                return 8;
        }

        throw SqlException.create(new StringBuffer().append("Failed to get key length for data type: ").append(i).append(".").toString(),
                139264);
    }

    /**
     * Returns an array parallel to ind in which only the first column of each distinct file handle
     * holds a lock and the rest stay null. Example: for [A1, A2, B1] with A1 and A2 on handle hA,
     * i=0 locks hA, i=1 finds locks[0] on hA and skips, and i=2 finds no match and locks B1's
     * file, giving [lockA, null, lockB].
     */
    protected final com.valsalia.concurrent.FileLock[] acquireIndexLocks(ObjectList ind, int conn)
            throws SQLException
    {
        com.valsalia.concurrent.FileLock[] locks = new com.valsalia.concurrent.FileLock[ind.size()];
        for (int i = 0; i < ind.size(); ++i)
        {
            IndexColumn2 ic = (IndexColumn2) ind.get(i);
            com.valsalia.concurrent.FileHandle indexFile = ic.getFileHandle();
            int j = 0;

            // each index file is locked only once
            while ((j < i) && ((locks[j] == null) || (indexFile != ((IndexColumn2) ind.get(j)).getFileHandle())))
            {
                ++j;
            }

            if (j < i)
            {
                continue;
            }

            try
            {
                locks[i] = ic.lock(pageSize, false, conn);
            }
            catch (SQLException ex)
            {
                // The first failure releases the locks taken so far before the error is thrown.
                com.valsalia.concurrent.FileLock.releaseAll(locks);
                throw SqlException.create(new StringBuffer().append("Index file ").append(indexFile).append(" has been locked by another process").toString(),
                        721152);
            }

        }

        return locks;
    }

    /**
     * pageSize is taken from memoryMode, and the array passed as dataFile becomes indexFiles; if
     * initialization fails, the handles opened so far are closed before the exception is rethrown.
     */
    public IndexManager(AbstractTable tbl, com.valsalia.sql.IndexRegistry dbMeta, com.valsalia.concurrent.VirtualFile[] dataFile, int mode, int memoryMode, com.valsalia.concurrent.FileOptions typeBinding)
            throws SQLException
    {
        pageSize = memoryMode;
        indexFiles = dataFile;
        fileHandles = new com.valsalia.concurrent.FileHandle[dataFile.length];
        try
        {
            initIndexes(tbl, dbMeta, mode, memoryMode, typeBinding);
        }
        catch (SQLException ex)
        {
            close();
            throw ex;
        }
    }

    /**
     * The pageSize parameter shadows the field and receives the constructor's memoryMode.
     */
    protected void initIndexes(AbstractTable tbl, com.valsalia.sql.IndexRegistry dbMeta, int mode, int pageSize, com.valsalia.concurrent.FileOptions typeBinding)
            throws SQLException
    {
        indexColumns = new IndexColumn2[indexFiles.length][];
        ObjectList blockedFiles = new ObjectList();
        for (int i = 0; i < indexFiles.length; ++i)
        {

            // An index stored in the data file shares the table's handle instead of opening a
            // second one.
            if (indexFiles[i] == tbl.getDataFile())
            {
                dataFile = indexFiles[i];
                fileHandles[i] = tbl.getDataHandle();
            }
            else
            {
                fileHandles[i] = com.valsalia.concurrent.FileHandles.open(indexFiles[i], mode, pageSize, typeBinding, 4096);
            }

            indexColumns[i] = tbl.loadIndexColumns(tbl.openIndexFile(indexFiles[i], typeBinding), fileHandles, i, typeBinding);
            // A file with no columns is closed if it was opened here and removed from all three
            // parallel arrays, and i is stepped back so the element shifted into slot i is not
            // skipped.
            if (indexColumns[i] == null)
            {
                if (indexFiles[i] != tbl.getDataFile())
                {
                    fileHandles[i].close();
                }
                fileHandles = (com.valsalia.concurrent.FileHandle[]) PrimitiveArrays.remove(fileHandles, i);
                indexFiles = (com.valsalia.concurrent.VirtualFile[]) PrimitiveArrays.remove(indexFiles, i);
                indexColumns = (IndexColumn2[][]) PrimitiveArrays.remove(indexColumns, i);
                --i;
            }
            else
            {

                for (int j = 0; j < indexColumns[i].length; ++j)
                {

                    IndexColumn2 ic = indexColumns[i][j];
                    allIndexes.add(ic);

                    // Flag 0x4 columns are put at the front of uniqueIndexes and flag 0x2 columns
                    // at the back, the latter only when they are not a disabled BlockFile.
                    if ((ic.getFlags() & 0x4) != 0)
                    {
                        uniqueIndexes.insert(0, ic);
                    }
                    else if (((ic.getFlags() & 0x2) != 0)
                            && ((!(ic instanceof BlockFile)) || (((BlockFile) ic).isEnabled())))
                    {
                        uniqueIndexes.add(ic);
                    }

                    if (ic instanceof BlockFile)
                    {
                        BlockFile bf = (BlockFile) ic;
                        tbl.registerIndex(this, indexFiles[i], bf, mode);
                        if (bf instanceof PagedBlockFile)
                        {
                            ((PagedBlockFile) bf).setPageSize(pageSize);
                        }

                        // Only with a registry, and only for a BlockFile that lacks 0x2 or is
                        // enabled, its dependencies are gathered and its condition, the key
                        // expression joined to the filter by AND, is registered under its
                        // condition key.
                        if ((dbMeta != null) && (((bf.getFlags() & 0x2) == 0) || (((bf instanceof BlockFile)) && (((BlockFile) bf).isEnabled()))))
                        {
                            bf.collectDependencies(blockedFiles, typeBinding);
                            StringBuffer sb = SqlUtil.appendExpression(new StringBuffer(), bf.getKeyExpression());

                            if (bf.getFilter() != null)
                            {
                                StringBuffer sb2 = SqlUtil.appendExpression(new StringBuffer(), bf.getFilter());
                                sb.append(" AND ");
                                sb.append(sb2);
                            }

                            bf.setCondition(sb.toString());
                            dbMeta.register(bf.getConditionKey(), bf);
                        }

                    }

                }

            }

        }

        // Dependencies gathered from all files are registered afterwards, each key only if the
        // registry does not hold it yet.
        if ((dbMeta != null) && (blockedFiles.size() > 0))
        {
            for (int i = 0; i < blockedFiles.size(); ++i)
            {
                IndexDependency bf2 = (IndexDependency) blockedFiles.get(i);
                if (dbMeta.indexOf(bf2.getKey()) < 0)
                {
                    dbMeta.register(bf2.getKey(), bf2);
                }
            }
        }
    }

    /**
     * A second call returns at once because fileHandles is null; null slots, such as those left by
     * an initialization that failed partway, are skipped.
     */
    public synchronized final void close()
            throws SQLException
    {
        if (fileHandles == null)
        {
            return;
        }

        for (int i = 0; i < fileHandles.length; ++i)
        {
            if (fileHandles[i] == null)
            {
                continue;
            }

            // the data file's handle belongs to the table
            if (indexFiles[i] != dataFile)
            {
                fileHandles[i].close();
            }

            fileHandles[i] = null;
        }

        fileHandles = null;
    }

    /**
     * Sets mode on every handle except the data file's; then, only when a lock is given, passes
     * the mode, page size and lock id to each BlockFile column.
     */
    public synchronized void lockIndexes(int mode, com.valsalia.concurrent.FileLock lock)
            throws SQLException
    {
        for (int f2 = 0; f2 < indexFiles.length; ++f2)
        {
            if (indexFiles[f2] == dataFile)
            {
                continue;
            }

            fileHandles[f2].setMode(mode);
        }

        if (lock != null)
        {
            for (int i = 0; i < indexFiles.length; ++i)
            {
                for (int j = 0; j < indexColumns[i].length; ++j)
                {
                    if (!(indexColumns[i][j] instanceof BlockFile))
                    {
                        continue;
                    }

                    ((BlockFile) indexColumns[i][j]).setLockMode(mode, pageSize, lock.getLockId());
                }

            }

        }

    }

    /**
     * A null list returns the indexFiles array itself. Otherwise each name is matched by resolving
     * it against each file and comparing; a file matched twice is kept once, the result follows
     * the order in which names first match, and an unknown name throws.
     */
    public com.valsalia.concurrent.VirtualFile[] getIndexFiles(String tbl, ObjectList indexColumns)
            throws SQLException
    {
        if (indexColumns != null)
        {
            boolean result[] = new boolean[indexFiles.length];

            ObjectList ind = new ObjectList(indexColumns.size());
            for (int i = 0; i < indexColumns.size(); ++i)
            {
                int j = 0;

                while (j < indexFiles.length)
                {
                    if (!indexFiles[j].equals(indexFiles[j].resolve((String) indexColumns.get(i))))
                    {
                        ++j;
                        continue;
                    }

                    if (!result[j])
                    {
                        result[j] = true;
                        ind.add(indexFiles[j]);
                    }

                    break;
                }

                if (j < indexFiles.length)
                {
                    continue;
                }

                throw SqlException.create(new StringBuffer().append(indexColumns.get(i)).append(" isn't an index file of ").append(tbl).append(".").toString(),
                        213252);
            }

            com.valsalia.concurrent.VirtualFile f[] = new com.valsalia.concurrent.VirtualFile[ind.size()];
            ind.toArray(f);
            return f;
        }

        return indexFiles;
    }

    /**
     * Returns null for a null list, which removeIndexes treats as every file; otherwise marks the
     * file each name resolves to and throws for a name that matches none.
     */
    public boolean[] getIndexMask(String tbl, ObjectList indexColumns)
            throws SQLException
    {
        boolean[] needIndex = null;
        if (indexColumns != null)
        {
            needIndex = new boolean[indexFiles.length];
            for (int i = 0; i < indexColumns.size(); ++i)
            {

                int j = 0;

                while (j < indexFiles.length)
                {
                    if (indexFiles[j].equals(indexFiles[j].resolve((String) indexColumns.get(i))))
                    {
                        needIndex[j] = true;
                        break;
                    }

                    ++j;
                }

                if (j < indexFiles.length)
                {
                    continue;
                }

                throw SqlException.create(new StringBuffer().append(indexColumns.get(i)).append(" isn't an index file of ").append(tbl).append(".").toString(),
                        213252);
            }

        }

        return needIndex;
    }

    /**
     * Files outside the mask or with no columns are skipped; for each of the rest, the first
     * column drops the index for the file's whole column array.
     */
    public final void removeIndexes(String sql, ObjectList indexes, AbstractTable tbl)
            throws SQLException
    {
        boolean[] needRamove = getIndexMask(sql, indexes);
        for (int i = 0; i < indexFiles.length; ++i)
        {
            if (((needRamove != null) && (!needRamove[i])) || (indexColumns[i].length <= 0))
            {
                continue;
            }

            indexColumns[i][0].dropIndex(indexFiles[i], fileHandles[i], indexColumns[i], sql, tbl);
        }
    }

    /**
     * Closes every handle and resets each file, returning the file count; fileHandles stays null
     * afterwards.
     */
    public int reopenIndexes()
            throws SQLException
    {
        close();

        for (int i = 0; i < indexFiles.length; ++i)
        {
            indexFiles[i].reset();
        }

        return indexFiles.length;
    }

    /**
     * Converts ukey to a record number with RecordNumbers.toLong and delegates to applyToRecords.
     */
    public void applyByKey(DbConnection conn, AbstractTable tbl, Object ukey, Object dbms, Object dummy, int keyOps, int ignoreCase, String fieldName)
            throws SQLException
    {
        applyToRecords(conn, tbl, RecordNumbers.toLong(ukey), dbms, dummy, keyOps, ignoreCase, fieldName);
    }

    /**
     * Applies the key of each uniqueIndexes column to rec_no through the table, flag 0x4 columns
     * first in the order built by initIndexes.
     */
    public void applyToRecords(DbConnection conn, AbstractTable tbl, long rec_no, Object status, Object ignoreCase, int ukey, int lead, String fieldName)
            throws SQLException
    {
        for (int i = 0; i < uniqueIndexes.size(); ++i)
        {
            tbl.applyIndexKey(conn, (IndexColumn2) uniqueIndexes.get(i), rec_no, status, ignoreCase, ukey, lead, fieldName);
        }
    }

    public final void insertRecord(AbstractTable tbl, long rec_no, Object field_categories, int filterID, int filterName, String paraOrValue)
            throws SQLException
    {
        insertIntoIndexes(tbl, allIndexes, rec_no, field_categories, filterID, filterName, paraOrValue);
    }

    /**
     * fieldName is passed to acquireIndexLocks as the connection id, and someJDBCList and
     * newRecord are passed as the key method and encoding for each entry; locks are taken before
     * the list is sorted and are released in finally on every path.
     */
    private synchronized void insertIntoIndexes(AbstractTable tbl, ObjectList pi, long tablename, Object newRS, int fieldName, int someJDBCList, String newRecord)
            throws SQLException
    {
        com.valsalia.concurrent.FileLock[] locks = acquireIndexLocks(pi, fieldName);
        IndexLists.sort(pi);
        synchronized (tbl.getLock())
        {
            int i = 0;
            try
            {
                // The row is set to newRS first; evaluate and isTrue below receive no row, so the
                // keys come from this state.
                tbl.updateRow(tablename, newRS);
                while (i < pi.size())
                {
                    insertEntry((IndexColumn2) pi.get(i), tablename, someJDBCList, newRecord);
                    ++i;
                }

            }
            catch (SQLException ex)
            {
                // undo the entries already inserted
                SQLException sqle = ex;
                // Only entries 0 to i-1 were inserted, so only those are deleted; each cleanup
                // failure is chained after the previous one, and the original ex is rethrown.
                for (int j = 0; j < i; ++j)
                {
                    try
                    {
                        deleteEntry((IndexColumn2) pi.get(j), tablename, someJDBCList, newRecord);
                    }
                    catch (SQLException ex2)
                    {
                        sqle.setNextException(ex2);
                        sqle = ex2;
                    }
                }

                throw ex;
            }
            finally
            {
                com.valsalia.concurrent.FileLock.releaseAll(locks);
            }

        }
    }

    /**
     * The key method is derived from algo first; a row rejected by the filter is not indexed and
     * false is returned, otherwise the result of insertKey is returned.
     */
    public boolean insertEntry(IndexColumn2 bf, long index, int algo, String encoding)
            throws SQLException
    {
        algo = SQLID.getCalculateMethod4Key(algo);
        Object fil = bf.getFilter();
        if ((fil == null) || (SqlUtil.isTrue(fil, algo, encoding)))
        {
            return bf.insertKey(SqlUtil.evaluate(bf.getKeyExpression(), algo, encoding), index, algo, encoding);
        }

        return false;
    }

    public final void deleteRecord(AbstractTable tbl, long tablename, Object listColumns, int fieldName, int filter, String nil)
            throws SQLException
    {
        deleteFromIndexes(tbl, allIndexes, tablename, listColumns, fieldName, filter, nil);
    }

    private synchronized void deleteFromIndexes(AbstractTable tbl, ObjectList pi, long tablename, Object newRS, int fieldName, int someJDBCList, String newRecord)
            throws SQLException
    {
        com.valsalia.concurrent.FileLock[] locks = acquireIndexLocks(pi, fieldName);
        IndexLists.sort(pi);
        synchronized (tbl.getLock())
        {
            int j = 0;
            try
            {
                tbl.updateRow(tablename, newRS);
                // j lives outside the loop so the catch knows how many deletions completed.
                for (j = 0; j < pi.size(); ++j)
                {
                    deleteEntry((IndexColumn2) pi.get(j), tablename, someJDBCList, newRecord);
                }

            }
            catch (SQLException ex)
            {
                // restore the entries already deleted
                SQLException sqle = ex;
                // Entries 0 to j-1 were removed and are re-inserted; entry j failed and is left as
                // it is.
                for (int k = 0; k < j; ++k)
                {
                    try
                    {
                        insertEntry((IndexColumn2) pi.get(k), tablename, someJDBCList, newRecord);
                    }
                    catch (SQLException ex2)
                    {
                        sqle.setNextException(ex2);
                        sqle = ex2;
                    }
                }

                throw ex;
            }
            finally
            {
                com.valsalia.concurrent.FileLock.releaseAll(locks);
            }

        }
    }

    /**
     * Mirrors insertEntry: the same filter decides, so an entry never inserted because of its
     * filter is never deleted either.
     */
    private boolean deleteEntry(IndexColumn2 bf, long index, int algo, String encoding)
            throws SQLException
    {
        algo = SQLID.getCalculateMethod4Key(algo);
        Object fil = bf.getFilter();
        if ((fil == null) || (SqlUtil.isTrue(fil, algo, encoding)))
        {
            return bf.deleteKey(SqlUtil.evaluate(bf.getKeyExpression(), algo, encoding), index, algo, encoding);
        }

        return false;
    }

    public void updateRecord(AbstractTable tbl, long tablename, Object listColumns, Object listValues, int fieldName, int filter, String nil)
            throws SQLException
    {
        updateInIndexes(tbl, allIndexes, tablename, listColumns, listValues, fieldName, filter, nil);
    }

    /**
     * For each index the old row (listColumns) is loaded to delete the old key, then the new row
     * (listValues) is loaded to insert the new one; this order must stay so the deletion finds the
     * key built from the old values. There is no rollback: any failure is wrapped in one new
     * SQLException with the cause chained.
     */
    public final synchronized void updateInIndexes(AbstractTable tbl, ObjectList pi, long tablename, Object listColumns, Object listValues, int fieldName, int filter, String nil)
            throws SQLException
    {
        com.valsalia.concurrent.FileLock[] locks = acquireIndexLocks(pi, fieldName);
        IndexLists.sort(pi);
        synchronized (tbl.getLock())
        {
            try
            {
                for (int i = 0; i < pi.size(); ++i)
                {
                    IndexColumn2 bf = (IndexColumn2) pi.get(i);
                    tbl.updateRow(tablename, listColumns);
                    deleteEntry(bf, tablename, filter, nil);
                    tbl.updateRow(tablename, listValues);
                    insertEntry(bf, tablename, filter, nil);
                }

            }
            catch (SQLException ex)
            {
                SQLException sqle = SqlException.create(new StringBuffer().append("Failed to update Record ").append(tablename).append(" because of corrupted index file:").append(ex.getMessage()).toString(),
                        143360);
                sqle.setNextException(ex);
                throw sqle;
            }
            finally
            {
                com.valsalia.concurrent.FileLock.releaseAll(locks);
            }

        }
    }
}
