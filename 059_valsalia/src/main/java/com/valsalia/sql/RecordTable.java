package com.valsalia.sql;

import com.valsalia.archive.FileBase;
import com.valsalia.archive.FileBlock;
import com.valsalia.archive.FileHandle;
import com.valsalia.buffer.ByteUtil;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.EntryList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Record storage together with its indexes.
 */
public class RecordTable {
    /**
     * Index blocks kept up to date on record changes.
     */
    protected EntryList entries = new EntryList(20);
    /**
     * Every index insert or delete calls record on this object and evaluates the condition and key
     * expressions while holding its monitor, so the record passed in and the evaluation stay
     * paired across threads.
     */
    public Journal journal = null;
    /**
     * Open index files.
     */
    protected FileHandle[] handles = null;
    /**
     * Uses the same positions as handles and indexKeys; refreshIndexes reads all three with one
     * index i.
     */
    public FileBase[] indexFiles = null;
    /**
     * Index blocks of each index file.
     */
    public transient IndexBlock[][] indexKeys = null;

    /**
     * Finalize.
     *
     * @exception SQLException if an database access error occurs.
     */
    protected void finalize() throws SQLException {
        // close may already have run. Because it sets handles to null, a second call only clears
        // indexKeys again.
        close();
    }

    /**
     * Close underlying files of the index physically and release resources.
     *
     * @exception SQLException if an database access error occurs.
     */
    public synchronized void close() throws SQLException {
        indexKeys = null;
        if (handles != null) {
            for (int i = 0; i < handles.length; i++) {
                if (handles[i] != null) {
                    handles[i].close();
                    // Each slot is cleared right after it is closed. If a later close throws, a
                    // repeated close skips the handles already closed.
                    handles[i] = null;
                }
            }
            handles = null;
            indexFiles = null;
        }
    }

    /**
     * Rebuild the given index files.
     *
     * @param indexes   Indexes to be rebuilt
     * @exception SQLException if an database access error occurs.
     */
    public final void refreshIndexes(String indexName, int[] indexes, int type, String encoding) throws SQLException {
        // The values in indexes are positions into indexKeys, handles and indexFiles. indexKeys
        // must still be set, since close sets it to null. An empty array does nothing.
        for (int z = 0; z < indexes.length; z++) {
            int i = indexes[z];
            // Index files without any blocks are left untouched.
            if (indexKeys[i].length > 0) {
                handles[i].seek(0L);
                if (indexKeys[i][0] instanceof IndexBlock) {
                    handles[i].seek(0L);
                    // A non-null value rebuilds the whole file from all its blocks. A null value
                    // rewrites only the first block's header, at that block's own offset.
                    if (indexKeys[i][0].evaluate(encoding) != null) {
                        createIndexFile(indexFiles[i], handles[i], false, indexKeys[i], encoding);
                    } else {
                        // Rewrite the header of the single index block
                        writeFileHeader(indexKeys[i][0].blockOffset, handles[i], false, indexKeys[i][0], false, indexKeys[i][0].blockOffset + 1024, encoding);
                    }
                }
            }
        }
    }

    /**
     * Open index files for writing.
     *
     * @param entries IndexBlocks of which underlying index files need be opened.
     */
    private FileBlock[] openWriters(EntryList entries, int conn) throws SQLException {
        // There is one slot per entry. A slot stays null when an earlier entry already opened a
        // block on the same file.
        FileBlock[] writers = new FileBlock[entries.size()];
        for (int z = 0; z < entries.size(); z++) {
            FileHandle file = ((IndexBlock) entries.get(z)).getFile();
            // Open only one block per underlying file
            int i = 0;
            // Stops at the first earlier entry that has a writer and the same FileHandle, compared
            // by identity. i == z means no such entry was found.
            for (; i < z && (writers[i] == null || file != ((IndexBlock) entries.get(i)).getFile()); i++) ;
            if (i == z) {
                try {
                    writers[z] = ((IndexBlock) entries.get(z)).readBlock(false, conn);
                } catch (SQLException e) {
                    // Blocks opened so far are released before rethrowing, so a failed open holds
                    // none of them.
                    FileBlock.releaseAll(writers);
                    throw e;
                }
            }
        }
        return writers;
    }

