/*
 * Manages the side file that stores a table's large field values, opened through StorageFactory
 * and optionally encrypted with encryptKey. readBlob turns a field's stored type, offset and size
 * into a byte array, a FileBlob, a FileClob or null, reading through readBytes so decryption is
 * applied in 256-byte units. writeBlob locks the file and passes the data to LobFile. writeRecord
 * uses allocatePage and the shared BlockTable to pack small values into 4096-byte pages.
 * initialize and createTempFile start a file with LobFile's header.
 */
package com.valsalia.sql.paradox;

import com.valsalia.data.ByteCodec;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.SQLState;
import com.valsalia.sql.FileBlob;
import com.valsalia.sql.FileClob;
import com.valsalia.storage.AbstractStorage;
import com.valsalia.storage.ArchiveConfig;
import com.valsalia.storage.ArchiveSource;
import com.valsalia.storage.LockHandle;
import com.valsalia.storage.StorageFactory;

import java.sql.SQLException;

class LobStore {

    protected AbstractStorage file = null;
    protected ArchiveSource lobFile = null;
    protected LobFile entries;
    int encryptKey;
    /**
     * A single BlockTable is reused for every page that is loaded or created, so one page must be
     * finished before the next is loaded.
     */
    BlockTable table = new BlockTable();

    @Override
    protected void finalize() throws SQLException {
        close();
    }

    /**
     * A second call does nothing because file is already null.
     */
    protected synchronized void close() throws SQLException {
        Throwable pendingException = null;
        if (file != null) {
            file.close();
            file = null;
            lobFile = null;
        }
        if (pendingException != null)
            throw (SQLException) pendingException;
    }

    /**
     * Any SQLException from acquireLock is replaced by a message saying another process holds the
     * lock, and the original exception is not kept.
     */
    protected LockHandle lockFile(boolean isTable, int mode) throws SQLException {
        try {
            return file.acquireLock(
                    null, 0, 4, isTable, mode);
        } catch (SQLException e) {
            throw SQLState.SQLException(
                    "Lob file " + file + " has been locked by another process",
                    721152);
        }
    }

    protected final static ArchiveSource openLobFile(
            ParadoxTable3 table) throws SQLException {
        // The side file is the data file's source with the extension MB. If it does not exist,
        // this method throws instead of creating it.
        ArchiveSource lobFile = table.getDataFileHandle().source.withExtension("MB");
        if (lobFile.exists())
            return lobFile;
        throw SQLState.SQLException(
                "Failed to find or open the relative lob file for " + table.getDataFileHandle().source + " .", 212992);
    }

    protected LobStore(int encryptKey, ArchiveSource lobFile,
            int lockMode, int lockScheme, ArchiveConfig config) throws SQLException {
        this.encryptKey = encryptKey;
        this.lobFile = lobFile;

        file = StorageFactory.open(lobFile, lockMode, lockScheme, config);
        // LobFile is built only after file is open, since it is given this store.
        entries = new LobFile(this);
    }

    protected synchronized void setLockMode(int lockMode) throws SQLException {
        file.setLength(lockMode);
    }

