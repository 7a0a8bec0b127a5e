/*
 * Manages a table's index files. The constructor opens a handle per file and loads its nodes
 * through the table. It drops files that yield no nodes and sorts the nodes into allIndexes and
 * uniqueIndexes, with flag 4 nodes (primary) first and flag 2 nodes (unique) after. Record
 * operations lock each distinct file of a node list, flush the caches, then update every node
 * under the table's sync lock, undoing earlier nodes when one fails. The primary file shares the
 * table's own handle, so close and resetIndexes leave it alone.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.FileFactory;
import com.dorlafen.concurrent.FileHandle;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.concurrent.LockHandle;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.valsalia.country.Operators;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Holds the index files of a table and the index nodes loaded from them.
 */
public class IndexSet extends ColumnBindingBase {
    /**
     * Defaults to 4096. The constructor overwrites it, and openIndexes and lockRange read it.
     */
    protected int blockSize = 4096;

    /**
     * Parallel to indexFiles: slot k holds the handle of file k, and the whole array becomes null
     * after close. The primary file's slot holds the table's own file set.
     */
    protected FileHandle[] handles = null;
    /**
     * The index files associated with this IndexSet instance.
     */
    public FileObject[] indexFiles = null;
    /**
     * The index nodes loaded from each index file.
     */
    public transient IndexScan[][] indexNodes = null;
    /** Every index node of every file, in load order. */
    protected transient ExprList allIndexes = new ExprList();
    /** The nodes whose keys must be unique, primary ones first. */
    protected transient ExprList uniqueIndexes = new ExprList();

    /**
     * The element of indexFiles that is identical to the table's file, or null when none is.
     * close, resetIndexes and the node-dropping step in initIndexes compare against it by
     * reference.
     */
    private transient FileObject primaryFile;

    public static final int NONE = 0x00000000;

    /**
     * Appends two entries per file to result: the file, then a list of its nodes.
     */
    public void writeIndexes(ExprList result) {
	for(int k = 0; k < indexFiles.length; k++) {
	    result.add(indexFiles[k]);
	    result.add(new ExprList(indexNodes[k]));
	}
    }

    /**
     * Return the index descriptions of all index files.
     * @param type The kind of information to collect (51 or 52).
     * @param uniqueOnly Only collect IndexScan instances flagged as unique
     * or primary.
     */
    public final ExprList collectNodes(int type, boolean uniqueOnly) throws SQLException {
        return collectAllNodes(indexNodes, type, uniqueOnly);
    }

    /**
     * Sizes the result for about four nodes per file. Rows from every file go into one flat list.
     */
    protected static ExprList collectAllNodes(IndexScan[][] indexTrees, int type,
                                            boolean uniqueOnly)
            throws SQLException {
        // Initialize return value
        ExprList result = new ExprList(indexTrees.length * 4);
        for (int k = 0; k < indexTrees.length; k++) {
            appendIndexInfo(result, indexTrees[k], type, uniqueOnly);
        }
        return result;
    }

    protected static ExprList collectFileNodes(IndexScan[] indexNodes,
                                             int type,
                                             boolean uniqueOnly) throws SQLException {
        // Initialize return value
        ExprList result = new ExprList(indexNodes.length * 4);
        appendIndexInfo(result, indexNodes, type, uniqueOnly);
        return result;
    }

    /**
     * With uniqueOnly, nodes having neither flag 2 nor flag 4 are skipped before the type switch.
     * Type 51 describes nodes without flag 4; type 52 keeps only flag 4 nodes that have an
     * expression, as six-slot rows; any other type throws. For example, a node with flags 6 passes
     * the unique filter, is skipped by 51 and listed by 52.
     */
    private static void appendIndexInfo(ExprList temp,
                                        IndexScan[] nodes, int type, boolean uniqueOnly) throws SQLException {
        for (int k = 0; k < nodes.length; k++) {
            if(uniqueOnly
               && (nodes[k].getFlags()&2) == 0 && (nodes[k].getFlags()&4) == 0) {
                continue;
            }
            switch (type) {
            case 51: {
                if ((nodes[k].getFlags()&4) != 0) continue;
                temp.add(describeIndexNode(nodes[k]));
                break;
            }
            case 52 :
                if ((nodes[k].getFlags()&4) != 0) {
                    Object[] sub = new Object[6];
                    if(nodes[k].expression != null) {
                        sub[3] = nodes[k].getExpressionValue().toString();
                        sub[4] = new Short((short)nodes[k].slot);
                        sub[5] = nodes[k].getText(null);
                        temp.add(sub);
                    }
                }
                break;
            default :
                throw ExceptionFactory.create("Internal Error in getIndexInfo: " + type,
                                393216);
            }
        }
    }

