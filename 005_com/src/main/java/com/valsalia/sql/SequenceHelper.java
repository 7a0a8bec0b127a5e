/*
 * Stores each sequence's definition in a 39-byte file and coordinates access through one static
 * cache. create, drop and alter wait with waitUntilFree until the file's lock key is free, act on
 * the file, and remove the key in a finally block. loadSequence builds a SequenceGenerator from
 * the file once per sequence key, while other callers poll until it is ready. readSequence
 * advances the generator and writes the new start value back to the file.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.IntHashMap;
import com.dorlafen.global.LazyValue;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;

public class SequenceHelper
{
    /**
     * Holds SequenceGenerator entries for loaded sequences and LazyValue markers placed by
     * waitUntilFree. loadSequence treats a null lookup as the signal to load and any value that is
     * not a generator as pending.
     */
    private static transient ObjectHashMap cache = new ObjectHashMap(200, true);

    protected static SequenceGenerator loadSequence(SequenceValue scurrval) throws SQLException
    {
        Object mine;
        while (true)
        {
            mine = cache.getOrMarkPending(scurrval.sequenceKey, 2000);
            if (mine == null)
            {
                try
                {
                    mine = new SequenceGenerator();
                    readCurrent(scurrval, (SequenceGenerator) mine);
                    cache.put(scurrval.sequenceKey, mine);
                    break;
                }
                catch (SQLException e)
                {
                    // On a read failure the key's entry is set to null and the exception is
                    // rethrown, so no half-built generator is cached.
                    cache.put(scurrval.sequenceKey, null);
                    throw e;
                }
            }
            else if (mine instanceof SequenceGenerator)
            {
                break;
            }
            else
            {
                try
                {
                    // A pending entry is polled every 5 ms with no overall limit in this loop. An
                    // interrupt restores the thread's flag and ends the wait with an SQLException.
                    Thread.sleep(5);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    throw new SQLException("Interrupted while waiting for sequence " + scurrval.sequenceKey, e);
                }
            }
        }
        return (SequenceGenerator) mine;
    }

    /**
     * Returns true when the key has no entry, or when it holds a generator, which is replaced by a
     * LazyValue carrying the remaining wait time. While a LazyValue is present it sleeps 5 ms per
     * pass. With waittime 12 the value goes 12, 7, 2, -3, and it returns false after the third
     * sleep. Any other value falls through to the timeout check without sleeping.
     */
    protected final static boolean waitUntilFree(ObjectHashMap queue, String fileName, int waittime)
    {
        while (true)
        {
            Object obj = queue.getOrMarkPending(fileName, waittime);
            if (obj instanceof LazyValue)
            {
                try
                {
                    Thread.sleep(5L);
                    waittime -= 5;
                }
                catch (InterruptedException ignored)
                {
                }
            }
            else if (obj == null)
            {
                return true;
            }
            else if (obj instanceof SequenceGenerator)
            {
                queue.put(fileName, new LazyValue(waittime));
                return true;
            }
            if (waittime <= 0)
            {
                return false;
            }
        }
    }

    /**
     * Layout: bytes 0-3 sqlType, 4-11 increment, 12-19 start, 20-27 minimum, 28-35 maximum, 36-37
     * cache size, and byte 38 the cycle flag (1 when set). Numbers are written big-endian.
     */
    private static byte[] toBytes(SequenceOptions opts) throws SQLException
    {
        byte[] buf = new byte[39];
        ByteCodec.writeIntBE(opts.sqlType, buf, 0, 4);
        ByteCodec.writeLongBE(opts.increment, buf, 4, 8);
        ByteCodec.writeLongBE(opts.start, buf, 12, 8);
        ByteCodec.writeLongBE(opts.minValue, buf, 20, 8);
        ByteCodec.writeLongBE(opts.maxValue, buf, 28, 8);
        ByteCodec.writeIntBE(opts.cacheSize, buf, 36, 2);
        if (opts.cycle)
        {
            buf[38] = 1;
        }
        return buf;
    }

    private static void fromBytes(SequenceOptions opts, byte[] buf) throws SQLException
    {
        opts.sqlType = ByteCodec.readUnsigned(buf, 0, 4);
        opts.increment = ByteCodec.readLongBE(buf, 4, 8);
        opts.start = ByteCodec.readLongBE(buf, 12, 8);
        opts.minValue = ByteCodec.readLongBE(buf, 20, 8);
        opts.maxValue = ByteCodec.readLongBE(buf, 28, 8);
        opts.cacheSize = ByteCodec.readUnsigned(buf, 36, 2);
        // A stored cache size of 0 is read back as 1, so callers always see at least 1.
        if (opts.cacheSize <= 0)
        {
            opts.cacheSize = 1;
        }
        opts.cycle = buf[38] == 0 ? false : true;
    }

    protected static ResourcePath getSequenceFile(JdbcConnection conn, QualifiedName tableRef) throws SQLException
    {
        // When backingStorage is a file, its parent directory is used as the base for locating the
        // sequence.
        ResourcePath path = conn.getStorageConfig().backingStorage;
        if ((path != null) && path.isFileLike())
        {
            path = path.getParent();
        }
        path = JdbcConnection.locateTable(conn, path, tableRef, new String[] { "SEQ" }, false);
        return path;
    }

    /**
     * Returns 1 when the file is written and 0 when checkCreate declines without throwing.
     */
    protected static int createSequence(JdbcConnection conn, boolean ifnexists, QualifiedName tableRef, IntHashMap parms)
            throws SQLException
    {
        SequenceOptions opts = SequenceOptions.fromOptions(parms);
        ResourcePath seqFile = getSequenceFile(conn, tableRef);

        // A refusal from checkCreate that does not throw yields 0 and leaves the file alone.
        if (!AbstractTable.checkCreate(6, ifnexists, seqFile, false))
        {
            return 0;
        }

        // The lock key, built from the file and the fetch flags, is the cache key that
        // waitUntilFree checks and that the finally block removes.
        String fileName = AbstractTable.lockKey(seqFile, conn.getFetchFlags());
        try
        {
            if (!waitUntilFree(cache, fileName, conn.getStorageConfig().lockTimeout))
            {
                throw SqlErrors.createSqlException("Failed to create sequence " + seqFile + " because it's open.", 4097);
            }
            // The file is first written with null data, then opened and filled with the 39-byte
            // header at offset 0.
            FileFactory.writeAll(seqFile, null, conn.getFetchFlags(), conn.getStorageConfig());

            AbstractByteStore handle = FileFactory.open(seqFile, 1, conn.getFetchFlags(), new StorageConfig(0, null, null, null));
            try
            {
                handle.writeFully(0, toBytes(opts));
            }
            finally
            {
                handle.close();
                handle = null;
            }
        }
        finally
        {
            // Removed whether creation succeeds or fails, which clears any marker waitUntilFree
            // left for this key.
            cache.remove(fileName);
        }
        return 1;
    }

    /*---------------------------------------------DROP--------------------------------------------*/
    protected final static int dropSequence(JdbcConnection conn, boolean ifexists, QualifiedName tableRef)
            throws SQLException
    {
        ResourcePath seqFile = getSequenceFile(conn, tableRef);
        // A missing file gives 0 only when checkExists allows it; otherwise no deletion happens.
        if (!AbstractTable.checkExists(26, ifexists, seqFile))
        {
            return 0;
        }

        String fileName = AbstractTable.lockKey(seqFile, conn.getFetchFlags());
        try
        {
            if (!waitUntilFree(cache, fileName, conn.getStorageConfig().lockTimeout))
            {
                throw SqlErrors.createSqlException("Failed to drop sequence " + seqFile + " because it's open.", 4097);
            }
            seqFile.delete();
        }
        finally
        {
            cache.remove(fileName);
        }
        return 1;
    }

    /*---------------------------------------------ALTER--------------------------------------------*/
    protected static int alterSequence(JdbcConnection connection, QualifiedName tableRef, IntHashMap parms) throws SQLException
    {
        ResourcePath seqFile = getSequenceFile(connection, tableRef);
        // ifexists is passed as false, so a missing file is left to checkExists to handle.
        if (!AbstractTable.checkExists(13, false, seqFile))
        {
            return 0;
        }

        String fileName = AbstractTable.lockKey(seqFile, connection.getFetchFlags());
        try
        {
            if (!waitUntilFree(cache, fileName, connection.getStorageConfig().lockTimeout))
            {
                throw SqlErrors.createSqlException("Failed to alter sequence " + seqFile + " because it's open.", 4097);
            }

            AbstractByteStore handle = FileFactory.open(seqFile, 1, connection.getFetchFlags(),
                    new StorageConfig(0, null, null, null));
            try
            {
                byte[] buf = new byte[39];
                // A file shorter than 39 bytes fails with error 147456 before any option is
                // changed.
                if (handle.readAt(0, buf) < buf.length)
                {
                    throw SqlErrors.createSqlException("An invalid sequence file", 147456);
                }

                SequenceOptions opts = new SequenceOptions();
                fromBytes(opts, buf);
                // Stored values are loaded first and then overridden by parms, so options not
                // named in parms keep their stored values when the whole header is written back.
                SequenceOptions.updateFromOptions(opts, parms);
                handle.writeFully(0, toBytes(opts));
            }
            finally
            {
                handle.close();
                handle = null;
            }
        }
        finally
        {
            cache.remove(fileName);
        }
        return 1;
    }

    /**
     * Fills the generator from the file's header without writing to the file. A path that is not
     * file-like gives error 245760 when isReadOnly() is true, and 212992 otherwise.
     */
    protected static void readCurrent(SequenceValue scurrval, SequenceGenerator sequenceState) throws SQLException
    {
        if (scurrval.sequence.isFileLike())
        {
            AbstractByteStore handle = FileFactory.open(scurrval.sequence, 1, scurrval.connId,
                    new StorageConfig(0, null, null, null));
            try
            {
                byte[] buf = new byte[39];
                if (handle.readAt(0, buf) < buf.length)
                {
                    throw SqlErrors.createSqlException("An invalid sequence file", 147456);
                }

                SequenceOptions opts = new SequenceOptions();
                fromBytes(opts, buf);
                sequenceState.cycle = opts.sqlType;
                sequenceState.valueType = SequenceGenerator.toNumber(opts);
            }
            finally
            {
                handle.close();
                handle = null;
            }
        }
        else if (scurrval.sequence.isReadOnly())
        {
            throw SqlErrors.createSqlException("Failed to get current sequence " + scurrval.sequence
                    + " because there is a directory with the same name.", 245760);
        }
        else
        {
            throw SqlErrors.createSqlException("Failed to get current sequence " + scurrval.sequence + " because it doesn't exist.",
                    212992);
        }
    }

    protected static void readSequence(SequenceValue snextval, SequenceGenerator sequenceState) throws SQLException
    {
        if (snextval.sequence.isFileLike())
        {
            AbstractByteStore handle = FileFactory.open(snextval.sequence, 1, snextval.connId,
                    new StorageConfig(0, null, null, null));
            try
            {
                byte[] buf = new byte[39];
                if (handle.readAt(0, buf) < buf.length)
                {
                    throw SqlErrors.createSqlException("An invalid sequence file", 147456);
                }

                SequenceOptions opts = new SequenceOptions();
                fromBytes(opts, buf);
                sequenceState.cycle = opts.sqlType;
                // advance updates opts.start. Only bytes 12-19 are rewritten, so every other field
                // in the file stays as it was.
                sequenceState.advance(opts);
                ByteCodec.writeLongBE(opts.start, buf, 12, 8);
                handle.writeBytesAt(12, buf, 12, 8);
            }
            finally
            {
                handle.close();
                handle = null;
            }
        }
        else if (snextval.sequence.isReadOnly())
        {
            throw SqlErrors.createSqlException("Failed to get sequence " + snextval.sequence
                    + " because there is a directory with the same name.", 245760);
        }
        else
        {
            throw SqlErrors.createSqlException("Failed to get sequence " + snextval.sequence + " because it doesn't exist.",
                    212992);
        }
    }
}