    protected Object readBlob(ColumnDescriptor column, short blobType,
            long offset, long size, String encoding) throws SQLException {
        // A blobType of 0xff selects the type 02 layout: a nine-byte header at offset followed by
        // the data. Values 0 to 0x3f select an index entry in a type 03 page.
        if (blobType == 0xff) {

            byte[] type02Blob = new byte[9];
            readBytes(offset, type02Blob);
            // An all-zero header carries no length, so the caller's size is checked against the
            // file length before anything is allocated.
            if (type02Blob[0] == 0 && ByteCodec.readLong(type02Blob, 3, 4) == 0 && type02Blob[1] == 0 && type02Blob[2] == 0
                    && type02Blob[7] == 0 && type02Blob[8] == 0) {
                if (size < 0 || size > Integer.MAX_VALUE
                        || file.size() < offset + 9 + size)
                    throw SQLState.SQLException(
                            "type 02 blob at " + offset + " has unexpected size.",
                            139264);
                byte[] buf = new byte[(int) size];
                readBytes(offset + 9, buf);

                // trim leading zeros, an optional 18-byte prefix and trailing zeros
                int l = 0;
                for (l = 0; l < buf.length; l++) {
                    if (buf[l] != 0)
                        break;
                }
                // For example, with l = 2 and buf[19] zero, l moves to 20, skipping 18 more bytes.
                if (l + 17 < buf.length && buf[l + 17] == (byte) 0)
                    l += 17 + 1;

                int r = buf.length - 1;
                // An all-zero buffer leaves l past r and yields null.
                for (; r > l; r--) {
                    if (buf[r] != 0)
                        break;
                }
                if (l <= r)
                    return ByteArrays.slice(buf, l, r + 1 - l);
                else
                    return null;
            }

            // A type 2 header must store a 4-byte length equal to size, and the data must fit
            // inside the file.
            if (type02Blob[0] == 2 && size == ByteCodec.readLong(type02Blob, 3, 4)
                    && file.size() >= offset + 9 + size) {
                // For SQL type 1113, the first 8 data bytes are skipped.
                if (column.getSqlType() == 1113) {
                    offset += 8;
                    size -= 8;
                }
                if (size <= 0)
                    return null;
                // Values over 4096 bytes are not read. They become a FileClob for type -1
                // (LONGVARCHAR in java.sql.Types) or a FileBlob for any other type, both reading
                // from this store's file.
                if (size > 4096) {
                    switch (column.getSqlType()) {
                        case -1:
                            return new FileClob(file, offset + 9, size, encoding);
                        default:
                            return new FileBlob(file, offset + 9, size, encoding);
                    }
                }
                byte[] buf = new byte[(int) size];
                readBytes(offset + 9, buf);
                return buf;
            }
            throw SQLState.SQLException(
                    "type 02 blob at " + offset + " has unexpected type or size.",
                    139264);

        } else if (blobType >= 0 && blobType <= 0x3f) {
            byte[] header = new byte[12];
            readBytes(offset, header);
            if (header[0] != 3)
                throw SQLState.SQLException(
                        "type 03 blob at " + offset + " has unexpected type.",
                        139264);

            // Index entries are 5 bytes each after a 12-byte header, so blobType 2 reads from
            // offset + 22.
            byte[] index = new byte[5];
            readBytes(offset + 12 + 5 * blobType, index);
            byte last16 = index[4];
            if (last16 < 0 || last16 > 0x10)
                throw SQLState.SQLException(
                        "type 03 blob at " + offset + " is unexpected.",
                        139264);
            int blobOffset = 16 * (index[0] & 0xff);
            // For example, 3 units with last16 = 8 gives 16*3 + 8 - 16 = 40 bytes. blobOffset is
            // relative to offset.
            int blobSize = 16 * (index[1] & 0xff) + last16 - 16;

            // When last16 is 0, the formula comes out 16 bytes short of a full final unit, so a
            // size of blobSize + 16 is accepted. For example, 3 units gives 32, so a size of 48 is
            // read. Any other mismatch with last16 = 0 returns null.
            if (size != blobSize) {
                if (last16 != 0)
                    throw SQLState.SQLException(
                            "type 03 blob at " + offset + " does not have expected size.",
                            139264);
                if (size != blobSize + 16)
                    return null;
                blobSize += 16;
            }

            if (column.getSqlType() == 1113) {
                blobOffset += 8;
                blobSize -= 8;
            }
            if (size <= 0 || blobSize <= 0)
                return null;

            byte[] buf = new byte[(int) blobSize];
            readBytes(offset + blobOffset, buf);
            return buf;

        } else
            throw SQLState.SQLException(
                    "type 03 blob at " + offset + " has an unexpected index value.",
                    139264);

    }

    /**
     * The lock is held for the whole write and is released even if the write throws.
     */
    protected synchronized void writeBlob(BlobHeader header,
            byte[] buffer, int lockMode) throws SQLException {
        LockHandle entryLock = lockFile(false, lockMode);
        try {
            doWriteBlob(header, buffer);
        } finally {
            LockHandle.release(entryLock);
        }
    }

    private void doWriteBlob(BlobHeader header,
            byte[] buffer) throws SQLException {
        entries.writeBlob(this, header, buffer);
    }

    /**
     * Rounds the file end up to a 4096 boundary, so 5000 becomes 8192. Writing a zero at the
     * page's last byte makes the file cover the whole new page.
     */
    protected synchronized long allocatePage() throws SQLException {
        long offset = file.size();
        if (offset % 4096 != 0)
            offset = (offset / 4096 + 1) * 4096;
        file.writeByteAt(offset + 4096 - 1, 0);
        return offset;
    }

