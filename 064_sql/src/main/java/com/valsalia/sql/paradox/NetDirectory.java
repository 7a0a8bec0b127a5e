/*
 * Opens the PDOXUSRS.NET file resolved from a given file, registers this process under a fixed
 * session tag, and holds a one-byte lock at 32768 + sessionId while the instance lives.
 * getInstance keeps one instance per given file through weak references, so registration runs once
 * for each live instance. registerUser locks byte 0 while it reads the 13030-byte file; it then
 * either takes over an entry with the same tag whose lock is free or appends a new entry. release
 * drops the session lock and closes the file, and finalize calls it.
 */
package com.valsalia.sql.paradox;

import com.valsalia.concurrent.FileAccess;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.RandomFile;
import com.valsalia.concurrent.RemoteFile;
import com.valsalia.concurrent.Session;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.util.ByteArrays;
import com.valsalia.util.Bytes;
import com.valsalia.util.SqlErrors;
import com.valsalia.util.StringCodec;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

/**
 * <p>Title: PDOXUSRS.NET Reader<br>
 *
 */
public class NetDirectory {

    /**
     * Contains pairs of a PDOXUSRS.NET file and the WeakReference of its NetDirectory
     */
    private static java.util.Map instanceCache =
        new java.util.HashMap(100);

    /**
     * Holds the resolved PDOXUSRS.NET file, not the file passed to the constructor.
     */
    private VirtualFile netUsersFile = null;
    private RandomFile randomAccess = null;
    /**
     * Session lock taken by registerUser and kept until release sets it to null.
     */
    private LockHandle lock = null;

    /**
     * Set by this.registerUser
     */
    protected int sessionId=0;


    /**
     * Set by this.registerUser
     */
    protected int userIndex=0;

    /**
     * Number of retries to get the lock
     */
    private int lockRetries=3;
    /**
     * Size of the locking area
     */
    private int lockBufferSize=4096;

    /**
     * User name written into new entries and matched, ignoring case, against existing ones.
     */
    private final String sessionTag = "_hxtt_paradox_";

    /**
     * Static method used to get the shared instance for the given directory
     */
    protected static NetDirectory getInstance(Session config,
                                                VirtualFile netUsersFile) throws
        SQLException {
        NetDirectory localCache = null;
        // Lookup, creation and registration all run under the map lock, so two callers for the
        // same file cannot both register.
        synchronized (instanceCache) {
            Object o = instanceCache.get(netUsersFile);
            if (o != null)
                localCache = (NetDirectory)((WeakReference)o).get();
            if (localCache == null) {
                // If the constructor or registerUser throws, the map is left unchanged and the
                // exception reaches the caller.
                localCache = new NetDirectory(netUsersFile);
                localCache.registerUser(config);
                WeakReference w =
                    new WeakReference(localCache);
                // The cache key is the file passed in, and this put replaces a reference whose
                // instance has been collected.
                instanceCache.put(netUsersFile, w);
            }
        }
        return localCache;
    }

    /**
     * Creates a new instance
     */
    protected NetDirectory(VirtualFile netUsersFile) throws
        SQLException {
        this.netUsersFile = netUsersFile.resolve("PDOXUSRS.NET", "NET");
        // Remote files get half the lock area, 2048 bytes instead of 4096.
        if (this.netUsersFile instanceof RemoteFile)
            this.lockBufferSize >>= 1;
    }

    protected void finalize() {
        try {
            release();
        }
        catch (SQLException ex) {
        }
    }

    /**
     * Releases the lock and other acquired resources
     */
    protected void release() throws SQLException {
        // Errors from releasing the lock are ignored and the field is cleared anyway, so a second
        // release does nothing.
        if (lock != null) { // release lock
            try {
                LockHandle.release(lock);
            }
            catch (Exception ex) {
            }
            finally {
                lock = null;
            }
        }
         // An error from close propagates, but the field is still cleared.
         if (randomAccess != null) {
            try {
                randomAccess.close();
            }
            finally {
                randomAccess = null;
            }
        }
    }

