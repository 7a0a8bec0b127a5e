/*
 * Reads and appends memo records stored in block-structured side files of a DBF table, using
 * either a big-endian typed layout (FPT) or little-endian layouts chosen by a file-type code. The
 * constructor resolves which memo files exist through collectMemoFiles, including extra files
 * mapped to field numbers by a companion _MEMOS.DBF table. openMemoFile then reads each file's
 * header into parallel per-file arrays of streams, next free block counts and block sizes.
 * readMemo and writeMemo pick a field's file with getFileIndex and address records by block number
 * times block size, and writeMemo appends at the next free block and rewrites the header count.
 * reset cuts each file back to its 512-byte header, and close releases the streams.
 */
package com.valsalia.sql.dbf;

import com.valsalia.time.ByteCodec;
import com.valsalia.sql.ColumnMetaData;
import com.valsalia.storage.Storage;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

public class DBFMemo {
    protected static final int TYPE_AUTO = 0;
    protected static final int TYPE_FPT = 1;
    protected static final int TYPE_DBT = 2;

    /**
     * Starts as the requested layout; the constructor replaces it with the layout collectMemoFiles
     * resolved, so TYPE_AUTO becomes TYPE_FPT or TYPE_DBT once a memo file is found.
     */
    private int version = TYPE_AUTO;
    /**
     * Type code that selects the non-FPT read, write and block-size rules, such as 0x83 or 0x8b;
     * it is not consulted when version is TYPE_FPT.
     */
    private int fileType;

    /**
     * Parallel arrays indexed by memo file number: index 0 is the table's main memo file, and
     * later indexes come from _MEMOS.DBF.
     */
    protected Storage[] memoStreams = null;
    protected File[] memoFiles = null;
    /**
     * blockCounts holds each file's next free block number, mirrored in the first four header
     * bytes; blockSizes holds bytes per block.
     */
    protected int[] blockCounts = null, blockSizes = null;
    /**
     * Maps a field number, as a decimal string, to an Integer file index; fields absent from it
     * use file 0.
     */
    protected transient Hashtable fieldToFileIndex = new Hashtable(20);

    public DBFMemo(ShareTable parentTable,String directoryPath, String tableFileName, int mode, int type, int resetType) throws SQLException {
        this.fileType = resetType;
        this.version = type;
        // find the whole memo block files for the current table
        ArrayList memoFileList = new ArrayList(3);
        // Returns a Boolean when no memo file exists, otherwise an Object[] whose second entry is
        // the resolved layout; it also fills memoFileList in index order.
        Object result = collectMemoFiles(memoFileList, fieldToFileIndex, directoryPath, tableFileName, version, fileType);
        if (!(result instanceof Object[])) {
            throw new SQLException("Failed to find or open the relative memo file for " + new File(directoryPath, tableFileName + ".DBF") + " .", "Invalid cursor name", 0x34000);
        }
        version = ((Integer) ((Object[]) result)[1]).intValue();

        // initialize memo stream array
        memoFiles = new File[memoFileList.size()];
        memoStreams = new Storage[memoFiles.length];
        blockCounts = new int[memoFiles.length];
        blockSizes = new int[memoFiles.length];

        // A file's position in memoFileList matches the index stored for it in fieldToFileIndex,
        // so the arrays are filled in list order.
        for (int i = 0; i < memoFiles.length; i++) {
            // open memo file and read its header
            openMemoFile((File) memoFileList.get(i), i, mode);
        }
    }

    /**
     * Each slot is set to null in finally even when its close throws, and once the arrays are
     * cleared a repeated call skips all work.
     */
    protected synchronized void close() throws SQLException {
        SQLException pending = null;
        if (memoStreams != null) {
            for (int i = 0; i < memoStreams.length; i++) {
                if (memoStreams[i] != null) {
                    try {
                        memoStreams[i].close();
                    } finally {
                        memoStreams[i] = null;
                    }
                }
            }
            memoStreams = null;
            memoFiles = null;
            blockCounts = null;
            blockSizes = null;
        }
        if (pending != null) {
            throw pending;
        }
    }

