/*
 * Registers the driver as a user in the shared PDOXUSRS.NET file and holds a one-byte region lock
 * marking that user as active. getShared keeps one manager per resolved file through weak
 * references; the first call constructs it and runs openLock. Under a lock on byte 0, openLock
 * reads the whole file, reuses a matching user entry whose lock is free or adds a new one, and
 * locks byte 0x8000 plus that entry's lock offset. closeFiles releases that lock and closes the
 * file, also when the manager is finalized.
 */
package com.valsalia.sql.paradox;

import com.valsalia.concurrent.BufferedDbFile;
import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.FileHandle;
import com.valsalia.concurrent.FileUtil;
import com.valsalia.concurrent.RegionLock;
import com.valsalia.concurrent.TableContext;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.ObjectCache;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;

import java.sql.SQLException;

/**
 * Registers this driver as a user in PDOXUSRS.NET and holds its user lock.
 */
public class NetLockManager {

    /**
     * Weak references let an unused manager be collected, and finalize then releases its lock.
     */
    private static ObjectCache instances
             = new ObjectCache (100, true);

    private DbFile fileSystem = null;
    private FileHandle netFile = null;
    private RegionLock lockHandle = null;
    /**
     * Lock offset of this driver's user entry; the held byte is at 0x8000 plus this value.
     */
    protected int lockOffset = 0;
    /**
     * Position of the user entry within the user table.
     */
    protected int lockIndex = 0;

    private int retryCount = 3;
    private int blockSize = 4096;

    private final String lockName = "_hxtt_paradox_";

	protected static NetLockManager getShared (
	      TableContext instance,
	      DbFile            dataModel
    ) throws java.sql.SQLException {
		Object cached = null;
		NetLockManager shared;

        // Lookup and creation happen under one lock, so concurrent callers for the same file share
        // a manager; if openLock throws, nothing is cached.
        synchronized (instances) {
			cached = instances.get(dataModel.resolve("PDOXUSRS.NET", "NET"));
			shared = (cached == null) ? null
                : (NetLockManager)((java.lang.ref.WeakReference)cached).get();

			if (shared == null) {
				shared
                    = new NetLockManager(dataModel);
                shared.openLock (instance);

				cached = new java.lang.ref.WeakReference (shared);
				instances.put(
                    shared.fileSystem, cached
				);
			}
		}

		return shared;
	}

    protected NetLockManager(
        DbFile fs
    ) throws java.sql.SQLException
    {
        fileSystem = fs.resolve("PDOXUSRS.NET", "NET");
        // Buffered files get half the block size, 2048 instead of 4096.
        if (fileSystem instanceof BufferedDbFile) {
            blockSize >>= 1;
        }
    }

    @Override
    protected void finalize() {
        try {
            closeFiles();
        } catch (java.sql.SQLException ignored) {}
    }

    protected void closeFiles(
    ) throws java.sql.SQLException {
        // Nested finally blocks close the file even if releasing the lock throws, and both fields
        // end null, so a second call does nothing.
        try {
            if (lockHandle != null) {
                try {
                    RegionLock.release(
                        lockHandle
                    );
                } finally {
                    lockHandle = null;
                }
            }
        } finally {
            if (netFile != null) {
                try {
                    netFile.close();
                } finally {
                    netFile = null;
                }
            }
        }
    }