    /**
     * Opens the PDOXUSRS.NET file and registers this user session
     */
    protected void registerUser(Session config) throws
        SQLException {
        LockHandle headerLock = null;
        boolean registered = false;
        try {
            randomAccess = FileAccess.try500MsTimes(netUsersFile,
                    this.lockRetries
                    , this.lockBufferSize
                    , config, 16384);

            // Wait max 1 min to lock the file header
            headerLock = randomAccess.lock(null, 0L, 1L, false, 60000); // 1min

            // Any length other than 13030 is treated as a new file: 12 starting bytes are written,
            // and a zero written at 13029 brings the length to 13030.
            if (netUsersFile.length() != 13030) {
                // First use: build a new PDOXUSRS.NET
                randomAccess.write(0L,
                                          new byte[] {
                                          4, 0, 0, 0
                                          , 0, 0, 0, 0
                                          , 0x38, (byte) 0xB0, (byte) 0xFE, 0x04
                });
                randomAccess.writeByte(13029L, 0);
            }

            byte[] buf = new byte[13030];
            int realLen = randomAccess.read(0L, buf);

            // The whole file is read at once; a short read or a first byte other than 4 is
            // rejected.
            if (realLen < buf.length) {
                throw SqlErrors.create(
                    "An invalid PDOXUSRS.NET", 40960);
            }
            if (buf[0] != 4)
                throw SqlErrors.create("An unknown PDOXUSRS.NET"
                                                   , 40960);
            int userCount = Bytes.readInt(buf, 2, 2);
            int blockCount = Bytes.readInt(buf, 4, 2);
            int entryRecno = 0;
            int fileVersion = 1;

            // `last`, `fileVersion` and `useCount` keep the values of the last entry scanned, and
            // the append path below uses them.
            int last = 10214;
            int useCount = 0;
            int j = 14;
            // Entries are 34 bytes from offset 14, up to 300 before 10214; the scan stops at the
            // first empty name, e.g. the third entry starts at 14 + 2*34 = 82.
            for (; j < (10214) ; j += 34, ++entryRecno) {
                // user name of up to 15 bytes
                byte[] userName = ByteArrays.readUntil(buf, j, 15, (byte)0);
                if (userName.length==0) break;
                fileVersion = Bytes.readInt(buf, j + 18, 2);
                // Selects a 22-byte record in the area from 10214, e.g. version 1 gives 10214 and
                // version 3 gives 10258.
                last = 10214+(fileVersion-1)*22;
                ByteArrays.readUntil(buf, last,20,(byte)0);
                useCount = Bytes.readInt(buf, last + 20, 2);
                if (this.sessionTag.equalsIgnoreCase(StringCodec.decode(userName, config.encoding))) {
                    sessionId = Bytes.readInt(buf, j + 16, 2);
                    userIndex = entryRecno;
                    try {
                        // Taking the lock within 1000 ms reclaims the entry; on failure another
                        // holder still has it, so the scan goes on.
                        lock = randomAccess.lock(null,
                            32768 + sessionId, 1L,
                            false,
                            1000);
                        registered = true;
                        return;
                    }
                    catch (SQLException e) {
                        // the previous session is still locked
                    }
                }
            }
            Bytes.writeInt(userCount + 1, buf, 2, 2);
            Bytes.writeInt(blockCount + 1, buf, 4, 2);

            // The new entry goes at index blockCount, right after the entries the header counts,
            // e.g. blockCount 2 gives p = 82.
            userIndex = blockCount; // append a new user session entry
            int p = 14 + 34 * blockCount;
            ByteArrays.clear(buf, p, 15);
            // The 14-byte tag fits in the 15 cleared bytes, so a zero byte ends the name.
            ByteArrays.copyInto(sessionTag.getBytes(), buf, p);
            buf[p + 15] = (byte) 5;
            sessionId = userCount + 1;
            Bytes.writeInt(sessionId, buf, p + 16, 2); // user number
            Bytes.writeInt(fileVersion,
                                              buf, p + 18, 2);

            if (useCount==0)
              ByteArrays.copyInto("AA239A1777777701".getBytes(),buf,last);

            Bytes.writeInt(useCount + 1, buf, last + 20, 2);

            // Write buffer back
            randomAccess.write(0L, buf);
            // Waits up to 60000 ms; if this throws, `registered` stays false and the finally block
            // calls release.
            lock = randomAccess.lock(null,
                32768 + sessionId, 1L, false,
                60000); // 1min
            registered = true;
        }
        finally {
            // The header lock is released here; the session lock stays held unless registration failed.
            try {
                // The header lock on byte 0 is released on every path, including the early return
                // after a reclaimed entry.
                if (headerLock != null)
                    LockHandle.release(headerLock);
            }
            finally {
                if (!registered)
                    release();
            }
        }
    }

}
