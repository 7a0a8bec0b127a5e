/*
 * Creates, drops and alters sequences, each stored as a file with a 39-byte header, and reads or
 * advances their current value. A static table shared by every caller maps each key to either a
 * loaded SequenceCache or the lockObject marker. openSequence fills the table lazily, while
 * create, drop and alter place the marker under the file's path key while they work and remove the
 * entry afterwards. Every reader and writer goes through serializeHeader and deserializeHeader, so
 * all of them use the same field offsets.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.FileAccess;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.IntHashMap;
import com.valsalia.global.LockTable;
import com.valsalia.global.OpenOptions;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ObjectId;

import java.sql.SQLException;

/**
 * 序列文件操作：创建、删除、修改
 */
public class SequenceUtil {
    /**
     * Shared by all threads: an entry is absent or null (free), the lockObject marker (busy), or a
     * SequenceCache (loaded and free).
     */
    private static transient LockTable lockTable = new LockTable(200, true);
    /**
     * Sentinel stored in lockTable; only its identity is checked, and it never holds data.
     */
    private static transient Object lockObject = new Object();

    protected static SequenceCache openSequence(SequenceRef sequenceRef) throws SQLException {
        Object obj = null;

        while (true) {
            // lockObject marks an entry that is still being loaded by another thread
            if ((obj = lockTable.putIfAbsent(sequenceRef.cacheKey, lockObject)) == null) {
                try {
                    SequenceCache sequenceWrap = new SequenceCache();
                    loadCurrentValue(sequenceRef, sequenceWrap);
                    // Replacing the marker with the loaded cache ends the wait of any thread
                    // looping below.
                    lockTable.put(sequenceRef.cacheKey, sequenceWrap);
                    return sequenceWrap;
                } catch (SQLException e) {
                    // On failure the marker is replaced by null, which acquireLock treats as free,
                    // so a failed load does not block later create, drop or alter; the exception
                    // is then rethrown.
                    lockTable.put(sequenceRef.cacheKey, null);
                    throw e;
                }
            }

            if (obj instanceof SequenceCache) {
                return (SequenceCache) obj;
            }

            // The entry is a marker, meaning a load or change is in progress, so the thread waits
            // 5 ms and tries again; this loop has no timeout.
            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {
                ;
            }
        }
    }

    /**
     * Loops until the key is absent or holds a SequenceCache, then claims it by storing
     * lockObject, which also replaces any cached SequenceCache. Each 5 ms sleep takes 10 from
     * timeout: a timeout of 100 checks the key ten times before returning false, and a timeout of
     * zero or less still gets one check.
     */
    protected static final boolean acquireLock(LockTable table, String key, int timeout) {
        do {
            // The check and the claim happen under the table's monitor, so two callers cannot both
            // see the key as free.
            synchronized (table) {
                Object current = table.get(key);
                if (current == null || current instanceof SequenceCache) {
                    table.put(key, lockObject);
                    return true;
                }
            }

            try {
                Thread.sleep(5L);
                timeout -= 10;
            } catch (InterruptedException e) {
                ;
            }
        } while (timeout > 0);

        return false;
    }

    // 39-byte sequence file header
    private static byte[] serializeHeader(SequenceSpec sequenceSpec) throws SQLException {
        // Layout: increment at 0 (4 bytes); start at 4, current value at 12, minimum at 20 and
        // maximum at 28 (8 bytes each); cache size at 36 (2 bytes); cycle flag at 38.
        byte[] header = new byte[39];
        ByteConverter.write(sequenceSpec.increment, header, 0, 4);
        ByteConverter.write(sequenceSpec.start, header, 4, 8);
        ByteConverter.write(sequenceSpec.currentValue, header, 12, 8);
        ByteConverter.write(sequenceSpec.minValue, header, 20, 8);
        ByteConverter.write(sequenceSpec.maxValue, header, 28, 8);
        ByteConverter.write(sequenceSpec.cacheSize, header, 36, 2);
        // A new array is zero-filled, so a non-cycling sequence leaves byte 38 as 0.
        if (sequenceSpec.cycle) {
            header[38] = 1;
        }

        return header;
    }