   /**
    * Fills a 13-slot row and leaves slots 0 to 2, 10 and 11 null. Slot 3 is TRUE when the node is
    * not unique. Slot 9 is "D" when the first ascending flag is true and "A" otherwise.
    */
   private final static Object[] describeIndexNode(IndexScan node)
      throws SQLException {
      Object[] sub = new Object[13];
      sub[3] = (node.isUniqueFlag() ? Boolean.FALSE : Boolean.TRUE);
      sub[4] = node.getIndex() + "";
      sub[5] = node.getText(null);
      sub[6] = new Short((short)3);
      sub[7] = new Short((short)node.slot);
      sub[8] = node.getExpressionValue().toString();
      sub[9] = (node.ascending[0] ? "D" : "A");
      // SOME COLUMNS ARE OMITTED
      sub[12] = node.secondExpression;
      return sub;
   }

    public static final int MIN_FLAG = 0x80000000;

    public static final int TYPE_101  =  101;
    public static final int TYPE_102  =  102;
    public static final int TYPE_103  =  103;
    public static final int TYPE_104  =  104;
    public static final int TYPE_105  =  105;
    public static final int TYPE_201  =  201;
    public static final int TYPE_2021 = 2021;

    /**
     * Return the key length of the specified data type. 0 means the length
     * isn't fixed by the type.
     */
    public static final int getKeyLength(int type) throws SQLException {
        switch (type) {
        case Types.BIT:
        case Types.BOOLEAN:
            return 1;
        case Types.TINYINT:
        case Types.INTEGER:
        case Types.SMALLINT:
            return 4;
        case Types.BIGINT:
        case 1112:
            return 8;
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.LONGVARCHAR:
        case Types.CHAR:
        case Types.VARCHAR:
            return 0;
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            return 8;
        case 1115:
            return 2;
        }
        throw ExceptionFactory.create("Failed to get key length for data type: "
                        + type + ".", 139264);
    }

    /**
     * Opens at most one lock per distinct index file. For node k it scans earlier nodes, and when
     * one with the same FileHandle, compared by identity, already holds a lock, result[k] stays
     * null. For example, nodes on files A, A, B get locks at 0 and 2 only. A failed open releases
     * every lock taken so far and reports the file as locked.
     */
    protected final LockHandle[] openIndexes(
            ExprList locks,
            int mode) throws SQLException {
        LockHandle[] result = new LockHandle[locks.size()];
        for(int k = 0; k < locks.size(); k++) {
            IndexScan scan = (IndexScan)locks.get(k);
            FileHandle index = scan.getIndex();
            int z = 0;
            for(; z < k; ++z) {
                if(result[z] != null && index == ((IndexScan)locks.get(z)).getIndex()) {
                    break;
                }
            }
            if(z == k) {
                try {
                    result[k] = scan.openIndexFile(blockSize, false, mode);
                } catch(SQLException ex) {
                    LockHandle.releaseAll(result); // Release all locks which
                    // has been locked.
                    throw ExceptionFactory.create(
                        "Index file " + index +
                        " has been locked by another process",
                        721152);
                }
            }
        }
        return result;
    }

    /**
     * Construct an IndexSet instance
     * @param table The table owning the index files
     * @param keys Receives the index nodes and key expressions by name, may be null
     * @param indexFiles The index files
     * @param mode The mode used to open the index files
     * @param blockSize The block size
     * @param options The connection options
     */
    public IndexSet(AbstractTable table,
                  ValueMap keys,
                  FileObject[] indexFiles,
                  int mode, int blockSize,
                  ConnectOptions options) 
        throws SQLException {
        this.blockSize = blockSize;
        this.indexFiles = indexFiles;
        handles = new FileHandle[indexFiles.length];
        // If loading fails, close releases the handles opened so far before the exception
        // propagates to the caller.
        try {
            initIndexes(table, keys, mode,blockSize, options);
        }
        catch(SQLException ex) {
            close();
            throw ex;
        }
    }