    /**
     * Write a record and update all indexes.
     *
     * @param recordId number of the data record
     * @param buf      raw bytes of data record
     * @exception SQLException if an database access error occurs.
     */
    public void writeRecord(int recordId, byte[] buf, int oldLength, int conn, String encoding) throws SQLException {
        writeRecordTo(recordId, entries, buf, oldLength, conn, encoding);
    }

    /**
     * Write a record and update indexes in provided list.
     *
     * @param recordId number of the data record
     * @param buf      raw bytes of data record
     * @param fields   index blocks to be updated
     * @exception SQLException if an database access error occurs.
     */
    private synchronized void writeRecordTo(int recordId, EntryList fields, byte[] buf, int oldLength, int conn, String encoding) throws SQLException {
        // Writers for every touched file are opened before any index changes and are held until
        // the finally block.
        FileBlock[] writers = openWriters(fields, conn);
        int i = 0;
        try {
            // Insert new value one by one
            for (i = 0; i < fields.size(); i++) {
                insertIntoIndex((IndexBlock) fields.get(i), recordId, buf, oldLength, encoding);
            }
        } catch (SQLException e) {
            SQLException ex = e;
            // Recover
            for (int recoverIndex = 0; recoverIndex < i; recoverIndex++) {
                try {
                    deleteFromIndex((IndexBlock) fields.get(recoverIndex), recordId, buf, oldLength, encoding);
                } catch (SQLException ex2) {
                    // Each failure during recovery is appended to the chain behind the original
                    // exception, and the original is the one thrown.
                    ex.setNextException(ex2);
                    ex = ex2;
                }
            }
            throw e;
        } finally {
            FileBlock.releaseAll(writers);
        }
    }

    /**
     * Delete a record and its indexes.
     *
     * @param recordId number of the data record
     * @param buf      raw bytes of data record
     * @exception SQLException if an database access error occurs.
     */
    public void deleteRecord(int recordId, byte[] buf, int oldLength, int conn, String encoding) throws SQLException {
        deleteRecordFrom(entries, recordId, buf, oldLength, conn, encoding);
    }

    /**
     * Delete a record and indexes in provided list.
     *
     * @param recordId number of the data record
     * @param buf      raw bytes of data record
     * @param fields   index blocks to be updated
     * @exception SQLException if an database access error occurs.
     */
    private synchronized void deleteRecordFrom(EntryList fields, int recordId, byte[] buf, int oldLength, int conn, String encoding) throws SQLException {
        FileBlock[] writers = openWriters(fields, conn);
        int i = 0;
        try {
            // Delete value one by one
            for (i = 0; i < fields.size(); i++) {
                deleteFromIndex((IndexBlock) fields.get(i), recordId, buf, oldLength, encoding);
            }
        } catch (SQLException e) {
            SQLException ex = e;
            // Recover
            for (int recoverIndex = 0; recoverIndex < i; recoverIndex++) {
                try {
                    insertIntoIndex((IndexBlock) fields.get(recoverIndex), recordId, buf, oldLength, encoding);
                } catch (SQLException ex2) {
                    ex.setNextException(ex2);
                    ex = ex2;
                }
            }
            throw e;
        } finally {
            FileBlock.releaseAll(writers);
        }
    }

    /**
     * Delete from index entries inside IndexBlock.
     *
     * @param buf    Raw byte representation of all field values
     * @return false if the record does not satisfy the index condition,
     * otherwise the result of the index block.
     */
    private boolean deleteFromIndex(IndexBlock index, int recordId, byte[] buf, int oldLength, String encoding) throws SQLException {
        Object f = index.condition;
        Object v;
        // The condition check and key evaluation must follow record while the same monitor is
        // held. A record that fails the condition returns false before the index is touched.
        synchronized (this.journal) {
            this.journal.record(recordId, buf, oldLength);
            if (f != null && !ExpressionUtil.check(f, 1, encoding)) {
                return false;
            }
            v = ExpressionUtil.evaluate(index.keyValue, 1, encoding);
        }
        boolean alive;
        // Only the index monitor is held for the lookup and flush; the journal monitor was
        // released after evaluation.
        synchronized (index) {
            alive = index.findKey(v, recordId, encoding);
            index.getChildren().flush();
        }
        return alive;
    }

