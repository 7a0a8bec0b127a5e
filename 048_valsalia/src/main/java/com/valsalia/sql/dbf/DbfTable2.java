package com.valsalia.sql.dbf;

import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.FileAccess;
import com.valsalia.global.SQLState;
import com.valsalia.util.ByteCodec;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An open DBF table file: its header and field descriptors, and the tables open in this VM.
 * Written from its callers DBFDriver.releaseAll, DbfMemoFile and DbfTable (openTable,
 * initialize, getFieldCount, getRecordLength, computeBufferPages, refreshRecordCount,
 * isDeletedFlag, charsetName); the members that build column views, indexes and new tables come
 * with the rest of the table engine.
 */
class DbfTable2 {
    private static final Set<DbfTable2> openTables = new LinkedHashSet<DbfTable2>();

    /** Header bytes 0 to 31: table type, record count, header length, record length, flags. */
    private static final int HEADER_LENGTH = 32;

    /** Each field descriptor takes 32 bytes; the list ends with this byte. */
    private static final int FIELD_TERMINATOR = 0x0D;

    /** The charset that the header's code page mark (byte 29) names; null when it names none. */
    protected String charsetName = null;

    private final DatabaseFile file;

    private final int lockType;

    private final FileAccess access;

    private byte[] header = null;

    /** The field descriptors, as the column views (DbfIndexView) take them. */
    private NtxNodeState[] fields = new NtxNodeState[0];

    private int recordCount = 0;

    /** A table counts as open from its construction. */
    protected DbfTable2(DatabaseFile file, int lockType, FileAccess access) {
        this.file = file;
        this.lockType = lockType;
        this.access = access;
        synchronized (openTables) {
            openTables.add(this);
        }
    }

    /**
     * Opens the table file in the given mode (0 to 3 read and write, others read only) under the
     * lock type, waiting at most timeout milliseconds for each access. The header is read by
     * initialize.
     */
    protected static DbfTable2 openTable(int lockType, DatabaseFile file, int mode, int timeout)
            throws SQLException {
        if (!DatabaseFile.isFile(file, lockType))
            throw SQLState.SQLException("Failed to open table " + file
                    + " because it doesn't exist.", 212992);
        return new DbfTable2(file, lockType, DatabaseFile.openAccess(file, mode, lockType,
                timeout, 8192));
    }

    /**
     * Reads the header and the field descriptors up to their terminator. Each descriptor gives
     * its field number (fileOffset), name bytes up to the first NUL (nodeBuffer), type letter
     * (entryCount), length (slotCount), decimals (count), offset in the record past the deleted
     * flag (pageOffset) and whether it is a hidden system field (headerDirty, flag bit 1).
     */
    protected void initialize(boolean register, int timeout) throws SQLException {
        byte[] bytes = new byte[HEADER_LENGTH];
        if (access.readFully(0, bytes) < HEADER_LENGTH)
            throw SQLState.SQLException("Failed to read the header of " + file
                    + " because the file is shorter than a DBF header.", 212992);
        header = bytes;
        recordCount = ByteCodec.readIntLE(header, 4, 4);
        charsetName = charsetOf(header[29] & 0xFF);
        int headerLength = ByteCodec.readIntLE(header, 8, 2);
        ArrayList<NtxNodeState> list = new ArrayList<NtxNodeState>();
        int recordOffset = 1;
        for (int offset = HEADER_LENGTH; offset + HEADER_LENGTH <= headerLength;
                offset += HEADER_LENGTH) {
            if (access.readByteAt(offset) == FIELD_TERMINATOR) break;
            byte[] descriptor = new byte[HEADER_LENGTH];
            access.readFully(offset, descriptor);
            int nameLength = 0;
            while (nameLength < 11 && descriptor[nameLength] != 0) nameLength++;
            NtxNodeState field = new NtxNodeState(list.size(), recordOffset);
            field.nodeBuffer = ByteCodec.subBytes(descriptor, 0, nameLength);
            field.entryCount = (char) (descriptor[11] & 0xFF);
            field.slotCount = descriptor[16] & 0xFF;
            field.count = descriptor[17] & 0xFF;
            field.headerDirty = (descriptor[18] & 0x01) != 0;
            recordOffset += field.slotCount;
            list.add(field);
        }
        fields = list.toArray(new NtxNodeState[list.size()]);
    }

    /** Code page marks of byte 29 and the charsets they stand for. */
    private static String charsetOf(int codePageMark) {
        switch (codePageMark) {
        case 0x01: return "Cp437";
        case 0x02: return "Cp850";
        case 0x03: return "Cp1252";
        case 0x64: return "Cp852";
        case 0x65: return "Cp866";
        case 0x4D: return "GBK";
        case 0x4E: return "MS949";
        case 0x4F: return "Big5";
        case 0x7B: return "MS932";
        case 0xC8: return "Cp1250";
        case 0xC9: return "Cp1251";
        case 0xCA: return "Cp1254";
        case 0xCB: return "Cp1253";
        default: return null;
        }
    }

    /** A record whose first byte is '*' is deleted. */
    protected static boolean isDeletedFlag(byte flag) {
        return flag == '*';
    }

    protected int getFieldCount() {
        return fields.length;
    }

    /** The length of one record, its deleted flag included (header bytes 10 and 11). */
    protected int getRecordLength() {
        return ByteCodec.readIntLE(header, 10, 2);
    }

    /** As many records as fill 8 KB, at least one. */
    protected int computeBufferPages() {
        return Math.max(1, 8192 / Math.max(1, getRecordLength()));
    }

    /**
     * Reads the record count again: from the header (bytes 4 to 7), or else from the file's
     * length past the header.
     */
    protected int refreshRecordCount(boolean fromHeader) throws SQLException {
        if (fromHeader) {
            access.readFully(0, header);
            recordCount = ByteCodec.readIntLE(header, 4, 4);
        } else {
            recordCount = (int) ((access.size() - ByteCodec.readIntLE(header, 8, 2))
                    / getRecordLength());
        }
        return recordCount;
    }

    protected void close() throws SQLException {
        synchronized (openTables) {
            openTables.remove(this);
        }
        access.close();
    }

    /** 2 for a database container (header byte 28, bit 4), whose memo is a DCT and index a DCX. */
    protected int getTableFlags() {
        return header != null && (header[28] & 0x04) != 0 ? 2 : 0;
    }

    protected DatabaseFile getTableFile() {
        return file;
    }

    protected DatabaseFile getFile() {
        return file;
    }

    /** The open table file, whose header DBFIndex reads and marks (bytes 0 and 28). */
    protected FileAccess getDataFile() {
        return access;
    }

    /** The lock type the table's files are opened with. */
    protected int getOpenMode() {
        return lockType;
    }

    /** Closes every open table; one that fails to close does not keep the others open. */
    protected static final void closeAllTables() {
        ArrayList<DbfTable2> tables;
        synchronized (openTables) {
            tables = new ArrayList<DbfTable2>(openTables);
            openTables.clear();
        }
        for (DbfTable2 table : tables) {
            try {
                table.close();
            } catch (SQLException e) {
            }
        }
    }
}
