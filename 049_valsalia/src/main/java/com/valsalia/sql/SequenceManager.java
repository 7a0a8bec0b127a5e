/*
 * Creates, drops and alters sequence files and reads values from them; each file holds a fixed
 * 39-byte header that encodeHeader writes and decodeHeader reads. The static locks table is shared
 * by all callers. Create, drop and alter each claim a file key with acquireLock, do their file
 * work and remove the key in a finally block. getSequence uses the sequence name as its key to
 * load a SequenceGenerator once and cache it there. A key's value is lockToken while it is held, a
 * cached SequenceGenerator, or null.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.AbstractDataFile;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.global.AlterSpec;
import com.valsalia.global.CharUtil;
import com.valsalia.global.ObjectHashTable;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnMeta;

import java.sql.SQLException;

/**
 * Sequence Manager
 */
public class SequenceManager {
    /**
     * Lock entries and cached sequence generators
     */
    private static transient ObjectHashTable locks = 
            new ObjectHashTable(200, true);

    /**
     * Placeholder marking an entry as locked
     */
    private static final transient Object lockToken = new Object();

    /**
     * Starts from the owner in the connection's file options; when that owner is itself a regular
     * file, its parent directory is used instead, and "SEQ" is passed to resolveTablePath.
     */
    protected static AbstractFile getSequenceFile(BaseConnection cn,ColumnMeta filePath)
                                            throws SQLException {
        AbstractFile dir = cn.getFileOptions().owner;
        if (dir != null && dir.isUncompressedFile())
            dir = dir.getParentFile();
        return BaseConnection.resolveTablePath(cn, dir, filePath, "SEQ", false);
    }
    /**
     * Returns 1 after creating the file, and 0 when the file exists and allowDuplicates is set. An
     * existing file without that flag is an error, and so is a directory at the path.
     * SequenceSpec.fromOptions runs before any file or lock work.
     */
    protected static int createSequence(BaseConnection cn, boolean allowDuplicates,
                                        ColumnMeta filePath,
                                        AlterSpec alterAction)
                                 throws SQLException {
        SequenceSpec sequence = SequenceSpec.fromOptions(alterAction);
        AbstractFile sequenceFile = getSequenceFile(cn,filePath);

        if (sequenceFile.exists()) {
            if (sequenceFile.isUncompressedFile()) {
                if (allowDuplicates) {
                    return 0;
                }

                throw SQLState.SQLException("Failed to create sequence " +
                                            sequenceFile + 
                                            " because it exists.",
                                            786710);
            } else {
                throw SQLState.SQLException("Failed to create sequence " +
                                            sequenceFile + 
                                            " because there is a directory with the same name.",
                                            245760);
            }
        }

        // Lock key for this file; drop and alter make the same AbstractTable2.buildKey call, so
        // all three contend on one entry.
        String sequenceFileKey = AbstractTable2.buildKey(sequenceFile, 
                                                         cn.getMaxBlockSize());

        try {
            int timeout = cn.getFileOptions().timeout;

            // If the key stays locked past the timeout, the create fails; the outer finally still
            // removes the key.
            if (!acquireLock(locks, sequenceFileKey, timeout)) {
                throw SQLState.SQLException("Failed to create sequence " +
                                            sequenceFile + 
                                            " because it's open.",
                                            4097);
            }

            // The file is initialized and then opened with a fresh FileOptions rather than the
            // connection's, and the header is written at offset 0.
            FileFactory.initialize(sequenceFile, null, cn.getMaxBlockSize(), 
                                           cn.getFileOptions());

            AbstractDataFile handle = FileFactory.open(sequenceFile, 
                                             1, 
                                             cn.getMaxBlockSize(), 
                                             new FileOptions(0,
                                                     null, null, null));

            try {
                byte[] data = encodeHeader(sequence);
                handle.writeAt(0L, data);
            } finally {
                // Releasing in finally frees the handle even when the write throws; the outer
                // finally then clears the lock entry.
                handle.release();
                handle = null;
            }
        } finally {
            locks.remove(sequenceFileKey);
        }
        return 1;
    }
    /**
     * Returns 1 after deleting, and 0 for a missing file when ignoreNotExist is set; a directory
     * at the path is always an error. The delete runs under the same lock entry that create and
     * alter use.
     */
    protected static final int dropSequence(BaseConnection cn, boolean ignoreNotExist,
                                            ColumnMeta filePath)
                                      throws SQLException {
        AbstractFile sequenceFile = getSequenceFile(cn,filePath);

        if (!sequenceFile.exists()) {
            if (ignoreNotExist) {
                return 0;
            }

            throw SQLState.SQLException("Failed to drop sequence " +
                                        sequenceFile + 
                                        " because it doesn't exist.", 
                                        212992);
        }

        if (!sequenceFile.isUncompressedFile()) {
            throw SQLState.SQLException("Failed to drop sequence " +
                                        sequenceFile + 
                                        " because it is a directory, not a file.",
                                        212992);
        }

        String sequenceFileKey = AbstractTable2.buildKey(sequenceFile, 
                                                         cn.getMaxBlockSize());

        try {
            int timeout = cn.getFileOptions().timeout;

            if (!acquireLock(locks, sequenceFileKey, timeout)) {
                throw SQLState.SQLException("Failed to drop sequence " +
                                            sequenceFile + 
                                            " because it's open.",
                                            4097);
            }

            sequenceFile.delete();
        } finally {
            locks.remove(sequenceFileKey);
        }
        return 1;
    }
    /**
     * Reads the header, lets SequenceSpec.alterOptions change it and writes all 39 bytes back
     * under the file's lock entry. A path that is not a regular file fails before locking; the
     * message names a directory when isCompressedOrMemory is true and a missing file otherwise.
     */
    protected static int alterSequence(BaseConnection cn, 
            ColumnMeta pathExpr, AlterSpec options)
                                throws SQLException {
        AbstractFile sequenceFile = getSequenceFile(cn,pathExpr);

        if (!sequenceFile.isUncompressedFile()) {
            if (sequenceFile.isCompressedOrMemory()) {
                throw SQLState.SQLException("Failed to alter sequence " +
                                            sequenceFile + 
                                            " because there is a directory with the same name.",
                                            245760);
            } else {
                throw SQLState.SQLException("Failed to alter sequence " +
                                            sequenceFile + 
                                            " because it doesn't exist.",
                                            786710);
            }
        }

        String sequenceFileKey = AbstractTable2.buildKey(sequenceFile, 
                                                         cn.getMaxBlockSize());

        try {
            int timeout = cn.getFileOptions().timeout;

            if (!acquireLock(locks, sequenceFileKey, timeout)) {
                throw SQLState.SQLException("Failed to alter sequence " +
                                            sequenceFile + 
                                            " because it's open.",
                                            4097);
            }

            AbstractDataFile handle = FileFactory.open(sequenceFile,
                                             1, 
                                             cn.getMaxBlockSize(), 
                                             new FileOptions(0,
                                                     null, null, null));

            try {
                byte[] buf = new byte[39];

                // A header shorter than 39 bytes is rejected as an invalid sequence file, and the
                // alter stops before writing.
                if (handle.readAt(0L, buf) < buf.length) {
                    throw SQLState.SQLException("An invalid sequence file",
                                                147456);
                }

                SequenceSpec sequence = new SequenceSpec();
                decodeHeader(sequence, buf);
                SequenceSpec.alterOptions(sequence, options);
                
                handle.writeAt(0L, encodeHeader(sequence));
            } finally {
                handle.release();
                handle = null;
            }
        } finally {
            locks.remove(sequenceFileKey);
        }
        return 1;
    }
    /**
     * Returns the cached generator for oper.sequenceName and loads it from the file on first use.
     * A null result from putIfAbsent sends this caller down the loading path with lockToken in
     * place. A SequenceGenerator result is returned as it is. Any other result makes the caller
     * sleep 5 ms and retry, with no limit on retries.
     */
    protected static SequenceGenerator getSequence(SequenceFunction oper)
                                            throws SQLException {
        while (true) {
            Object cached = locks.putIfAbsent(oper.sequenceName, 
                                              lockToken);

            if (cached == null) { // locked
                try {
                    SequenceGenerator gen = new SequenceGenerator();
                    readCurrentValue(oper, gen);
                    // Replacing the token with the generator is what lets the callers waiting in
                    // the loop return.
                    locks.put(oper.sequenceName, gen); // caching it

                    return gen;
                } catch (SQLException e) {
                    // On a failed load the entry is set to null before rethrowing, so it no longer
                    // holds lockToken.
                    locks.put(oper.sequenceName, null);
                    throw e;
                }
            }

            if (cached instanceof SequenceGenerator) {
                return (SequenceGenerator) cached;
            }

            // wait for it
            try {
                // Interrupts are caught and ignored, so the wait goes on.
                Thread.sleep(5L);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Builds the 39-byte sequence file header.
     */
    private static byte[] encodeHeader(SequenceSpec spec)
                                throws SQLException {
        // Layout: bytes 0-3 hold sqlType, 4-11 increment, 12-19 startValue, 20-27 minValue, 28-35
        // maxValue, 36-37 cacheSize and 38 the cycle flag. decodeHeader reads the same offsets,
        // and readSequence rewrites only bytes 12-19.
        byte[] data = new byte[39];

        CharUtil.putInt(spec.sqlType, data, 0, 4);
        CharUtil.putLong(spec.increment, data, 4, 8);
        CharUtil.putLong(spec.startValue, data, 12, 8);
        CharUtil.putLong(spec.minValue, data, 20, 8);
        CharUtil.putLong(spec.maxValue, data, 28, 8);
        CharUtil.putInt(spec.cacheSize, data, 36, 2);

        // Byte 38 stays 0 when cycle is false, because a new Java byte array starts all zeros.
        if (spec.cycle) {
            data[38] = (byte) 1;
        }

        return data;
    }

    /**
     * Fills spec from a 39-byte header as the inverse of encodeHeader. A stored cacheSize of 0 or
     * less reads back as 1, and any nonzero byte 38 means cycle.
     */
    private static void decodeHeader(SequenceSpec spec, byte[] data)
                              throws SQLException {
        spec.sqlType = CharUtil.getInt(data, 0, 4);
        spec.increment = CharUtil.getLong(data, 4, 8);
        spec.startValue = CharUtil.getLong(data, 12, 8);
        spec.minValue = CharUtil.getLong(data, 20, 8);
        spec.maxValue = CharUtil.getLong(data, 28, 8);
        spec.cacheSize = CharUtil.getInt(data, 36, 2);

        if (spec.cacheSize <= 0) {
            spec.cacheSize = 1;
        }

        spec.cycle = (data[38] != 0);
    }
    /**
     * Loads the header into r without writing: r.count gets the stored sqlType, and r.value comes
     * from SequenceGenerator.toNumber. ez.handle is passed to open where the other methods pass
     * cn.getMaxBlockSize().
     */
    protected static void readCurrentValue(SequenceFunction ez, SequenceGenerator r)
                                    throws SQLException {
        if (ez.sequence.isUncompressedFile()) {
            AbstractDataFile handle = FileFactory.open(ez.sequence,
                                             1, ez.handle,
                                             new FileOptions(0,
                                                     null, null, null));

            try {
                byte[] buf = new byte[39];

                if (handle.readAt(0L, buf) < buf.length) {
                    throw SQLState.SQLException("An invalid sequence file",
                                                147456);
                }

                SequenceSpec spec = new SequenceSpec();
                decodeHeader(spec, buf);
                r.count = spec.sqlType;
                r.value = SequenceGenerator.toNumber(spec);
            } finally {
                handle.release();
                handle = null;
            }

            return;
        }

        // A path that is not a regular file fails with the directory message when
        // isCompressedOrMemory holds; otherwise it fails as missing, with code 786710.
        if (ez.sequence.isCompressedOrMemory()) {
            throw SQLState.SQLException("Failed to get current sequence " +
                                        ez.sequence + 
                                        " because there is a directory with the same name.",
                                        245760);
        } else {
            throw SQLState.SQLException("Failed to get current sequence " +
                                        ez.sequence + 
                                        " because it doesn't exist.",
                                        786710);
        }
    }
    
    /**
     * Works like readCurrentValue, but r.generate works on the decoded spec, and whatever
     * startValue it leaves is stored back, so the next decode of this file sees that value. A
     * missing file reports code 212992 here, as in dropSequence.
     */
    protected static void readSequence(SequenceFunction ez, SequenceGenerator r)
                                 throws SQLException {
        if (ez.sequence.isUncompressedFile()) {
            AbstractDataFile handle = FileFactory.open(ez.sequence,
                                             1, ez.handle,
                                             new FileOptions(0,
                                                     null, null, null));

            try {
                byte[] buf = new byte[39];

                if (handle.readAt(0L, buf) < buf.length) {
                    throw SQLState.SQLException("An invalid sequence file",
                                                147456);
                }

                SequenceSpec spec = new SequenceSpec();
                decodeHeader(spec, buf);
                r.count = spec.sqlType;
                r.generate(spec);
                // only the start value is written back
                CharUtil.putLong(spec.startValue, buf, 12, 8);
                handle.writeRange(12L, buf, 12, 8);
            } finally {
                handle.release();
                handle = null;
            }

            return;
        }

        if (ez.sequence.isCompressedOrMemory()) {
            throw SQLState.SQLException("Failed to get sequence " +
                                        ez.sequence + 
                                        " because there is a directory with the same name.",
                                        245760);
        }

        throw SQLState.SQLException("Failed to get sequence " +
                                    ez.sequence + 
                                    " because it doesn't exist.",
                                    212992);
    }

    /**
     * Polls until seqFile maps to nothing or to a cached SequenceGenerator, then puts lockToken
     * there inside the locks monitor, which drops any cached generator. Each failed try sleeps 5
     * ms but subtracts 10 from timeout, so timeout 100 gives 10 tries and timeout 0 or less gives
     * one try before returning false. An interrupted sleep skips the subtraction.
     */
    protected static final boolean acquireLock(ObjectHashTable locks,
                                               String seqFile, int timeout) {
        do {
            synchronized (locks) {
                Object object = locks.get(seqFile);

                if (object == null || object instanceof SequenceGenerator) { // lock it
                    locks.put(seqFile, lockToken);

                    return true;
                }
            }

            try {
                Thread.sleep(5L);
                timeout -= 10;
            } catch (InterruptedException e) {
            }
        } while (timeout > 0);

        return false;
    }
}