    /**
     * Insert into index entries inside IndexBlock. 
     *
     * @param index     IndexBlock associated with a index object
     * @param recordId  Index pointing to raw bytes
     * @param buf       Raw byte representation of all field values
     * @return false if the record does not satisfy the index condition,
     * otherwise the result of the index block.
     */
    private boolean insertIntoIndex(IndexBlock index, int recordId, byte[] buf, int oldLength, String encoding) throws SQLException {
        Object f = index.condition;
        Object v;
        synchronized (journal) {
            journal.record(recordId, buf, oldLength);
            if (f != null && !ExpressionUtil.check(f, 1, encoding)) {
                return false;
            }
            v = ExpressionUtil.evaluate(index.keyValue, 1, encoding);
        }
        synchronized (index) {
            // Write evaluated value
            boolean matched = index.matchKey(v, recordId, encoding);
            index.getChildren().flush();
            return matched;
        }
    }

    /**
     * Update all indexes of the record: keys of the first record image are
     * inserted, then keys of the second one are deleted.
     */
    public void updateRecord(int docNo, byte[] buf, int oldLength, byte[] version, int versionLength, int conn, String encoding) throws SQLException {
        // Keys computed from buf are inserted and keys computed from version are deleted, in that
        // order, for each block.
        updateRecordIn(entries, docNo, buf, oldLength, version, versionLength, conn, encoding);
    }

    /**
     * Update the given index blocks of the record.
     *
     * @param fields    index blocks to be updated
     */
    public synchronized void updateRecordIn(EntryList fields, int docNo, byte[] buf, int oldLength, byte[] version, int versionLength, int conn, String encoding)
            throws SQLException {
        FileBlock[] writers = openWriters(fields, conn);
        // Unlike writeRecordTo, blocks updated before a failure are not reverted here.
        try {
            // Insert then delete
            for (int i = 0; i < fields.size(); i++) {
                updateIndexedRecord((IndexBlock) fields.get(i), docNo, buf, oldLength, version, versionLength, encoding);
            }
        } finally {
            FileBlock.releaseAll(writers);
        }
    }

    /**
     * Inserts the keys of the first record image and deletes the keys of the
     * second one.
     *
     * @param index      index block to be updated
     * @param recordId   Index pointing to raw bytes
     * @exception SQLException if updating the index fails
     */
    private void updateIndexedRecord(IndexBlock index, int recordId, byte[] oldVersion, int oldLength, byte[] newVersion, int newLength, String encoding) throws SQLException {
        try {
            insertIntoIndex(index, recordId, oldVersion, oldLength, encoding);
            deleteFromIndex(index, recordId, newVersion, newLength, encoding);
        } catch (SQLException e) {
            // Any failure is reported with code 143360, and the original is chained as the next
            // exception.
            SQLException ex = SQLState.SQLException("Failed to update Record " + recordId + " because of corrupted index file. For more information, please use SQLException.getNextException().",
                    143360);
            ex.setNextException(e);
            throw ex;
        }
    }

    /**
     * Create index file for specified index definitions.
     *
     * @param indexFile  File containing index
     * @param indexes    Indexes to be written
     */
    protected static final void createIndexFile(FileBase file, FileHandle indexFile, boolean global, FieldSpec[] indexes, String encoding) throws SQLException {
        // Create index file
        FieldSpec metaIndex = new FieldSpec();
        // Key slots are 10 bytes wide. Longer keys are cut and shorter ones are zero-padded.
        metaIndex.recordLength = 10;
        // The meta header is written at offset 0 and stores 1024 in its first four bytes.
        writeFileHeader(0, indexFile, global, metaIndex, true, 1024, encoding);

        // Create all child IndexBlocks
        IndexWriter writer = new IndexWriter(new IndexBlock(new FileHandle[] { indexFile }, 0, 0, null, null, 0, encoding));
        // The same buffer is reused for every child, and rowId holds that one array twice.
        byte[] offset = new byte[metaIndex.recordLength];
        byte[][] rowId = new byte[2][];
        rowId[0] = offset;
        rowId[1] = offset;
        for (int i = 0; i < indexes.length; i++) {
            byte[] k = com.valsalia.global.ValueEncoder.toBytes(indexes[i].evaluate(encoding), encoding);
            // Example: a 4-byte key fills bytes 0-3 and zeros 4-9. For a 14-byte key, only the
            // first 10 bytes are kept.
            int keyLength = k.length <= metaIndex.recordLength ? k.length : metaIndex.recordLength;
            int j = 0;
            for (; j < keyLength; j++) {     // Store key
                offset[j] = k[j];
            }
            for (; j < metaIndex.recordLength; j++) {    // Padding 0
                offset[j] = 0;
            }
            // Write child IndexBlock
            int blockOffset = 1536 * (i + 1);
            writeFileHeader(blockOffset, indexFile, global, indexes[i], false, blockOffset + 1024, encoding);
            writer.writeAt(rowId, blockOffset);
        }
        writer.flush();
    }