    protected void initIndexes(AbstractTable table,
                             ValueMap keys, int mode, int blockSize, ConnectOptions options)
            throws SQLException 
    {
        indexNodes = new IndexScan[indexFiles.length][];
        ExprList fields = new ExprList();
        for(int k = 0; k < indexFiles.length; k++) {

            // The table's own file is matched by identity and reuses the table's file set instead
            // of opening a new handle.
            if(indexFiles[k] == table.getFile()) {
                primaryFile = indexFiles[k];
                handles[k] = table.openFileSet();
            }
            else {
                handles[k] = FileFactory.create(indexFiles[k],
                                                   mode, blockSize, options, 4096);
            }
            // loadFields receives the whole handles array together with position k.
            indexNodes[k] = table.loadFields(
                table.getDefaultFileType(indexFiles[k], options),
                handles, k, options);
            if (indexNodes[k] == null)
            { // Drop the index file which has no index node
                if(indexFiles[k] != primaryFile) {
                    handles[k].close();
                }
                handles[k] = null;
                // After entry k is removed from indexFiles and indexNodes, --k makes the loop
                // revisit position k, which then holds the next file. The loop bound is reread
                // each time, and handles keeps its original length.
                indexFiles = (FileObject[])
                    ArgumentUtil.removeElement(indexFiles, k);
                indexNodes = (IndexScan[][])
                    ArgumentUtil.removeElement(indexNodes, k);
                --k;
            }
            else for(int index = 0; index < indexNodes[k].length; index++) {
                IndexScan node = indexNodes[k][index];
                this.allIndexes.add(node);
                if((node.getFlags()&4) != 0) { // Put the primary
                    uniqueIndexes.insert(0, node);
                }
                else if((node.getFlags()&2) != 0) {
                    if(!(node instanceof ColumnMeta)
                       || ((ColumnMeta)node).isBit1Set()) {
                        uniqueIndexes.add(node);
                    }
                }
                table.applyUpdate(this, this.indexFiles[k], node, mode,
                         options);
                if (node instanceof ColumnMeta) {
                    ColumnMeta column = (ColumnMeta) node;
                    if(column instanceof IndexRoot) {
                        ((IndexRoot)column).clearNullFlags(blockSize);
                    }
                    // Keys are published for non-unique nodes and for unique nodes with bit 1 set.
                    // The SQL text set on the node is its expression value's text, followed by "
                    // AND " and the second value's text when one exists.
                    if(keys != null &&
                       ((column.getFlags()&2) == 0
                         || column instanceof ColumnMeta && column.isBit1Set())) {
                        column.buildKeys(fields, options);
                        StringBuffer sql =
                            Operators.appendValue(new StringBuffer(), column.getExpressionValue());
                        
                        if(column.getSecondValue() != null) {
                            StringBuffer sql2 =
                                Operators.appendValue(new StringBuffer(), column.getSecondValue());
                            sql.append(" AND ");
                            sql.append(sql2);
                        }
                        column.setSql(sql.toString());
                        keys.put(column.getTableName(), column);
                    }
                }
            }
        }

        // Add all paramter
        if(keys != null && fields.size() > 0) {
            for(int k = 0; k < fields.size(); k++) {
                ExpressionWrapper node = (ExpressionWrapper)fields.get(k);
                if(keys.indexOf(node.getLabel()) < 0) {
                    keys.put(node.getLabel(), node);
                }
            }
        }
    }

    /**
     * Closes all file handles except the one of the primary file.
     */
    public final synchronized void close() throws SQLException {
        // Setting handles to null makes repeated calls return at once.
        if (handles != null) {
            for (int k = 0; k < handles.length; k++) {
                if (handles[k] != null) {
                    if(indexFiles[k] != primaryFile) {
	                    handles[k].close();
                    }
                    handles[k] = null;
                }
            }
            handles = null;
	}
    }

    /**
     * Changes the mode of every non-primary handle. Then, only when a lock is given, it asks each
     * ColumnMeta node to lock its range using the new mode, the block size and the lock's mode.
     * handles must still be open.
     */
    public synchronized void resetIndexes(int mode, LockHandle lock) throws SQLException {
        for(int k = 0; k < indexFiles.length; k++) {
            if(indexFiles[k] != primaryFile) {
                handles[k].setMode(mode);
            }
        }
        if(lock != null)
        for(int k = 0; k < indexFiles.length; k++) {
            for(int i = 0; i < indexNodes[k].length; i++) {
                if(indexNodes[k][i] instanceof ColumnMeta) {
                    ((ColumnMeta)indexNodes[k][i]).lockRange(mode, blockSize, lock.getMode());
                }
            }
        }
    }

