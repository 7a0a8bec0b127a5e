/*
 * Performs FTP operations for URL-based files over pooled control connections: handles are shared
 * through a static LockingCache, and each keeps its own list of FtpClient connections in pool.
 * openInternal dispatches on an operator code and borrows a client. It then sends the FTP command
 * or moves data over a separate data socket, and either releases the client back to the list or
 * lets the finally block destroy it. Failures other than SQLException are retried by calling
 * openInternal again with a higher failed count, and the first exception is wrapped once the count
 * reaches 3.
 */
package com.dorlafen.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.sql.SQLException;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;

/**
 * Ftp file implementation
 *
 */
class FtpFileHandle extends PooledHandle {
    /**
     * Shared by all FtpFileHandle instances; open looks handles up here and shutdownPool empties
     * it.
     */
    private static transient LockingCache handlePool;

    static {
        handlePool = new LockingCache(new FtpFileFactory());
    }

    @Override
    protected String getDescription() {
        return "ftp file"; //$NON-NLS-1$
    }

    protected FtpFileHandle(String poolKey, UrlFileObject file, int openMode, int cacheLevel, ConnectionSettings cs) throws SQLException {
        super(poolKey, file, openMode, cacheLevel, cs);
    }

    @Override
    protected LockingCache getPool() {
        return handlePool;
    }

    protected final static void shutdownPool() {
        handlePool.clear();
    }

    public final static FtpFileHandle open(UrlFileObject reader) throws SQLException {
        return (FtpFileHandle) PooledHandle.open(handlePool, reader);
    }

    @Override
    protected void reset() throws SQLException {
        // With no cached connections, one is opened and returned to the list; otherwise the cached
        // connections are dropped so that later borrows open fresh ones.
        if (this.pool.size() == 0) {
            FtpClient entry = this.borrowConnection();
            this.release(entry);
        } else {
            synchronized (this.pool) {
                this.pool.clear();
            }
        }
    }

    @Override
    protected void destroy(Object socket) {
        if (socket != null) {
            ((FtpClient) socket).closeIfOpen();
        }
    }

    protected FtpClient borrowConnection() throws SQLException {
        FtpClient client = null;
        synchronized (this.pool) {
            // Takes from the end of the list, so the most recently released client is reused
            // first; closed clients found on the way are discarded until an open one turns up.
            while (this.pool.size() > 0) {
                client = (FtpClient) this.pool.removeAndGet(this.pool.size() - 1);
                if (client.isClosed()) {
                    client = null;
                } else {
                    break;
                }
            }
        }

        if (client == null) {
            // Operator 1 is the code openInternal handles by constructing a new FtpClient.
            client = (FtpClient) this.open(1, connection);
        }
        return client;
    }