    private static void deserializeHeader(SequenceSpec sequenceSpec, byte[] header) throws SQLException {
        sequenceSpec.increment = ByteConverter.readInt(header, 0, 4);
        sequenceSpec.start = ByteConverter.readLong(header, 4, 8);
        sequenceSpec.currentValue = ByteConverter.readLong(header, 12, 8);
        sequenceSpec.minValue = ByteConverter.readLong(header, 20, 8);
        sequenceSpec.maxValue = ByteConverter.readLong(header, 28, 8);
        sequenceSpec.cacheSize = ByteConverter.readInt(header, 36, 2);
        // A stored cache size of zero or less is read as 1; alterSequence then writes that 1 back
        // to disk.
        if (sequenceSpec.cacheSize <= 0) {
            sequenceSpec.cacheSize = 1;
        }

        sequenceSpec.cycle = header[38] != 0;
    }

    /**
     * Create, drop and alter all find the sequence file through this helper, in the database's
     * configured directory.
     */
    protected static DbFile getSequenceFile(Database database, ObjectId sequenceId) {
        return Database.resolveFile(database, database.getOptions().directory, sequenceId, true, "SEQ", true);
    }

    protected static int createSequence(Database database, boolean ifNotExists, ObjectId sequenceId, IntHashMap options) throws SQLException {
        SequenceSpec spec = SequenceSpec.fromOptions(options);
        DbFile file = getSequenceFile(database, sequenceId);
        // An existing plain file returns 0 when ifNotExists is set; an existing directory with
        // that name is an error whether or not the flag is set.
        if (DbFile.exists(file, database.getAccessMode())) {
            if (DbFile.isFile(file, database.getAccessMode())) {
                if (ifNotExists) {
                    return 0;
                }

                throw SQLState.SQLException("Failed to create sequence " + file + " because it exists.", 786694);
            }

            throw SQLState.SQLException("Failed to create sequence " + file + " because there is a directory with the same name.", 245760);
        }

        String pathKey = AbstractTable.buildPathKey(file, database.getAccessMode());

        boolean locked = false;
        try {
            // If another operation holds the path key longer than lockWaitTime, the create fails
            // and reports the sequence as open.
            if (locked = acquireLock(lockTable, pathKey, database.getOptions().lockWaitTime)) {
                DbFile.writeAll(file, null, database.getAccessMode(), database.getOptions());
                FileAccess access = DbFile.open(file, 1, database.getAccessMode(), new OpenOptions(0, null, null, null));

                try {
                    // The handle is released in finally, so it is freed even if serialising or
                    // writing throws.
                    access.writeAt(0L, serializeHeader(spec));
                } finally {
                    access.release();
                    access = null;
                }

                return 1;
            }

            throw SQLState.SQLException("Failed to create sequence " + file + " because it's open.", 4097);
        } finally {
            // Only a caller that actually claimed the key removes it. Removing the entry leaves
            // the key free and does not restore any earlier cache.
            if (locked) {
                lockTable.remove(pathKey);
            }
        }
    }

    protected static final int dropSequence(Database database, boolean ifExists, ObjectId sequenceId) throws SQLException {
        DbFile file = getSequenceFile(database, sequenceId);
        // A missing file returns 0 when ifExists is set and is an error otherwise; a directory
        // with that name is always an error.
        if (!DbFile.exists(file, database.getAccessMode())) {
            if (ifExists) {
                return 0;
            } else {
                throw SQLState.SQLException("Failed to drop sequence " + file + " because it doesn't exist.", 212992);
            }
        } else if (!DbFile.isFile(file, database.getAccessMode())) {
            throw SQLState.SQLException("Failed to drop sequence " + file + " because it is a directory, not a file.", 212992);
        } else {
            String pathKey = AbstractTable.buildPathKey(file, database.getAccessMode());

            int result;
            boolean locked = false;
            try {
                // If the key cannot be claimed in time, the sequence is reported as open, and
                // locked stays false so finally does not touch the other holder's entry.
                if (!(locked = acquireLock(lockTable, pathKey, database.getOptions().lockWaitTime))) {
                    throw SQLState.SQLException("Failed to drop sequence " + file + " because it's open.", 4097);
                }

                DbFile.deleteFile(file);
                result = 1;
            } finally {
                if (locked) {
                    lockTable.remove(pathKey);
                }
            }

            return result;
        }
    }

