package com.dorlafen.concurrent;

import com.dorlafen.global.ExceptionFactory;

import java.io.IOException;
import java.sql.SQLException;

/**
 * The FTP connections to one server: logged-in clients are handed out and kept for reuse, and
 * the file operations of {@link SessionBase} run on them.
 */
public class SessionPool extends SessionBase {
    private static final ObjectPool pool = new ObjectPool(new TableResolver() {
        public Object resolve(String name, int mode, Object context, int type, ConnectOptions options, Object cached)
                throws SQLException {
            return new SessionPool(name, (AbstractFile) context, mode, 0, options);
        }
    });

    protected SessionPool(String name, AbstractFile file, int mode, int flags, ConnectOptions options)
            throws SQLException {
        super(name, file, mode, flags, options);
    }

    protected String describe() {
        return "ftp session";
    }

    protected ObjectPool getPool() {
        return pool;
    }

    /** The session of the server of file. */
    public static SessionPool obtain(FtpFile file) throws SQLException {
        return (SessionPool) obtain(pool, file);
    }

    protected void connectSession() throws SQLException {
        closeAll();
    }

    /** An idle client, or a new one logged in. */
    public FtpClient getClient() throws SQLException {
        synchronized (idleChannels) {
            while (idleChannels.size() > 0) {
                FtpClient client = (FtpClient) idleChannels.remove(idleChannels.size() - 1);
                if (client.isConnected()) {
                    return client;
                }
            }
        }
        return new FtpClient(((AbstractFile) target).settings, connectInfo);
    }

    public void releaseClient(FtpClient client) {
        recycle(client);
    }

    public void destroyClient(FtpClient client) {
        destroy(client);
    }

    protected void destroy(Object channel) {
        ((FtpClient) channel).close();
    }

    protected Object execute(int operation, ConnectionSettings entry, Object argument, Exception cause, int attempt)
            throws SQLException {
        FtpClient client = getClient();
        try {
            Object result;
            String path = entry.getRemoteName();
            switch (operation) {
                case OP_STAT:
                    result = entry;
                    break;
                case OP_LIST:
                    result = client.listNames(path);
                    break;
                case OP_DELETE:
                    result = Boolean.valueOf(client.sendCommandCode("DELE " + path) / 100 == 2);
                    break;
                case OP_RENAME: {
                    String to = ((AbstractFile) argument).settings.getRemoteName();
                    boolean ok = client.sendCommandCode("RNFR " + path) / 100 == 3
                            && client.sendCommandCode("RNTO " + to) / 100 == 2;
                    result = Boolean.valueOf(ok);
                    break;
                }
                case OP_UPLOAD:
                    result = Boolean.valueOf(client.upload(path, new UploadStream((DataSource) argument, false)));
                    break;
                case 8:
                    result = Long.valueOf(client.lastModified(path));
                    break;
                case 9: {
                    String[] parts = entry.path == null ? new String[0] : entry.path.split("/");
                    String at = "";
                    boolean ok = true;
                    for (int i = 0; i < parts.length; i++) {
                        if (parts[i].length() == 0) {
                            continue;
                        }
                        at = at + "/" + parts[i];
                        int code = client.sendCommandCode("MKD " + at);
                        ok = code / 100 == 2 || code == 550;
                    }
                    result = Boolean.valueOf(ok);
                    break;
                }
                default:
                    throw ExceptionFactory.create("Unknown operate type " + operation, 393216);
            }
            releaseClient(client);
            client = null;
            return result;
        } catch (IOException e) {
            if (attempt < 2) {
                destroyClient(client);
                client = null;
                return execute(operation, entry, argument, e, attempt + 1);
            }
            throw ExceptionFactory.create(e, 393216);
        } finally {
            if (client != null) {
                destroyClient(client);
            }
        }
    }
}
