/*
 * Runs file operations over SFTP through a pooled resource that holds one SSH session (handle2)
 * and a pool of SFTP channels opened on it. open() gets instances from the shared static cache.
 * finish() (re)connects the session. execute() carries out each operation under a numeric code,
 * borrowing a channel from the pool and recycling it afterwards. Failures are retried until the
 * retry count reaches 3, with a reconnect of the session or a purge of pooled channels chosen from
 * the error message. Pooled channels depend on the current session, so the pool is cleared
 * whenever the session is replaced.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.Vector;

class SftpFileSource extends PooledResource {
    /**
     * Cache of opened sources.
     */
    private static transient ObjectCache pool3 = new ObjectCache(new ObjectFactoryImpl());

    protected String getTypeName() {
        return "sftp file";
    }

    protected SftpFileSource(String name, FileHandle fh, int minSize, int maxSize, StorageConfig config) throws SQLException {
        super(name, fh, minSize, maxSize, config);
    }

    protected ObjectCache getPool() {
        return pool3;
    }

    protected static final void shutdownPool() {
        pool3.clear();
    }

    public static final SftpFileSource open(RemoteFile name) throws SQLException {
        return (SftpFileSource) openWithTimeout(pool3, name);
    }

    /**
     * Replaces the session. Pooled channels belong to the old session, so they are dropped before
     * it is disconnected. A new session is then built from the user, host, port and password of
     * the handle's url and connected within options.soTimeout.
     */
    protected void finish() throws SQLException {
        Session session;
        try {
            // Clear existing channels, if any
            synchronized (pool) {
                pool.clear();
            }

            if (handle2 != null) {
                ((Session) handle2).disconnect();
                handle2 = null;
            }
            session = new JSch().getSession(((FileHandle) handle).url.user, ((FileHandle) handle).url.host, ((FileHandle) handle).url.port);
            handle2 = session;
            session.setPassword(((FileHandle) handle).url.password);
            // A daemon session thread does not keep the JVM running after the other threads end.
            session.setDaemonThread(true);
            session.connect(options.soTimeout);
        } catch (JSchException jsex) {
            // On a connect failure, everything is released, including the half-built session
            // already stored in handle2, so no unconnected session stays behind for later
            // operations.
            this.releaseAll();
            throw SqlErrors.createSqlExceptionFromCause(jsex, 393216);
        }
    }

    protected void dispose(Object obj) {
        ((ChannelSftp) obj).disconnect();
    }

    /**
     * Releases what the superclass holds, then disconnects the session. The finally clears handle2
     * even if disconnect throws, so a later finish() starts from a fresh session.
     */
    protected void releaseAll() {
        super.releaseAll();
        if (handle2 != null) {
            try {
                ((Session) handle2).disconnect();
            } finally {
                handle2 = null;
            }
        }
    }

    /**
     * Looks from the end of the pool for a channel that is not closed. When none is found, it
     * opens a new one through acquire with code 1. The caller must recycle or dispose the channel
     * it gets.
     */
    private ChannelSftp borrowChannel() throws SQLException {
        ChannelSftp channel = null;
        synchronized (pool) {
            while (pool.length() > 0) {
                channel = (ChannelSftp) pool.getOrNull(pool.length() - 1);
                if (!channel.isClosed()) break;
                channel = null;
            }
        }
        if (channel == null) {
            channel = (ChannelSftp) acquire(1, (Url) null);
        }
        return channel;
    }

    protected Object acquireInternal(int operate, Url str, Object reference, Exception cause, int retries) throws SQLException {
        // The url is cast to SftpFile, so callers must pass an SftpFile; code 1 ignores it, so
        // null works there.
        return execute(operate, (SftpFile) str, reference, cause, retries);
    }

    /**
     * Code 1 opens and connects a new sftp channel on the session, 2 fills the file's attributes
     * by lstat, 3 lists names, 4 removes, 5 renames to the path of the FileHandle in reference, 6
     * opens a download stream and 7 uploads from the FileAccessor in reference. retries counts the
     * attempts already made, and cause keeps the first failure.
     */
    private Object execute(int operate, SftpFile str, Object reference, Exception cause, int retries) throws SQLException {
        Object obj = null;
        ChannelSftp channel = null;
        try {
            switch (operate) {
                case 1: {
                    ChannelSftp opened = (ChannelSftp) ((Session) handle2).openChannel("sftp");
                    opened.connect(options.soTimeout);
                    obj = opened;
                    break;
                }
                case 2:
                    channel = borrowChannel();
                    str.unresolved = false;
                    str.attrs = channel.lstat(str.getPath());
                    recycle(channel);
                    channel = null;
                    obj = str;
                    break;
                case 3:
                    channel = borrowChannel();
                    Vector files = channel.ls(str.getPath());
                    recycle(channel);
                    channel = null;
                    ObjectList result = new ObjectList(files.size());
                    for (int i = 0; i < files.size(); i++) {
                        String fn = ((ChannelSftp.LsEntry) files.get(i)).getFilename();
                        // The listing's own '.' and '..' entries are skipped, so an empty
                        // directory yields an empty array.
                        if (".".equals(fn) || "..".equals(fn)) continue;
                        result.add(fn);
                    }
                    String[] filenames = new String[result.length()];
                    result.setElements(filenames);
                    obj = filenames;
                    break;
                case 4:
                    channel = borrowChannel();
                    channel.rm(str.getPath());
                    recycle(channel);
                    obj = Boolean.TRUE;
                    channel = null;
                    break;
                case 5:
                    channel = borrowChannel();
                    FileHandle destination = (FileHandle) reference;
                    channel.rename(str.getPath(), destination.url.getPath());
                    recycle(channel);
                    obj = Boolean.TRUE;
                    channel = null;
                    break;
                case 6:
                    channel = borrowChannel();
                    // The stream reads through this channel, so the channel cannot go back to the
                    // pool until the caller is done with it.
                    InputStream in = channel.get(str.getPath());
                    obj = new Object[]{in, channel};
                    channel = null; // handed to the caller together with the stream
                    break;
                case 7:
                    channel = borrowChannel();
                    channel.put(new LobInputStream((FileAccessor) reference), str.getPath());
                    recycle(channel);
                    channel = null;
                    // An upload changes the file, so any attributes held from an earlier lstat are
                    // dropped.
                    str.attrs = null;
                    str.unresolved = false;
                    obj = null;
                    break;
                default:
                    throw SqlErrors.createSqlException("Unknown operate type " + operate, 393216);
            }
        } catch (SQLException sqlx) {
            // SQLExceptions, such as the unknown-code error, pass straight out without a retry.
            throw sqlx;
        } catch (Exception cex) {
            Exception tmp = cex;
            String msg = String.valueOf(cex.getMessage());
            // On the last attempt, the first failure is reported and no reconnect is tried. For
            // example, starting from 0, attempts 0 to 3 all fail, and the thrown exception wraps
            // the cause saved on attempt 0.
            if (retries == 3) tmp = cause;
            else if ((operate == 2 || operate == 6) && isMissingFileError(tmp)) {
                str.unresolved = true;
                str.attrs = null;
                recycle(channel);
                channel = null;
                if (operate == 2) return str;
                retries = 3;
                cause = tmp;
            } else if (operate == 1 && msg.indexOf("channel is not opened") >= 0) {
                // channel has been closed, so reconnect the session
                finish();
            } else if (msg.indexOf("session is down") >= 0) {
                finish();
            } else if (msg.indexOf("Pipe closed") >= 0) {
                // pooled channels are probably invalid, so discard them
                synchronized (pool) {
                    pool.clear();
                }
            }
            if (cause == null) cause = tmp;
            // A channel that failed is disposed rather than recycled, since its state is unknown.
            if (channel != null) {
                dispose(channel);
                channel = null;
            }
            // Each retry runs the whole operation again, borrowing a fresh channel.
            if (retries < 3) return execute(operate, str, reference, cause, retries + 1);
            throw SqlErrors.createSqlExceptionFromCause(cause, 393216);
        } finally {
            // Disposes any channel still held when an exception leaves the method, so it is not
            // leaked.
            if (channel != null) {
                dispose(channel);
                channel = null;
            }
        }
        return obj;
    }

    /**
     * Whether the exception message reports a missing file.
     */
    private static boolean isMissingFileError(Exception e) {
        // String.valueOf turns a null message into "null", so an exception without a message does
        // not count as a missing file.
        String msg = String.valueOf(e.getMessage());
        return msg.indexOf("No such file") >= 0 || msg.indexOf("not found") >= 0;
    }
}