    protected void finalize() throws SQLException {
        close();
    }

    /**
     * Returns the bytes of the memo starting at the given block, or null for a block below 1,
     * which marks an empty memo field; how the length is found depends on the layout.
     */
    protected byte[] readMemo(ColumnMetaData cmd, int block) throws SQLException {
        int fileIndex = getFileIndex(cmd.getFieldNumber());
        if (block < 1) {
            return null;
        }
        byte[] data;
        // Byte offset is block number times that file's block size, e.g. block 3 with 64-byte
        // blocks starts at 192.
        long blockFilePosition = block * blockSizes[fileIndex];
        if (version == TYPE_FPT) {
            // check field type
            data = new byte[8];  // field type and data length
            memoStreams[fileIndex].readRange(blockFilePosition, data, 0, data.length);
            int fieldType = ByteCodec.readIntBE(data, 0, 4);

            // data length
            int dataLength = ByteCodec.readIntBE(data, 4, 4);
            checkMemoLength(fileIndex, blockFilePosition + 8L, dataLength);
            data = new byte[dataLength];
            memoStreams[fileIndex].readRange(blockFilePosition + 8L, data, 0, data.length);

            // trim that string field
            switch (fieldType) {
                // Type 1 is text, whose trailing spaces are stripped: 'ab' plus two spaces ends
                // with newSize 1 and a two-byte result. Other types return the payload as is.
                case 1: // text data
                    int newSize = data.length - 1;
                    while (newSize >= 0 && data[newSize] == (byte) 0x20) {
                        newSize--;
                    }
                    // No trailing space was found, so the original array is kept without copying.
                    if (newSize == data.length - 1) {
                        break;
                    }
                    byte[] trimmed = new byte[newSize + 1];
                    System.arraycopy(data, 0, trimmed, 0, trimmed.length);
                    data = trimmed;
                    break;
                default:
            }
        } else {
            // read raw data from memory block by block file type
            int len = 0;
            switch (fileType) {
                // For 0x8b and 0x7b the little-endian length at offset 4 counts the 8-byte block
                // header, so the payload is len minus 8.
                case 0x8b:
                    data = new byte[4];
                    memoStreams[fileIndex].readRange(blockFilePosition + 4L, data, 0, 4);
                    len = ByteCodec.readIntLE(data, 0, 4);
                    checkMemoLength(fileIndex, blockFilePosition + 8L, len - 8);
                    data = new byte[len - 8];
                    memoStreams[fileIndex].readRange(blockFilePosition + 8L, data, 0, data.length);
                    break;
                case 0x7b:
                    data = new byte[4];
                    memoStreams[fileIndex].readRange(blockFilePosition + 4L, data, 0, 4);
                    len = ByteCodec.readIntLE(data, 0, 4);
                    checkMemoLength(fileIndex, blockFilePosition + 8L, len - 8);
                    data = new byte[len - 8];
                    memoStreams[fileIndex].readRange(blockFilePosition + 8L, data, 0, data.length);
                    break;
                // 0x83 records carry no length; the data runs until two consecutive 0x1a bytes,
                // scanned one block-sized chunk at a time.
                case 0x83:
                    data = new byte[blockSizes[fileIndex]];
                    // Seeded with a byte other than 0x1a, so a single 0x1a at the very start is
                    // not taken as a terminator pair.
                    byte last = (byte) 0x5a;
                    int count = -1, i, chunks = 0;
                    boolean find = false;
                    while ((count = memoStreams[fileIndex].read(blockFilePosition + len, data)) >= 0) {
                        chunks++;
                        for (i = 0; i < count; i++) {
                            if (data[i] == (byte) 0x1a && last == (byte) 0x1a) {
                                find = true;
                                break;
                            }
                            last = data[i];
                        }
                        if (find) {
                            // i points at the second 0x1a, so i - 1 counts the data bytes before
                            // the pair; bytes A, B, 0x1a, 0x1a give i = 3 and len 2.
                            len += i - 1;
                            break;
                        }
                        len += i;
                    }
                    // The data ended with a single 0x1a and no pair, so that terminator byte is
                    // dropped from the length.
                    if (!find && last == (byte) 0x1a) {  // the end block with the tail block padding 1A char
                        len -= 1;
                    }
                    if (len <= 0) {
                        data = new byte[0];
                    } else if (len <= blockSizes[fileIndex] && chunks == 1) {
                        byte[] head = new byte[len];
                        System.arraycopy(data, 0, head, 0, head.length);
                        data = head;
                    } else {
                        data = new byte[len];  // bigger than a block
                        memoStreams[fileIndex].read(blockFilePosition, data);
                    }
                    break;
                default:
                // length-prefixed data
                data = new byte[4];
                memoStreams[fileIndex].readRange(blockFilePosition + 4L, data, 0, 4);
                len = ByteCodec.readIntLE(data, 0, 4);
                checkMemoLength(fileIndex, blockFilePosition + 8L, len);
                data = new byte[len];
                memoStreams[fileIndex].readRange(blockFilePosition + 8L, data, 0, data.length);
            }
        }
        return data;
    }

