/*
 * Creates, alters, drops and reads sequences, each stored as a 39-byte file of options. A shared
 * cache maps a key per sequence file either to its loaded SequenceState or to a placeholder used
 * as a lock. Create, alter and drop wait for that lock with waitForLock and remove the key in
 * finally, so the next loadSequence rereads the file. loadSequence fills the cache on first use,
 * and fetchNext applies the stored options to a state and writes the updated start value back.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ExpiryTime;
import com.dorlafen.global.IntKeyHashMap;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.io.AbstractLobStream;
import com.dorlafen.io.ArchiveNode;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.io.StorageFactory;

public class Sequences {

    /**
     * Shared by all threads; holds loaded SequenceState objects or timed placeholders under each
     * sequence's cache key.
     */
    private static transient ObjectHashMap cache = new ObjectHashMap(200, true);

    protected static SequenceState loadSequence(SequenceRef sequence) throws SQLException {
        Object o = null;
        // Loops until this thread may load the entry or finds a loaded state. A null result lets
        // it read the file and store the state, and a SequenceState is returned as is. Any other
        // value makes it sleep 5 ms and retry.
        for (;;) {
            o = cache.getOrPutTimed(sequence.key, 2000);
            if (o == null) {
                try {
                    SequenceState ss = new SequenceState();
                    readCurrent(sequence, ss);
                    cache.put(sequence.key, ss);
                    return ss;
                } catch (SQLException e) {
                    // On a read error, null is stored for the key before the error is rethrown.
                    cache.put(sequence.key, null);
                    throw e;
                }
            }
            if (o instanceof SequenceState) {
                return (SequenceState) o;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw SqlErrors.create("Interrupted while waiting for sequence " + sequence.key, e);
            }
        }
    }

    /**
     * Returns true once the key is free (null) or holds only a loaded state, which is then
     * replaced by an ExpiryTime placeholder. ExpiryTime values make it sleep 5 ms and take 5 from
     * timeout, and it returns false when timeout reaches zero. Example: timeout 20 allows at most
     * four 5 ms waits.
     */
    protected final static boolean waitForLock(ObjectHashMap cache, String key, int timeout) {
        Object value = null;
        do {
            value = cache.getOrPutTimed(key, timeout);
            if (value instanceof ExpiryTime) {
                try {
                    Thread.sleep(5);
                    timeout -= 5;
                } catch (InterruptedException e) {
                }
            } else {
                if (value == null) {
                    return true;
                }
                if (value instanceof SequenceState) {
                    cache.put(key, new ExpiryTime(timeout));
                    return true;
                }
            }
        } while (timeout > 0);
        return false;
    }

    private static byte[] toBytes(SequenceOptions options) throws SQLException {
        // Layout: sqlType in 4 bytes at 0; increment, start, minValue and maxValue in 8 bytes each
        // at 4, 12, 20 and 28; cacheSize in 2 bytes at 36; and the cycle flag at 38, for 39 bytes
        // in all.
        byte[] bs = new byte[4 + 8 + 8 + 8 + 8 + 2 + 1];
        ByteCodec.writeLong(options.sqlType, bs, 0, 4);
        ByteCodec.writeLong(options.increment, bs, 4, 8);
        ByteCodec.writeLong(options.start, bs, 12, 8);
        ByteCodec.writeLong(options.minValue, bs, 20, 8);
        ByteCodec.writeLong(options.maxValue, bs, 28, 8);
        ByteCodec.writeLong(options.cacheSize, bs, 36, 2);
        if (options.cycle) {
            bs[38] = 1;
        }
        return bs;
    }

    private static void fromBytes(SequenceOptions options, byte[] bs) throws SQLException {
        options.sqlType = ByteCodec.readInt(bs, 0, 4);
        options.increment = ByteCodec.readLong(bs, 4, 8);
        options.start = ByteCodec.readLong(bs, 12, 8);
        options.minValue = ByteCodec.readLong(bs, 20, 8);
        options.maxValue = ByteCodec.readLong(bs, 28, 8);
        options.cacheSize = ByteCodec.readInt(bs, 36, 2);
        // A stored cache size of zero or below reads as 1.
        if (options.cacheSize <= 0) {
            options.cacheSize = 1;
        }
        options.cycle = bs[38] != 0;
    }

    protected static ArchiveNode resolveSequence(BaseConnection con, QualifiedName table) throws SQLException {
        ArchiveNode parent = con.getConnectionProperties().owner;
        // When the owner is a regular file, sequences are looked up in its parent directory.
        if (parent != null && parent.isRegularFile()) {
            parent = parent.getParent();
        }
        return BaseConnection.collectMetaChildren(con, parent, table, new String[] { "SEQ" }, false);
    }

    protected static int createSequence(BaseConnection con, boolean ifNotExists, QualifiedName table, IntKeyHashMap options) throws SQLException {
        SequenceOptions op = SequenceOptions.parse(options);
        ArchiveNode file = resolveSequence(con, table);
        // Returns 0 without writing when checkCreateFile reports nothing to create. Otherwise it
        // returns 1 once the options are written, or fails with 4097 if the lock is not obtained.
        if (AbstractTable.checkCreateFile(6, ifNotExists, file, false)) {
            String key = AbstractTable.buildCacheKey(file, con.getFlags());
            try {
                if (waitForLock(cache, key, con.getConnectionProperties().lockTimeout)) {
                    StorageFactory.writeAll(file, null, con.getFlags(), con.getConnectionProperties());
                    AbstractLobStream s = StorageFactory.openForRead(file, 1, con.getFlags(), new ConnectionSettings(0, null, null, null));
                    try {
                        s.writeBytesAt(0, toBytes(op));
                    } finally {
                        s.close();
                        s = null;
                    }

                    return 1;
                }
                throw SqlErrors.create("Failed to create sequence " + file + " because it's open.", 4097);
            } finally {
                // Removing the key both releases the lock and drops any cached state, even when
                // writing fails.
                cache.remove(key);
            }
        }
        return 0;
    }

    protected final static int dropSequence(BaseConnection con, boolean ifExists, QualifiedName table) throws SQLException {
        ArchiveNode file = resolveSequence(con, table);
        // Returns 1 after deleting the file, or 0 when checkFileState reports nothing to drop.
        if (AbstractTable.checkFileState(26, ifExists, file)) {
            String key = AbstractTable.buildCacheKey(file, con.getFlags());
            try {
                if (waitForLock(cache, key, con.getConnectionProperties().lockTimeout)) {
                    file.delete();
                } else {
                    throw SqlErrors.create("Failed to drop sequence " + file + " because it's open.", 4097);
                }
            } finally {
                cache.remove(key);
            }
            return 1;
        }
        return 0;
    }

    protected static int alterSequence(BaseConnection con, QualifiedName table, IntKeyHashMap options) throws SQLException {
        ArchiveNode file = resolveSequence(con, table);
        if (AbstractTable.checkFileState(13, false, file)) {
            String key = AbstractTable.buildCacheKey(file, con.getFlags());
            try {
                if (waitForLock(cache, key, con.getConnectionProperties().lockTimeout)) {
                    AbstractLobStream s = StorageFactory.openForRead(file, 1, con.getFlags(), new ConnectionSettings(0, null, null, null));
                    try {
                        byte[] bs = new byte[4 + 8 + 8 + 8 + 8 + 2 + 1];
                        // A file shorter than 39 bytes is rejected with 147456 before any option
                        // is changed.
                        if (s.readAt(0, bs) < bs.length) {
                            throw SqlErrors.create("An invalid sequence file", 147456);
                        }
                        SequenceOptions op = new SequenceOptions();
                        fromBytes(op, bs);
                        // The stored options are read first, so only the given options change
                        // before all 39 bytes are written back.
                        SequenceOptions.applyOptions(op, options);
                        s.writeBytesAt(0, toBytes(op));
                    } finally {
                        s.close();
                        s = null;
                    }
                    return 1;
                }
                throw SqlErrors.create("Failed to alter sequence " + file + " because it's open.", 4097);
            } finally {
                cache.remove(key);
            }
        }
        return 0;
    }

    protected static void readCurrent(SequenceRef sequence, SequenceState ss) throws SQLException {
        // For a regular file, the type and state are loaded; a directory with that name fails with
        // 245760 and a missing file with 212992.
        if (sequence.file.isRegularFile()) {
            AbstractLobStream s = StorageFactory.openForRead(sequence.file, 1, sequence.flags, new ConnectionSettings(0, null, null, null));
            try {
                byte[] bs = new byte[4 + 8 + 8 + 8 + 8 + 2 + 1];
                if (s.readAt(0, bs) < bs.length) {
                    throw SqlErrors.create("An invalid sequence file", 147456);
                }
                SequenceOptions op = new SequenceOptions();
                fromBytes(op, bs);
                ss.sqlType = op.sqlType;
                ss.state = SequenceState.fromOptions(op);
            } finally {
                s.close();
                s = null;
            }
        } else if (sequence.file.isDirectory()) {
            throw SqlErrors.create("Failed to get current sequence " + sequence.file
                    + " because there is a directory with the same name.", 245760);
        } else {
            throw SqlErrors.create("Failed to get current sequence " + sequence.file
                    + " because it doesn't exist.", 212992);
        }
    }

    protected static void fetchNext(SequenceRef sequence, SequenceState ss) throws SQLException {
        if (sequence.file.isRegularFile()) {
            AbstractLobStream s = StorageFactory.openForRead(sequence.file, 1, sequence.flags, new ConnectionSettings(0, null, null, null));
            try {
                byte[] bs = new byte[4 + 8 + 8 + 8 + 8 + 2 + 1];
                if (s.readAt(0, bs) < bs.length) {
                    throw SqlErrors.create("An invalid sequence file", 147456);
                }
                SequenceOptions op = new SequenceOptions();
                fromBytes(op, bs);
                ss.sqlType = op.sqlType;
                // After ss.apply, op.start is written back over the 8-byte start field at offset
                // 12 only, leaving the other stored fields untouched.
                ss.apply(op);
                ByteCodec.writeLong(op.start, bs, 4 + 8, 8);
                s.writeAt2(4 + 8, bs, 4 + 8, 8);
            } finally {
                s.close();
                s = null;
            }
        } else if (sequence.file.isDirectory()) {
            throw SqlErrors.create("Failed to get sequence " + sequence.file
                    + " because there is a directory with the same name.", 245760);
        } else {
            throw SqlErrors.create("Failed to get sequence " + sequence.file + " because it doesn't exist.",
                    212992);
        }
    }

}
