package com.dorlafen.io;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SqlErrors;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The pooled session to an SFTP server that a type-2 UrlFileObject works through, as FtpFileHandle is
 * for FTP: each operation borrows an SFTP channel of the session (opening one where none is
 * free) and gives it back when done; a failed one is dropped and the operation tried again, three
 * times at most. The operations are FtpFileHandle's: 2 reads the file's attributes into its FtpFile, 3
 * lists a folder, 4 removes a file (or a folder), 5 renames, 6 opens a download (the stream, the
 * channel to give back, the length), 7 uploads a StreamPump, 9 and 10 make a folder.
 */
class LoadTask extends PooledHandle {
    private static final transient LockingCache sessions = new LockingCache(new CacheEntryFactory());

    private Session session;

    protected LoadTask(String key, CachedFile file, int openMode, int cacheLevel, ConnectionSettings config)
            throws SQLException {
        super(key, file, openMode, cacheLevel, config);
    }

    public static PooledHandle openSession(UrlFileObject file) throws SQLException {
        return PooledHandle.open(sessions, file);
    }

    @Override
    protected String getDescription() {
        return "sftp session";
    }

    @Override
    protected LockingCache getPool() {
        return sessions;
    }

    @Override
    protected void reset() throws SQLException {
        if (pool.size() == 0) {
            release(borrowChannel());
        } else {
            drainPool();
        }
    }

    @Override
    protected void destroy(Object item) {
        if (item != null) {
            ((ChannelSftp) item).disconnect();
        }
    }

    @Override
    public void close() throws SQLException {
        super.close();
        if (session != null) {
            session.disconnect();
            session = null;
        }
    }

    private ChannelSftp borrowChannel() throws SQLException {
        synchronized (pool) {
            while (pool.size() > 0) {
                ChannelSftp channel = (ChannelSftp) pool.removeAndGet(pool.size() - 1);
                if (channel.isConnected()) {
                    return channel;
                }
            }
        }
        try {
            if (session == null || !session.isConnected()) {
                JSch jsch = new JSch();
                // host keys must match ~/.ssh/known_hosts; an unknown or changed host makes connect throw
                jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
                session = jsch.getSession(connection.userName, connection.host,
                        connection.port > 0 ? connection.port : 22);
                session.setPassword(connection.password);
                session.setConfig("StrictHostKeyChecking", "yes");
                session.connect(settings.timeout);
            }
            ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
            channel.connect(settings.timeout);
            return channel;
        } catch (Exception e) {
            throw SqlErrors.create("Failed to connect sftp server " + connection.host + ":" + connection.port + " for "
                    + e, 32768);
        }
    }

    @Override
    protected Object openInternal(int operator, Uri uri, Object argument, Exception last, int failed)
            throws SQLException {
        ChannelSftp channel = null;
        try {
            channel = borrowChannel();
            String path = uri.getPathOrDot();
            Object result;
            switch (operator) {
            case 2: {
                FtpFile file = (FtpFile) uri;
                try {
                    file.attributes = channel.stat(path);
                } catch (SftpException e) {
                    if (e.id != ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                        throw e;
                    }
                    file.attributes = null;
                }
                file.checked = true;
                result = null;
                break;
            }
            case 3: {
                ObjectArrayList names = new ObjectArrayList();
                for (Object entry : (Vector<?>) channel.ls(path)) {
                    String name = ((ChannelSftp.LsEntry) entry).getFilename();
                    if (!".".equals(name) && !"..".equals(name)) {
                        names.append(name);
                    }
                }
                String[] list = new String[names.size()];
                names.fillArray(list);
                result = list;
                break;
            }
            case 4:
                if (argument == Boolean.TRUE) {
                    channel.rm(path);
                } else {
                    channel.rmdir(path);
                }
                result = Boolean.TRUE;
                break;
            case 5:
                channel.rename(path, uri.resolvePath(((CachedFile) argument).getFullName()));
                result = Boolean.TRUE;
                break;
            case 6: {
                InputStream in = channel.get(path);
                long length = channel.stat(path).getSize();
                Object[] download = new Object[] { in, channel, Long.valueOf(length) };
                channel = null;
                return download;
            }
            case 7: {
                StreamPump source = (StreamPump) argument;
                byte[] buf = new byte[4096];
                try (OutputStream out = channel.put(path)) {
                    long at = 0;
                    int n;
                    while ((n = source.readAt(at, buf, 0, buf.length)) > 0) {
                        out.write(buf, 0, n);
                        at += n;
                    }
                }
                result = null;
                break;
            }
            case 9:
            case 10:
                channel.mkdir(path);
                result = Boolean.TRUE;
                break;
            default:
                throw SqlErrors.create("Unknown operate type " + operator, 393216);
            }
            release(channel);
            channel = null;
            return result;
        } catch (SQLException e) {
            throw e;
        } catch (SftpException | IOException e) {
            destroy(channel);
            channel = null;
            if (last == null) {
                last = e;
            }
            if (failed < 3) {
                return openInternal(operator, uri, argument, last, failed + 1);
            }
            throw SqlErrors.wrap(last, 393216);
        } finally {
            if (channel != null) {
                destroy(channel);
            }
        }
    }
}