    private void writeRecord(BlobHeader header,
            byte[] buffer) throws SQLException {
        int entryIndex = -1;
        BlobEntry entry;
        do {
            // The search resumes after the last index tried, so each retry moves on to a later
            // entry.
            entryIndex = entries.findFreeBlock(entryIndex + 1, table.buffer, buffer.length);
            entry = (BlobEntry) entries.blockTable.get(entryIndex);

            if (entry.offset != 0) {
                BlockTable.load(table, file, entry.offset);
                // A stored page whose first byte is not 3 is discarded and a fresh page is
                // allocated in its place.
                if (table.buffer[0] != 3)
                    entry.offset = 0;
            }

            if (entry.offset == 0) {
                entry.offset = allocatePage();
                BlockTable.init(table);
            }
            header.status = table.allocate(header, buffer);
        } while (header.status < 0);

        header.offset = entry.offset;
        // entry.length now tracks the page's remaining free bytes, and a page with none left is
        // removed from the list.
        entry.length = table.freeSpace();
        if (entry.length <= 0)
            entries.blockTable.remove(entryIndex);

        // The whole page, both slot entries and data, is written before LobFile's header is
        // updated.
        writeBytes(header.offset, table.buffer);
        entries.updateHeader(this);
    }

    protected int initialize() throws SQLException {
        file.truncateAt(0L);
        writeBytes(0, LobFile.createHeader());
        return 1;
    }

    protected ArchiveSource createTempFile(
            int access, int mode, ArchiveConfig config) throws SQLException {
        ArchiveSource file = lobFile.createTemp("TMPM",
                lobFile.getExtension());
        StorageFactory.initialize(file, LobFile.createHeader(), access, config);
        return file;
    }

    protected void readBytes(long offset, byte[] buffer) throws SQLException {
        readDecrypted(this.encryptKey, this.file, offset, buffer);
    }

    // encrypted files are processed in whole 256-byte units
    private final static void readDecrypted(int encryptKey,
            AbstractStorage file, long offset, byte[] buffer) throws SQLException {
        if (encryptKey == 0)
            file.readAt(offset, buffer);
        else {
            // For example, offset 300 with a 10-byte buffer gives packOffset 44, so the read
            // starts at 256 and packedLength 54 rounds up to 256.
            int packOffset = (int) (offset % 256);
            long packedOffset = offset - packOffset;
            int packedLength = buffer.length + packOffset;
            if (packedLength % 256 != 0)
                packedLength += 256 - packedLength % 256;
            // The caller's buffer is decrypted in place only when the request starts on a 256
            // boundary and covers whole units.
            if (packedLength == buffer.length) {
                file.readAt(offset, buffer);
                ParadoxCipher.decrypt(buffer, buffer, encryptKey,
                        packedLength);
            } else {
                byte[] temp = new byte[packedLength];
                file.readAt(packedOffset, temp);
                ParadoxCipher.decrypt(temp, temp, encryptKey, packedLength);
                System.arraycopy(temp, packOffset, buffer, 0, buffer.length);
            }
        }
    }

    protected void writeWithPrefix(long offset,
            byte[] prefix, byte[] data) throws SQLException {
        // Without encryption the two parts go to writePair. With encryption they are joined first
        // so one writeBytes call encrypts them together.
        if (encryptKey == 0)
            file.writePair(offset, prefix, data);
        else {
            byte[] buffer = ByteArrays.copyOf(
                    prefix, 0, prefix.length, prefix.length + data.length);
            System.arraycopy(data, 0, buffer, prefix.length, data.length);
            writeBytes(offset, buffer);
        }
    }

    protected void writeBytes(long offset, byte[] buffer) throws SQLException {
        writeEncrypted(this.encryptKey, this.file, offset, buffer);
    }

    private static void writeEncrypted(int encryptKey,
            AbstractStorage file, long offset, byte[] buffer) throws SQLException {
        if (encryptKey == 0)
            file.writeAt(offset, buffer);
        else {
            int packOffset = (int) (offset % 256);
            long packedOffset = offset - packOffset;
            int packedLength = buffer.length + packOffset;
            if (packedLength % 256 != 0)
                packedLength += 256 - packedLength % 256;
            // Encryption happens in place, so the caller's buffer holds ciphertext after the call.
            if (packedLength == buffer.length) {
                ParadoxCipher.encrypt(buffer, buffer,
                        encryptKey, packedLength);
                file.writeAt(offset, buffer);
            } else {
                // A partial unit is read, decrypted, patched with the new bytes and encrypted
                // again, so the other bytes in the same 256-byte units keep their contents.
                byte[] temp = new byte[packedLength];
                file.readAt(packedOffset, temp);
                ParadoxCipher.decrypt(temp, temp, encryptKey, packedLength);
                System.arraycopy(buffer, 0, temp, packOffset, buffer.length);
                ParadoxCipher.encrypt(temp, temp, encryptKey,
                        packedLength);
                file.writeAt(packedOffset, temp);
            }
        }
    }
}
