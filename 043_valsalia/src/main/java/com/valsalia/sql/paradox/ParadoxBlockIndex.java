package com.valsalia.sql.paradox;

import com.valsalia.binary.ByteCodec;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.SQLState;
import com.valsalia.global.TextCodec;
import com.valsalia.storage.ConnectionConfig;
import com.valsalia.storage.SharedFiles;
import com.valsalia.storage.SmallBlockFile;
import com.valsalia.storage.StorageFile;

import java.sql.SQLException;

/**
 * Maintains table and index entries in a Paradox block file.
 */
public class ParadoxBlockIndex {
    /** The parent for which it was created. Set at construction time. */
    PdoxLockManager connection;

    /** Set at construction time. */
    private StorageFile file = null;

    /** The opened block file. */
    private com.valsalia.storage.RandomFile blockFile = null;

    /** Number of blocks to cache by the locked file. */
    private int cacheBlocks = 3;

    /** Number of bytes per block of the locked file. */
    private int blockSize = 4096;

    /** Name used for table entries. */
    private static final String TABLE_TYPE = "PARADOX";

    /** Makes sure the block file has an entry for the given name. */
    protected void ensureTableEntry(ConnectionConfig db, String name) throws SQLException {
        ensureEntry(db, name, this.connection.blockNumber, this.connection.slot);
    }

    /** Create a new ParadoxBlockIndex to manage the block record file. */
    protected ParadoxBlockIndex(PdoxLockManager parent, StorageFile sourceFile) throws SQLException {
        this.connection = parent;
        this.file = sourceFile.resolve("", "");

        if (file instanceof SmallBlockFile) {
            blockSize = blockSize >> 1;
        }
    }

    protected void finalize() {
        try {
            close();
        } catch (SQLException e) {}
    }

    protected void close() throws SQLException {
        if (this.blockFile != null) {
            try {
                this.blockFile.close();
            } finally {
                this.blockFile = null;
            }
        }
    }

    /** Looks up the given name in the directory of the block file and makes sure its block holds an entry for the given table and field.
     * @param db Database&nbsp;db The database whose encoding is used to decode the stored names
     * @param name String&nbsp;name TABLE_TYPE for a table entry, else the index name
     * @param resultCode int&nbsp;resultCode The table number of the entry
     * @param slot int&nbsp;slot The field number of the entry
     * @exception SQLException
     */
    private void ensureEntry(ConnectionConfig db, String name, int resultCode,
                             int slot) throws SQLException {
        // An index entry needs the table entry as well.
        if (name != TABLE_TYPE && !TABLE_TYPE.equalsIgnoreCase(name)) {
            ensureEntry(db, TABLE_TYPE, resultCode, slot);
        }
        if (blockFile == null) {
            if (!file.exists() || file.length() < 1024) {
                return;//No usable block file.
            }
            blockFile = SharedFiles.open(file, cacheBlocks, blockSize, db, 16384);
        }
        com.valsalia.storage.RegionLock l = null;
        int recordOffset = -1;
        try {
            l = blockFile.lock(null, 0, 1, false, 60 * 1000);
            byte[] header = new byte[1024];
            if (blockFile.read(0, header) < header.length) {
                throw SQLState.SQLException("", 40960);
            }
            if (header[0] != 0x23) {
                throw SQLState.SQLException("", 40960);
            }
            int recordNumber = ByteCodec.getInt(header, 242, 2) * 1024;

            if (blockFile.read(recordNumber, header) < header.length) {
                throw SQLState.SQLException("", 40960);
            }
            int off;
            for (off = 0; off + 20 <= header.length; off += 20) {
                byte[] tbName = ByteArrays.readTerminated(header, off + 12, 8, (byte) 0);
                if (tbName.length == 0) {
                    break;
                }
                if (name.equalsIgnoreCase(TextCodec.decode(tbName, db.encoding))) {
                    recordOffset = ByteCodec.getInt(header, off + 6, 4) * 1024;
                    break;
                }
            }
            if (recordOffset > 0) {
                int newOffset = allocateRecord(name, recordOffset,
                                               resultCode, slot);
                //The block was moved, store its new position.
                if (newOffset != recordOffset) {
                    ByteCodec.putInt(newOffset / 1024,
                                       header, off + 6, 4);
                    blockFile.write(off + 6, header, off + 6, 4);
                }
            }
            return;
        } finally {
            if (l != null) {
                com.valsalia.storage.RegionLock.release(l);
            }
        }
    }