    /**
     * Rejects a negative length, or one that would run past the end of the memo file, before a
     * buffer of that size is allocated; e.g. position 520 with length 100 in a 600-byte file
     * fails.
     */
    private void checkMemoLength(int fileIndex, long position, int length) throws SQLException {
        if (length < 0 || position + length > memoFiles[fileIndex].length()) {
            throw new SQLException("Invalid memo data length " + length + " in " + memoFiles[fileIndex] + " .", "Data exception", 0x22000);
        }
    }

    /**
     * Keys are the decimal string of the field number, as stored from the FIELDNUMBER column;
     * unmapped fields fall back to file 0.
     */
    private int getFileIndex(int fieldNumber) {
        Object value = fieldToFileIndex.get(String.valueOf(fieldNumber));
        if (value == null) {
            // assign the first file block as default
            return 0;
        } else {
            return ((Integer) value).intValue();
        }
    }

    /**
     * Opens file i, reads its first eight header bytes and fills the count and size slots for that
     * index, so version must already be resolved.
     */
    private void openMemoFile(File memoFile, int i, int mode) throws SQLException {
        memoFiles[i] = memoFile;
        memoStreams[i] = Storage.open(memoFile, mode);
        byte[] data = new byte[8];
        memoStreams[i].readRange(0L, data, 0, data.length);

        switch (version) {
            case TYPE_FPT:
                // FPT keeps the next free block big-endian and DBT keeps it little-endian, both in
                // bytes 0 to 3.
                blockCounts[i] = ByteCodec.readIntBE(data, 0, 4);
                break;
            case TYPE_DBT:
                blockCounts[i] = ByteCodec.readIntLE(data, 0, 4);
                break;
            default:
                break;
        }
        // reset memo block size
        if (version == TYPE_FPT) {
            // FPT block size is the big-endian value in bytes 6 and 7; values under 33 are taken
            // as multiples of 512, so 1 becomes 512 while 64 stays 64.
            blockSizes[i] = ByteCodec.readIntBE(data, 6, 2);
            if (blockSizes[i] < 33) {
                blockSizes[i] <<= 9;
            }
        } else {
            // Types 0x83 and 0x8b use fixed 512-byte blocks; others take a big-endian size from
            // bytes 4 to 7 and use 512 when that is zero.
            switch (fileType) {
                case 0x83:
                case 0x8b:
                    blockSizes[i] = 0x200;
                    break;
                default:
                    blockSizes[i] = ByteCodec.readIntBE(data, 4, 4);
                    if (blockSizes[i] == 0) {
                        blockSizes[i] = 0x200;
                    }
            }
        }
    }