    /**
     * Finds or adds this driver's user entry in PDOXUSRS.NET and locks it.
     * @throws java.sql.SQLException If the file is invalid or can't be locked.
     */
    protected void openLock (
        TableContext instance
    ) throws java.sql.SQLException
    {
        byte[] buffer;
        int allLocks;
        int lockUsed;
        int index;
        int otoffset = 14; // first user entry
        int ntindex = 10214; // 14+34*300
        int otindex = 1;
        int ntcount = 0;
        byte[] userName;

        RegionLock fileLock = null;
        try {
            netFile =
                FileUtil.
                    openShared(
                        fileSystem,
                        retryCount,
                        blockSize,
                        instance,

                        0x4000
                    );

            // the whole file is read and written while this lock is held
            fileLock =
                netFile
                    .lock(
                        null, 0L, 1L, false, 60000
                    )
            ;

            // 13030 is 10214 (14 + 300 user entries of 34 bytes) plus 128 entries of 22 bytes; a
            // file of any other length gets a fresh header.
            if (fileSystem.length() != 13030L) {
                // a fresh file: write the header and extend it to its full size
                buffer = new byte[] {4, 0, 0, 0, 0, 0, 0, 0, 56, -80, -2, 4};
                netFile.write(0L, buffer);
                netFile.writeByte(13029L, 0);
            }
            buffer = new byte[13030];
            allLocks = netFile.read(0L, buffer);
            if (allLocks < buffer.length) {
                throw SQLState.SQLException("An invalid PDOXUSRS.NET", 10 << 12);
            }

            if (buffer[0] != 4) {
                throw SQLState.SQLException("An unknown PDOXUSRS.NET", 10 << 12);
            }

            // Offset 2 holds the counter new lock offsets are drawn from; offset 4 holds how many
            // user entries are in use.
            allLocks = ByteConverter.getInt(buffer, 2, 2);
            lockUsed = ByteConverter.getInt(buffer, 4, 2);
            index = 0;

            // user entries are 34 bytes each, each refers to a 22 byte entry from offset 10214
            while (otoffset < 10214) {
                userName = ArrayUtil.extractUntil(buffer, otoffset, 15, (byte) 0);
                // The user table ends at the first entry with an empty name.
                if (userName.length == 0)
                    break;
                // A 1-based index into the 22-byte table: index 3 means offset 10214 + 2*22 =
                // 10258, with its count 20 bytes in.
                otindex = ByteConverter.getInt(buffer, otoffset + 18, 2);
                ntindex = 10214 + ((otindex - 1) * 22);
                ArrayUtil.extractUntil(buffer, ntindex, 20, (byte) 0);
                ntcount = ByteConverter.getInt(buffer, ntindex + 20, 2);

                // A matching entry is reused only if its lock byte can be taken; on failure the
                // scan continues with later entries.
                if (lockName.equalsIgnoreCase(StringCodec.decode(userName, instance.encoding))) {
                    lockOffset =
                        ByteConverter.getInt(
                            buffer, otoffset + 16, 2
                        )
                    ;
                    lockIndex = index;
                    try {
                        lockHandle =
                        netFile.lock(
                            null,
                            0x8000 + lockOffset,
                            1L,
                            false,
                            1000
                        );
                        return;
                    } catch (java.sql.SQLException ignored) {
                    }
                }
                otoffset += 34; // TABLE ENTRY SIZE
                index += 1;
            }

            // add a new user entry
            ByteConverter.putInt(allLocks + 1, buffer, 2, 2);
            ByteConverter.putInt(lockUsed + 1, buffer, 4, 2);
            lockIndex = lockUsed;

            // With 2 entries in use, the new one starts at 14 + 2*34 = 82; its lock offset is the
            // old counter plus 1.
            otoffset = 14 + lockUsed * 34;
            ArrayUtil.clear(buffer, otoffset, 15);
            ArrayUtil.putBytes(lockName.getBytes(), buffer, otoffset);
            buffer[otoffset + 15] = 5;
            lockOffset = allLocks + 1;
            ByteConverter.putInt(lockOffset, buffer, otoffset + 16, 2);
            ByteConverter.putInt(otindex, buffer, otoffset + 18, 2);

            // otindex, ntindex and ntcount still hold the last scanned entry's values, or 1, 10214
            // and 0 for an empty table, so the new user shares that 22-byte entry and raises its
            // count.
            if (ntcount == 0) {
                ArrayUtil.putBytes(("AA239A1777777701").getBytes(), buffer, ntindex);
            }
            ByteConverter.putInt(ntcount + 1, buffer, ntindex + 20, 2);
            netFile.write(0L, buffer);

            lockHandle = netFile.lock(
                null,
                0x8000 + lockOffset,
                1L,
                false,
                60000
            );

        } finally {
            // The byte-0 lock is always released; the file stays open only while a user lock is
            // held, so any failure closes it.
            try {
                if (fileLock != null) {
                    RegionLock.release(fileLock);
                }
            } finally {
                if (lockHandle == null) {
                    closeFiles();
                }
            }
        }
    }
}