    @Override
    protected Object openInternal(int operator, Uri uri, Object argument, Exception last, int failed) throws SQLException {
        FtpClient client = null;
        Socket dataSocket = null;
        try {
            switch (operator) {
                case 1: {// open a connection
                    return new FtpClient(this, uri, this.settings);
                }
                case 3: {// list
                    client = this.borrowConnection();

                    long[] fileLength = new long[] { -1L };// file length
                    Socket socket = client.openDataSocket(uri, uri.path, 64, fileLength);
                    dataSocket = socket;

                    InputStream ss = socket.getInputStream();
                    BufferedReader bufferedReader = null;
                    // Uses the configured charset when it is set and supported, otherwise the
                    // platform default.
                    if (this.settings.charsetName != null) {
                        try {
                            bufferedReader = new BufferedReader(new InputStreamReader(ss, this.settings.charsetName));
                        } catch (UnsupportedEncodingException e) {
                            // Skipped
                        }
                    }
                    if (bufferedReader == null) {
                        bufferedReader = new BufferedReader(new InputStreamReader(ss));
                    }

                    String readLine;
                    ObjectArrayList results = new ObjectArrayList();
                    while ((readLine = bufferedReader.readLine()) != null) {
                        // Keeps only the last path segment of each line, so dir/a.txt becomes
                        // a.txt, and drops the . and .. entries.
                        int index = readLine.lastIndexOf('/');
                        if (index >= 0) {
                            readLine = readLine.substring(index + 1);
                        }
                        if (!".".equals(readLine) && !"..".equals(readLine)) {//$NON-NLS-1$ //$NON-NLS-2$
                            results.append(readLine);
                        }
                    }
                    ss.close();
                    socket.close();

                    // The final reply is read only after the data socket is closed. A code outside
                    // 200-299 becomes an IOException, which the catch below retries like any other
                    // I/O error.
                    int responseCode = client.readReplyCode();
                    this.release(client);
                    client = null;
                    if (responseCode < 200 || responseCode >= 300) {
                        throw new IOException("Failed to list " + uri.path);
                    }
                    String[] list = new String[results.size()];
                    results.fillArray(list);
                    return list;
                }
                case 4: {// remove
                    client = this.borrowConnection();
                    // An argument of Boolean.TRUE selects DELE for a file; anything else,
                    // including null, selects RMD.
                    boolean isFile = argument == Boolean.TRUE;
                    int responseCode;
                    if (isFile) {// delete a file or directory
                        responseCode = client.sendCommandCode("DELE " + uri.getPathOrDot());//$NON-NLS-1$
                    } else {
                        responseCode = client.sendCommandCode("RMD " + uri.getPathOrDot());//$NON-NLS-1$
                    }
                    // On a refused delete the client is not released, so the finally block
                    // destroys it before FALSE is returned.
                    if (responseCode < 200 || responseCode >= 300) {
                        return Boolean.FALSE;
                    }
                    this.release(client);
                    client = null;
                    return Boolean.TRUE;
                }
                case 5: {// rename
                    client = this.borrowConnection();

                    CachedFile newChild = (CachedFile) argument;
                    int responseCode = client.sendCommandCode("RNFR " + uri.getPathOrDot());// rename from //$NON-NLS-1$
                    // RNFR must answer with a 3xx intermediate code before RNTO is sent with the
                    // new name resolved against this URI.
                    if (responseCode < 300 || responseCode >= 400) {
                        throw new IOException("Failed to rename " + uri.getPathOrDot() + " to " + newChild.getFullName());
                    }

                    responseCode = client.sendCommandCode("RNTO " + uri.resolvePath(newChild.getFullName()));// rename to //$NON-NLS-1$
                    this.release(client);
                    client = null;
                    if (responseCode < 200 || responseCode >= 300) {
                        throw new IOException("Failed to rename " + uri.getPathOrDot() + " to " + newChild.getFullName());
                    }

                    return Boolean.TRUE;
                }
                case 7: {// upload the whole file
                    client = this.borrowConnection();
                    long[] v = new long[] { -1L };
                    Socket dataSock = client.openDataSocket(uri, uri.path, 32, v);
                    dataSocket = dataSock;
                    OutputStream os = dataSock.getOutputStream();
                    byte[] buf = new byte[4096];

                    StreamPump is = (StreamPump) argument;
                    int offset = 0;
                    long l = 0;
                    // Copies the source from offset 0 in 4096-byte chunks until readAt returns 0
                    // or less, advancing the offset by each count read.
                    while ((offset = is.readAt(l, buf, 0, buf.length)) > 0) {
                        os.write(buf, 0, offset);
                        l += offset;
                    }
                    os.flush();
                    dataSock.close();
                    int responseCode = client.readReplyCode();

                    if (responseCode < 200 || responseCode >= 300) {
                        // Reply 426 is accepted as well as 2xx once the data has been sent.
                        if (responseCode != 426) {
                            throw new IOException("Failed to ftp total file");
                        }
                    }
                    this.release(client);
                    client = null;
                    return null;
                }
                case 8: {// last modified time
                    client = this.borrowConnection();
                    String time = client.sendCommand("MDTM " + uri.getPathOrDot());//$NON-NLS-1$
                    this.release(client);
                    client = null;

                    long tt = -1;
                    // The first three characters are the reply code. On 2xx the text after
                    // position 4 is parsed as a number, so 213 12345 gives 12345; other codes or
                    // unparsable text give -1.
                    int responseCode = Integer.parseInt(time.substring(0, 3));
                    if (responseCode >= 200 && responseCode < 300 && time.length() > 4) {
                        try {
                            tt = Long.parseLong(time.substring(4).trim());
                        } catch (Exception e) {
                            // Convert error
                        }
                    }
                    return ValueConverter.boxLongAsNumber(tt);
                }
                case 9: {// make directory
                    client = this.borrowConnection();
                    int responseCode = client.sendCommandCode("MKD " + uri.getPathOrDot());//$NON-NLS-1$
                    this.release(client);
                    client = null;
                    if (responseCode < 200 || responseCode >= 300) {
                        throw new IOException("Failed to mkdirs " + uri.getPathOrDot());
                    }
                    return Boolean.TRUE;
                }
                // Same MKD request as operator 9.
                case 10: {// make directory
                    client = this.borrowConnection();
                    int responseCode = client.sendCommandCode("MKD " + uri.getPathOrDot());//$NON-NLS-1$
                    this.release(client);
                    client = null;
                    if (responseCode < 200 || responseCode >= 300) {
                        throw new IOException("Failed to mkdirs " + uri.getPathOrDot());
                    }
                    return Boolean.TRUE;
                }
                default:
                    throw SqlErrors.create("Unknown operate type " + operator, 393216); //$NON-NLS-1$
            }
        } catch (SQLException e) {
            // SQLExceptions pass through without a retry.
            throw e;
        } catch (Exception e) {
            if (dataSocket != null) {
                try {
                    dataSocket.close();
                } catch (IOException ignored) {
                }
            }
            // When failed is 3, no recovery step is taken and the first recorded exception is
            // kept. A session is down message resets the connection list. Other IOExceptions
            // destroy the client and null it, so the finally block does not destroy it twice.
            Exception last2 = e;
            // Try to re-connect to the device
            if (failed == 3) {
                last2 = last;
            } else if (last2.getMessage() != null && last2.getMessage().indexOf("session is down") >= 0) {//$NON-NLS-1$
                this.reset();
            } else if (last2 instanceof IOException) {
                this.destroy(client);
                client = null;
            }
            if (last == null) {
                last = last2;
            }

            // Each retry passes failed plus one and the first exception. Once failed reaches 3,
            // that exception is wrapped with code 393216, so a call starting at 0 makes four
            // attempts.
            if (failed < 3) {
                return this.openInternal(operator, uri, argument, last, failed + 1);
            }

            throw SqlErrors.wrap(last, 393216);
        } finally {
            // A client still held here was neither released nor already destroyed, so it is closed
            // rather than returned to the list.
            if (client != null) {
                this.destroy(client);
            }
        }
    }

}