    /**
     * Builds the ordered memo file list and fills the field map. Returns Boolean false when no
     * main memo file exists, else an Object[] of the found flag and the resolved layout.
     */
    protected static final Object collectMemoFiles(ArrayList files, Hashtable fieldToFileIndex, String directoryPath, String tableFileName, int tableType, int memoFileType) throws SQLException {
        boolean found = false;
        Hashtable memoFiles = new Hashtable(20);
        String memoExt = "";
        // TYPE_AUTO shares the FPT branch, so .FPT is tried first and .DBT only as a fallback.
        switch (tableType) {
            case TYPE_DBT:
                memoExt = ".DBT";
                break;
            case TYPE_FPT:
            default:
                memoExt = ".FPT";
                break;
        }
        // memo file
        File memoFile = new File(directoryPath, tableFileName + memoExt);
        if (!memoFile.exists()) {
            // An explicit layout never falls back to the other extension.
            if (tableType != TYPE_AUTO) {
                return new Boolean(found);
            } else {
                // try .dbt file
                memoFile = new File(directoryPath, tableFileName + ".DBT");
                if (!memoFile.exists()) {
                    return new Boolean(found);
                }
                tableType = TYPE_DBT;
            }
        } else {
            if (tableType == TYPE_AUTO) {
                tableType = TYPE_FPT;
            }
        }
        files.add(memoFile);
        // Keyed by File, so a file named twice in _MEMOS.DBF keeps one index; the main file is 0.
        memoFiles.put(memoFile, new Integer(0));

        // associate file
        File memosFile = new File(directoryPath, tableFileName + "_MEMOS.DBF");
        // The companion table maps fields to extra memo files; found becomes true only when
        // FIELDNUMBER and MEMOFILES are both string columns.
        if (memosFile.exists()) {
            DBFTable table = new DBFTable(memosFile, 6, null, 0, true, false);
            ColumnMetaData fieldColumn = table.getColumn("FIELDNUMBER");
            ColumnMetaData fileColumn = table.getColumn("MEMOFILES");
            if (fieldColumn != null && fieldColumn.getClassName().equals("java.lang.String") && fileColumn != null && fileColumn.getClassName().equals("java.lang.String")) {
                found = true;
                File file;
                Object fileIndex;
                while (table.skip()) {
                    // Deleted rows are skipped, and a row whose file neither exists nor is already
                    // listed leaves its field on file 0.
                    if (!table.deleted()) {
                        file = new File(directoryPath, ((String) table.getValue(fileColumn, 602)).trim());
                        fileIndex = memoFiles.get(file);
                        if (fileIndex == null && file.exists()) {
                            // add the new memo file
                            fileIndex = new Integer(memoFiles.size());
                            memoFiles.put(file, fileIndex);
                            files.add(file);
                        }
                        if (fileIndex != null && fieldToFileIndex != null) {
                            fieldToFileIndex.put(((String) table.getValue(fieldColumn, 602)).trim(), fileIndex);
                        }
                    }
                }
            }
            // Released whether or not the columns matched.
            table.release();
            table = null;
        }
        Object[] result = new Object[2];
        result[0] = new Boolean(found);
        result[1] = new Integer(tableType);
        return result;
    }