    /**
     * Write a <CODE>IndexBlock</CODE> header at the given offset of the file.
     *
     * @param parentOffset offset where the header is written, 0 for meta index.
     * @param indexFile    file to write the header
     * @param fd           field spec.
     * @param body         true for the meta index header
     * @param blockOffset  value stored in the first four bytes of the header
     * @param encoding     Encoding for expressions.
     * @exception SQLException if an expression is too long or writing fails.
     */
    protected static final void writeFileHeader(final int parentOffset, final FileHandle indexFile, final boolean global, final FieldSpec fd, final boolean body, final int blockOffset, String encoding)
            throws SQLException {
        // Layout: bytes 0-3 hold blockOffset, 4-11 are zero, and 12-13 hold the key length. The
        // 512-byte page is written right after the header.
        byte[] header = new byte[1024];
        ByteUtil.writeField(blockOffset, header, 0, 4);
        ByteUtil.writeField(0, header, 4, 4);
        ByteUtil.writeField(0, header, 8, 4);
        ByteUtil.writeField(fd.recordLength, header, 12, 2);
        // Status byte
        if (body) {
            header[14] = -32;
            header[15] = 1;
            header[504] = 1;
            header[506] = 1;
            header[510] = 1;
        } else {
            // Flag bits: 0x40 when the header is not at offset 0; 1 for global or indexType 2,
            // otherwise 4 for indexType 3; 8 when a condition exists.
            header[14] = 32;
            if (parentOffset != 0) {
                header[14] |= 0x40;
            }
            if (global || fd.indexType == 2) {
                header[14] |= 1;
            } else if (fd.indexType == 3) {
                header[14] |= 4;
            }
            // Partial index
            if (fd.condition != null) {
                header[14] |= 8;
            }

            // Index type
            header[15] = 2;
            if (fd.indexType == 4) {
                header[15] = 5;
            }
            if (fd.unique) {
                header[502] |= 1;
            }

            // Key expression
            byte[] exp = com.valsalia.global.ExpressionCodec.encode(fd.expression, encoding);
            // The expression starts at 512, so 511 bytes end at 1022 inside the 1024-byte header.
            // Its length plus one is stored at 504 and at 510.
            if (exp.length > 511) {
                throw SQLState.SQLException("the length of " + fd.expression + " expression is over 511 bytes limitation.", 139264);
            }
            int fwd = exp.length + 1;
            ByteUtil.writeField(fwd, header, 510, 2);
            ByteUtil.writeField(fwd, header, 504, 2);
            ArrayUtil.copyInto(exp, header, 512);

            // Condition expression
            if (fd.condition != null) {
                byte[] cnd = com.valsalia.global.ExpressionCodec.encode(fd.filterExpression, encoding);
                // The condition follows the expression at 512 + fwd. Example: a 100-byte
                // expression gives fwd 101, which leaves at most 410 condition bytes.
                if (cnd.length > 511 - fwd) {
                    throw SQLState.SQLException("the length of " + fd.expression + " for " + fd.filterExpression + " expression is over 510 bytes limitation.", 139264);
                }
                ArrayUtil.copyInto(cnd, header, 512 + fwd);
                ByteUtil.writeField(cnd.length + 1, header, 506, 2);
            } else {
                // With no condition, 1 is stored, matching the length-plus-one form.
                ByteUtil.writeField(1, header, 506, 2);
            }
        }
        byte[] body_ = new byte[512];
        IndexWriter.initPage(body_, 3, 0, 488, -1, -1, IndexWriter.computeCapacity(fd.recordLength), 3);
        indexFile.write(parentOffset, header, body_);
    }
}