    /**
     * Resolves each requested name against the files in order, and the first file equal to its own
     * resolveName result is taken. Duplicates are listed once, and the result follows request
     * order. A name that matches no file throws. A null list returns the internal array itself.
     */
    public FileObject[] getIndexFiles(String callMethodName, ExprList list) throws SQLException {
        if(list != null) {
            boolean[] flags = new boolean[indexFiles.length];
            ExprList matched = new ExprList(list.size());
            for(int k = 0; k < list.size(); k++) {
                int i = 0; while(i < indexFiles.length) {
                    FileObject index = indexFiles[i].resolveName((String)list.get(k));
                    if(indexFiles[i].equals(index)) { //After the resolve, the f.equals(index) return true.
                        if(!flags[i]) {
                            flags[i] =true;
                            matched.add(indexFiles[i]);
                        }
                        break;
                    }
                    ++i;
                }
                if(i >= indexFiles.length) {
                    throw ExceptionFactory.create(list.get(k) + " isn't an index file of "
                                   + callMethodName + ".", 213252);
                }
            }
            FileObject[] indexFiles = new FileObject[matched.size()];
            matched.toArray(indexFiles);
            return indexFiles;
        }
        else {
            return indexFiles;
        }
    }

    /**
     * Same matching as getIndexFiles, but it returns one flag per file. A null or empty list gives
     * null, because the array is created only inside the loop. For example, files A, B with names
     * [B] give [false, true].
     */
    public boolean[] matchIndexFiles(String callMethodName, ExprList list) throws SQLException {
        boolean[] result = null;
        if(list != null) {
            for(int k = 0; k < list.size(); k++) {
                if(result == null) {
                    result = new boolean[indexFiles.length];
                }
                int i = 0; while(i < indexFiles.length) {
                    FileObject index = indexFiles[i].resolveName((String)list.get(k));
                    if(indexFiles[i].equals(index)) { //After the resolve, the f.equals(index) return true.
                        result[i] = true;
                        break;
                    }
                    ++i;
                }
                if(i >= indexFiles.length) {
                    throw ExceptionFactory.create(list.get(k) + " isn't an index file of "
                                   + callMethodName + ".", 213252);
                }
            }
        }
        return result;
    }

    /**
     * A null match result selects every file. For each selected file with at least one node, the
     * first node's openCursor receives the file, its handle, all of its nodes and the table.
     */
    public final void deleteIndexes(String callMethodName, ExprList list,
                           AbstractTable table) throws SQLException {
        boolean[] result = matchIndexFiles(callMethodName, list);
        for(int k = 0; k < indexFiles.length; k++) {
            if(result == null || result[k]) {
                if(indexNodes[k].length > 0) {
                    indexNodes[k][0].openCursor(indexFiles[k], handles[k],
                                                          indexNodes[k],
                                                          callMethodName, table);
                }
            }
        }
    }

    /**
     * Closes the handles before syncing each file and returns the number of files.
     */
    public int closeFiles() throws SQLException {
        close();
        for(int k = 0; k < indexFiles.length; k++) {
            indexFiles[k].sync();
        }
        return indexFiles.length;
    }

    /**
     * The index trees an update of the given columns must re-key: every tree (updateRecord of a
     * tree whose key doesn't change leaves it as it was).
     */
    public ExprList collectIndexes(AbstractTable table, com.dorlafen.sql.Column[] columns, boolean all) {
        // The table, columns and flag are ignored, and the live allIndexes list is returned, not a
        // copy.
        return allIndexes;
    }

    /** Deletes the index files; the number deleted. */
    public int deleteFiles() throws SQLException {
        int count = 0;
        for (int k = 0; k < indexFiles.length; k++) {
            if (indexFiles[k].delete()) {
                count++;
            }
        }
        return count;
    }

    public void insertRecord(
            TableStatementBase statement,
            AbstractTable table,
            Object offset,
            Object oldEntry, Object extend,
            int bits, String charset)
            throws SQLException {
        // Converts the Object offset to a long through RowKeyUtil and forwards to insertEntry.
        insertEntry(statement, table, RowKeyUtil.toLong(offset), oldEntry, extend, bits, charset);
    }

    public void insertEntry(
            TableStatementBase statement,
            AbstractTable table,
            long offset,
            Object oldEntry, Object extend,
            int bits, String charset)
            throws SQLException {
        // Only uniqueIndexes go to the table, one call per node with primary ones first. No index
        // locks are taken here.
        for(int k = 0; k < uniqueIndexes.size(); k++) {
            table.insertRecord(
                statement, (IndexScan)uniqueIndexes.get(k),
                offset, oldEntry, extend, bits, charset);
        }
    }

    public final void deleteRecord(
            AbstractTable table,
            long offset,
            Object oldEntry, int bits, String charset)
            throws SQLException {
        // Runs over allIndexes through deleteFromIndexes, which adds the row position to each node
        // with insertCurrent.
        deleteFromIndexes(table, allIndexes, offset, oldEntry,
                         bits, charset);
    }