    /**
     * Appends data at the file's next free block and returns that block number for the caller to
     * store in the record; the header count is rewritten before the data is written.
     */
    protected synchronized int writeMemo(int fieldNumber, char fieldType, byte[] data) throws SQLException {
        int fileIndex = getFileIndex(fieldNumber);
        int newBlock = blockCounts[fileIndex];
        long blockPosition = newBlock * blockSizes[fileIndex];
        if (version == TYPE_FPT) {
            // update memo block counter
            blockCounts[fileIndex] += (data.length + 8) / blockSizes[fileIndex];
            if ((data.length + 8) % blockSizes[fileIndex] != 0) {
                blockCounts[fileIndex]++;
            }
            memoStreams[fileIndex].write(0L, ByteCodec.intToBytesBE(blockCounts[fileIndex]));
            // write data block and type
            int tp = 2;
            switch (fieldType) {
                case 'P':
                    tp = 0;
                    break;
                case 'M':
                    tp = 1;
                    break;
                default:
            }
            memoStreams[fileIndex].writeHeader(blockPosition, tp, data.length, data);
        } else {
            switch (fileType) {
                case 0x83:
                    // check if the last block is full,so ensure the additional ASC-26 behind the data
                    if (blockCounts[fileIndex] > 1) {
                        byte[] last = new byte[blockSizes[fileIndex]];
                        int count = memoStreams[fileIndex].read(blockPosition - blockSizes[fileIndex], last);
                        int i;
                        for (i = 0; i < count; i++) {
                            if (last[i] == (byte) 0x1a) {
                                if (i < blockSizes[fileIndex] - 1) {
                                    if (last[i + 1] != (byte) 0x1a) {
                                        memoStreams[fileIndex].writeByte(blockPosition - blockSizes[fileIndex] + i + 1L, (byte) 0x1a);
                                    }
                                } else {
                                    // reach the last block byte
                                    blockCounts[fileIndex]++;
                                    newBlock = blockCounts[fileIndex];
                                    memoStreams[fileIndex].writeByte(blockPosition, (byte) 0x1a);
                                    blockPosition += blockSizes[fileIndex];
                                }
                                break;
                            }
                        }
                    }
                    // write data block and update memo block counter
                    blockCounts[fileIndex] += (data.length + 1) / blockSizes[fileIndex];
                    if ((data.length + 1) % blockSizes[fileIndex] != 0) {
                        blockCounts[fileIndex]++;
                    }
                    memoStreams[fileIndex].write(0L, ByteCodec.intToBytesLE(blockCounts[fileIndex]));
                    // write data block followed by the terminator byte
                    memoStreams[fileIndex].writeWithByte(blockPosition, data, (byte) 0x1a);
                    break;
                default:
                    // Writes for any non-FPT type other than 0x83 are rejected.
                    throw new SQLException("Now can't support Memo field type: " + fileType, "Data exception", 0x22000);
            }
        }
        return newBlock;
    }

    /**
     * Forwards count to setMode on every memo stream.
     */
    protected synchronized void resize(int count) throws SQLException {
        for (int i = 0; i < memoFiles.length; i++) {
            memoStreams[i].setMode(count);
        }
    }

    /**
     * Empties each memo file down to its 512-byte header, resets its next free block and returns
     * the number of files reset.
     */
    protected int reset() throws SQLException {
        for (int i = 0; i < memoStreams.length; i++) {
            if (version == TYPE_FPT) {
                // The first free block is the first one wholly past 512 bytes: 64-byte blocks give
                // 8, and 512-byte blocks give 1.
                blockCounts[i] = (0x200 + blockSizes[i] - 1) / blockSizes[i];
                memoStreams[i].write(0L, ByteCodec.intToBytesBE(blockCounts[i]));
                memoStreams[i].truncate(0x200L);
            } else {
                // Other layouts restart at block 1, right after the header region.
                switch (fileType) {
                    case 0x83:
                        blockCounts[i] = 1;
                        memoStreams[i].write(0L, ByteCodec.intToBytesLE(blockCounts[i]));
                        memoStreams[i].truncate(0x200L);
                        break;
                    default:
                        blockCounts[i] = 1;
                        memoStreams[i].write(0L, ByteCodec.intToBytesLE(blockCounts[i]));
                        memoStreams[i].truncate(0x200L);
                }
            }
        }
        return memoStreams.length;
    }
}