    /** Adds or updates the entry for the given table and field in the block at recordOffset.
     * @return the offset of the block, which differs from recordOffset when the block had to be moved to the end of the file
     */
    protected int allocateRecord(String name/*TABLE_TYPE or index name*/,
                                 int recordOffset, int resultCode, int slot) throws
        SQLException {
        com.valsalia.storage.RegionLock l = null;
        try {
            l = blockFile.lock(null, 0x10000000 + (recordOffset / 1024 - 1), 1, false, 60 * 1000);
            byte[] record = new byte[1024];
            if (blockFile.read(recordOffset, record) < record.length) {
                throw SQLState.SQLException("", 40960);
            }
            int entryCount = ByteCodec.getInt(record, 10, 2);
            int usedLength = ByteCodec.getInt(record, 14, 2);
            if (usedLength == 0) {
                int defaultLength = 1024;
            } else if (usedLength > record.length) {
                record = new byte[( (usedLength - 1) / 1024 + 1) * 1024];
                if (blockFile.read(recordOffset, record) < record.length) {
                    throw SQLState.SQLException("", 40960);
                }
            }
            int recordLength = 24;
            int k = 0;
            int indexFound = 0;
            int usedBytes = 0;
            while (k < entryCount) {
                if (recordLength + 2 > record.length) {
                    throw SQLState.SQLException("", 40960);
                }
                int bytes = ByteCodec.getInt(record, recordLength, 2);
                if (bytes == 0) {
                    break;
                }
                if (recordLength + 7 > record.length) {
                    throw SQLState.SQLException("", 40960);
                }
                usedBytes += bytes;
                int type = ByteCodec.getInt(record, recordLength + 2, 1);
                int tableNumber = ByteCodec.getInt(record, recordLength + 3, 2);
                int fieldNumber = ByteCodec.getInt(record, recordLength + 5, 2);
                if (tableNumber == resultCode && slot == fieldNumber) {
                    if (TABLE_TYPE == name) {
                        return recordOffset; //The table entry already exists.
                    }
                    if (type == 1) {
                        indexFound = 1;
                        break; //Entry for index found.
                    }
                }
                if (type != 0) {
                    k++;
                }
                recordLength += bytes;
                if (type == 131 && bytes == 11 && recordLength + 2 <= record.length
                    && ByteCodec.getInt(record, recordLength, 2) == 0) {
                    recordLength += 221;
                }
            }
            if (recordLength > record.length) {
                throw SQLState.SQLException("", 40960);
            }
            if (TABLE_TYPE == name) {
                if (record.length < recordLength + 12) { //Need to expand.
                    record = ByteArrays.resize(record, 0, record.length, record.length + 1024);
                    recordOffset = (int) blockFile.length() / 1024 * 1024; //New address.
                }
            } else {
                if (indexFound == 0) {
                    if (record.length < recordLength + 232 + 12) { //Index entry needs 232 bytes, table entry 12.
                        record = ByteArrays.resize(record, 0, record.length, record.length + 1024);
                        recordOffset = (int) blockFile.length() / 1024 * 1024; //New address.
                    }
                }
            }

            //Populate entry
            if (TABLE_TYPE == name) { //Table entry
                ByteCodec.putInt(entryCount + 1, record, 10, 2); //Num entry
                ByteCodec.putInt(12, record, recordLength, 2);
                record[recordLength + 2] = 5; //Table entries are type 5
                ByteCodec.putInt(resultCode, record, recordLength + 3, 2); //Table number
                ByteCodec.putInt(slot, record, recordLength + 5, 2); //Field number
                ByteArrays.copyInto(new byte[]{}
                                    , record, recordLength + 7);
                recordLength += 12;
                usedBytes += 12;
            } else { //Index entry
                if (indexFound != 0) { //Update existing index entry
                    if (recordLength + 22 > record.length) {
                        throw SQLState.SQLException("", 40960);
                    }
                    int fileId = ByteCodec.getInt(record, recordLength + 14, 4);
                    ByteCodec.getInt(record, recordLength + 20, 2);
                    ByteCodec.putInt(fileId + 2, record,
                                       recordLength + 14, 4);
                } else { //Insert new index entry followed by a table entry
                    ByteCodec.putInt(entryCount + 2, record, 10, 2); //Num entry
                    ByteCodec.putInt(232, record, recordLength, 2); //Entry length 0xe8
                    record[recordLength + 2] = 1; //Index entries are type 1
                    ByteCodec.putInt(resultCode, record, recordLength + 3, 2); //Table number
                    ByteCodec.putInt(slot, record, recordLength + 5, 2); //Field number
                    int fileId = ByteCodec.getInt(record, recordLength + 14, 4);
                    ByteCodec.getInt(record, recordLength + 20, 2);
                    ByteArrays.copyInto(new byte[]{}
                                        , record, recordLength + 7);
                    ByteCodec.putInt(fileId + 2, record,
                                       recordLength + 14, 4);
                    recordLength += 232;
                    usedBytes += 232;
                    ByteCodec.putInt(12, record, recordLength, 2);
                    record[recordLength + 2] = 5;
                    ByteCodec.putInt(resultCode, record, recordLength + 3, 2);
                    ByteCodec.putInt(slot, record, recordLength + 5, 2);
                    ByteArrays.copyInto(new byte[]{}
                                        , record, recordLength + 7);
                    recordLength += 12;
                    usedBytes += 12;
                    ByteCodec.putInt(usedBytes, record, 14, 2); //Used length

                }
            }

            blockFile.write(recordOffset, record);
            return recordOffset;
        } finally {
            if (l != null) {
                com.valsalia.storage.RegionLock.release(l);
            }
        }
    } //end of allocate

} //ParadoxBlockIndex