    /**
      * Writes the record, then calls insertCurrent on each of the given
      * index trees. On failure the trees already handled are rolled back.
      * @param trees The list of index trees
      */
    private synchronized void deleteFromIndexes(
            AbstractTable table,
            ExprList trees,
            long offset,
            Object oldEntry, int bits, String charset)
            throws SQLException {
            // If flushing, writing or a node update throws, the finally block still releases the
            // locks.
            LockHandle[] locks = openIndexes(trees, bits);
            try {
            AbstractQuery.flushCaches(trees);
            synchronized(table.getSyncLock()) {
                table.updateRecordOnDisk(offset, oldEntry);
                int k = 0;
                try {
                    for(k = 0; k < trees.size(); k++) {
                        ((IndexScan)trees.get(k))
                            .insertCurrent(offset, charset);
                    }
                }
                catch(SQLException ex) {
                    SQLException first = ex;
                    // Rollback covers only nodes 0 to k-1, since node k failed. For example, a
                    // failure at node 2 calls deleteCurrent on nodes 0 and 1. Rollback errors are
                    // chained, each after the previous, and the original exception is rethrown.
                    for(int i = 0; i < k; i++) {
                        try {
                            ((IndexScan)trees.get(i))
                                .deleteCurrent(offset, charset);
                        }
                        catch(SQLException ex1) {
                            first.setNextException(ex1); first = ex1;
                        }
                    }
                    throw ex;
                }
            }
            }
            finally {
                // Locks are released on both success and failure, after the table lock is
                // given up.
                LockHandle.releaseAll(locks);
            }
    }

    public final void deleteEntry(
            AbstractTable table,
            long offset,
            Object oldEntry, int bits, String charset)
            throws SQLException {
        // Runs over allIndexes through insertIntoIndexes, which removes the row position from each
        // node with deleteCurrent.
        insertIntoIndexes(table, allIndexes, offset, oldEntry,
                         bits, charset);
    }

    /**
      * Writes the record, then calls deleteCurrent on each of the given
      * index trees. On failure the trees already handled are rolled back.
      * @param trees The list of index trees
      */
    private synchronized void insertIntoIndexes(
            AbstractTable table,
            ExprList trees,
            long offset,
            Object oldEntry, int bits, String charset)
            throws SQLException {
        LockHandle[] locks = openIndexes(trees, bits);
        try {
        AbstractQuery.flushCaches(trees);

        synchronized(table.getSyncLock()) {
            table.updateRecordOnDisk(offset, oldEntry);
            int k = 0;
            try {
                for(k = 0; k < trees.size(); k++) {
                    ((IndexScan)trees.get(k))
                        .deleteCurrent(offset, charset);
                }
            }
            catch(SQLException ex) {
                SQLException first = ex;
                // Mirrors the other path: nodes 0 to k-1 get insertCurrent back, and rollback
                // errors are chained onto the original exception.
                for(int i = 0; i < k; i++) {
                    try {
                        ((IndexScan)trees.get(i))
                            .insertCurrent(offset, charset);
                    }
                    catch(SQLException ex1) {
                        first.setNextException(ex1); first = ex1;
                    }
                }
                throw ex;
            }
        }
        }
        finally {
            LockHandle.releaseAll(locks);
        }
    }

    public void updateRecord(
            AbstractTable table,
            long offset,
            Object oldEntry, Object newEntry,
            int bits, String charset)
            throws SQLException {
        // Every node is passed, and each node's updateRecord compares the old and new entries
        // itself.
        updateIndexes(table, allIndexes, offset, oldEntry, newEntry, bits, charset);
    }

    public final synchronized void updateIndexes(
            AbstractTable table,
            ExprList trees,
            long offset,
            Object oldEntry, Object newEntry, int bits, String charset)
            throws SQLException {
            // Unlike the insert and delete paths, this one writes no record first and undoes no
            // node already updated. Locks are released in the inner finally while the table lock
            // is still held.
            LockHandle[] locks = openIndexes(trees, bits);
            AbstractQuery.flushCaches(trees);
            synchronized(table.getSyncLock()) {
                try {
                    for(int k = 0; k < trees.size(); k++) {
                        ((IndexScan)trees.get(k))
                            .updateRecord(table, offset, oldEntry, newEntry, charset);
                    }
                }
                catch(SQLException ex) {
                    // Any node failure is wrapped in an error naming the offset, with the original
                    // chained after it.
                    SQLException failure = ExceptionFactory.create(
                        "Failed to update Record " + offset
                        + " because of corrupted index file:" +
                        ex.getMessage(), 143360);
                    failure.setNextException(ex);
                    throw failure;
                }
                finally {
                    LockHandle.releaseAll(locks);
                }
            }
    }
}