    protected static int alterSequence(Database database, ObjectId sequenceId, IntHashMap options) throws SQLException {
        DbFile file = getSequenceFile(database, sequenceId);
        // Only a plain file is altered; a directory and a missing file each raise their own error
        // below.
        if (DbFile.isFile(file, database.getAccessMode())) {
            String pathKey = AbstractTable.buildPathKey(file, database.getAccessMode());

            boolean locked = false;
            try {
                if (locked = acquireLock(lockTable, pathKey, database.getOptions().lockWaitTime)) {
                    FileAccess access = DbFile.open(file, 1, database.getAccessMode(), new OpenOptions(0, null, null, null));

                    try {
                        byte[] header = new byte[39];
                        // A short read means the file holds fewer than 39 header bytes, so it is
                        // rejected instead of being decoded from zeros.
                        if (access.readAt(0L, header) < header.length) {
                            throw SQLState.SQLException("An invalid sequence file", 147456);
                        }

                        SequenceSpec spec = new SequenceSpec();
                        deserializeHeader(spec, header);
                        // The stored spec is read, changed by the options, and the full header is
                        // written back at offset 0.
                        SequenceSpec.alterOptions(spec, options);
                        access.writeAt(0L, serializeHeader(spec));
                    } finally {
                        access.release();
                        access = null;
                    }

                    return 1;
                }

                throw SQLState.SQLException("Failed to alter sequence " + file + " because it's open.", 4097);
            } finally {
                if (locked) {
                    lockTable.remove(pathKey);
                }
            }
        } else if (DbFile.isDirectory(file, database.getAccessMode())) {
            throw SQLState.SQLException("Failed to alter sequence " + file + " because there is a directory with the same name.", 245760);
        } else {
            throw SQLState.SQLException("Failed to alter sequence " + file + " because it doesn't exist.", 786694);
        }
    }

    /**
     * Reads the header without writing to the file. The cache gets the increment and the value
     * that SequenceCache.currentValueOf computes from the decoded spec; openSequence uses this to
     * fill a new cache.
     */
    protected static void loadCurrentValue(SequenceRef sequenceRef, SequenceCache sequenceWrap) throws SQLException {
        if (DbFile.isFile(sequenceRef.file, sequenceRef.storage)) {
            FileAccess access = DbFile.open(sequenceRef.file, 1, sequenceRef.storage, new OpenOptions(0, null, null, null));

            try {
                byte[] header = new byte[39];
                if (access.readAt(0L, header) < header.length) {
                    throw SQLState.SQLException("An invalid sequence file", 147456);
                }

                SequenceSpec spec = new SequenceSpec();
                deserializeHeader(spec, header);
                sequenceWrap.increment = spec.increment;
                sequenceWrap.currentValue = SequenceCache.currentValueOf(spec);
            } finally {
                access.release();
                access = null;
            }
        } else {
            if (DbFile.isDirectory(sequenceRef.file, sequenceRef.storage)) {
                throw SQLState.SQLException("Failed to get current sequence " + sequenceRef.file + " because there is a directory with the same name.", 245760);
            }

            throw SQLState.SQLException("Failed to get current sequence " + sequenceRef.file + " because it doesn't exist.", 786694);
        }
    }

    /**
     * Like loadCurrentValue, but the cache reserves a block through reserveBlock on the decoded
     * spec, and the spec's current value after that call is written back to the file.
     */
    protected static void loadSequence(SequenceRef sequenceRef, SequenceCache sequenceWrap) throws SQLException {
        if (DbFile.isFile(sequenceRef.file, sequenceRef.storage)) {
            FileAccess access = DbFile.open(sequenceRef.file, 1, sequenceRef.storage, new OpenOptions(0, null, null, null));

            try {
                byte[] header = new byte[39];
                if (access.readAt(0L, header) < header.length) {
                    throw SQLState.SQLException("An invalid sequence file", 147456);
                }

                SequenceSpec spec = new SequenceSpec();
                deserializeHeader(spec, header);
                sequenceWrap.increment = spec.increment;
                sequenceWrap.reserveBlock(spec);
                // persist only the advanced current value
                ByteConverter.write(spec.currentValue, header, 12, 8);
                // Writes the 8 bytes starting at array index 12 to file position 12, which is the
                // current-value slot in serializeHeader, and leaves the other header fields on
                // disk as they were.
                access.writeAt(12L, header, 12, 8);
            } finally {
                access.release();
                access = null;
            }
        } else {
            // The directory and missing-file cases use the same codes as in loadCurrentValue.
            if (DbFile.isDirectory(sequenceRef.file, sequenceRef.storage)) {
                throw SQLState.SQLException("Failed to get sequence " + sequenceRef.file + " because there is a directory with the same name.", 245760);
            }

            throw SQLState.SQLException("Failed to get sequence " + sequenceRef.file + " because it doesn't exist.", 786694);
        }
    }
}
