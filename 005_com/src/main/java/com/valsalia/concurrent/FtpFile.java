/*
 * Accesses a file on an FTP server as a pooled remote resource. All instances share one static
 * ObjectCache, and openFtpFile obtains entries through openWithTimeout. Each remote operation runs
 * in acquireInternal, chosen by an integer code: it borrows a control connection from the
 * instance's connection pool, issues FTP commands and, on success, returns the connection with
 * recycle. Failures other than SQLException close the data socket, may reset or discard
 * connections, and are retried by recursion.
 */
package com.valsalia.concurrent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.sql.SQLException;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;

class FtpFile extends PooledResource {

    protected String getTypeName() {
        return "ftp file";
    }

    protected FtpFile(String key, RemoteFile handle, int timeoutInMillis, int errorState, StorageConfig options) throws SQLException {
        super(key, handle, timeoutInMillis, errorState, options);
    }

    /**
     * Shared by every FtpFile; closeAll empties it.
     */
    private static transient ObjectCache pool2;

    static {        
        pool2 = new ObjectCache(new ItemFactoryImpl());
    }

    protected ObjectCache getPool() {
        return pool2;
    }

    protected static final void closeAll() {
        pool2.clear();
    }

    public static final FtpFile openFtpFile(RemoteFile remoteFile) throws SQLException {
        return (FtpFile) openWithTimeout(pool2, remoteFile);
    }

    /**
     * With no pooled connections, opens one and hands it to recycle; otherwise discards every
     * pooled connection. acquireInternal calls this when an error message says the session is
     * down.
     */
    protected void finish() throws SQLException {
        if (pool.length() == 0) {
            recycle(borrowConnection());
        } else {
            synchronized (pool) {
                pool.clear();
            }
        }
    }

    /**
     * An IOException from close is swallowed, and null is ignored.
     */
    private static void closeSocket(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    protected void dispose(Object conn) {
        if (conn != null) {
            ((FtpConnection) conn).close();
        }
    }

    /**
     * Uses the last pooled entry when it is still open; if no open connection is found, a new one
     * is obtained through acquire.
     */
    protected FtpConnection borrowConnection() throws SQLException {
        FtpConnection conn = null;
        synchronized (pool) {
            while (pool.length() > 0) {
                conn = (FtpConnection) pool.getOrNull(pool.length() - 1);
                if (!conn.isClosed()) {
                    break;
                }
                conn = null;
            }
        }
        if (conn == null) {
            // operation 1 opens a new connection
            conn = (FtpConnection) acquire(1, connection);
        }
        return conn;
    }

    /**
     * operateType selects the command; extra carries its argument (a Boolean for delete, the
     * target FileHandle for rename, the source FileAccessor for upload); error holds the first
     * failure and retries counts attempts so far. Whenever a connection is recycled, conn is set
     * to null so the finally block does not dispose of it.
     */
    protected Object acquireInternal(int operateType, Url url, Object extra, Exception error, int retries) throws SQLException {
        Object returnValue = null;
        FtpConnection conn = null;
        Socket dataSocket = null;
        try {
            switch (operateType) {
                case 1: // new connection
                    return new FtpConnection(this, url, options);
                case 8: { // last modified time
                    conn = borrowConnection();
                    String returnString = conn.readReply((new StringBuffer()).append("MDTM ").append(url.getPathOrDot()).toString());
                    recycle(conn);
                    conn = null;
                    // The first three characters are the reply code. A 2xx reply longer than four
                    // characters has its remainder parsed as one long as it stands, so "213 12345"
                    // gives 12345, while a non-2xx reply or unparsable text gives -1.
                    int code = Integer.parseInt(returnString.substring(0, 3));
                    long lastModified = -1;
                    if (code >= 200 && code < 300 && returnString.length() > 4) {
                        try {
                            lastModified = Long.parseLong(returnString.substring(4));
                        } catch (Exception ex) {
                        }
                    }
                    returnValue = ValueConverter.longObject(lastModified);
                    break;
                }
                case 3: { // list directory
                    conn = borrowConnection();
                    long[] fileSize = new long[]{-1};
                    // The returned socket carries the listing; fileSize is an out-parameter that
                    // is not read afterwards.
                    Socket toReturn = dataSocket = conn.openDataConnection(url, url.path, 64, fileSize);
                    InputStream reply = toReturn.getInputStream();
                    BufferedReader bufferedReader = null;
                    // Uses the configured character set when Java supports it, otherwise the
                    // platform default.
                    if (options.charSet != null) {
                        try {
                            bufferedReader = new BufferedReader(new InputStreamReader(reply, options.charSet));
                        } catch (UnsupportedEncodingException ex) {
                        }
                    }
                    if (bufferedReader == null) {
                        bufferedReader = new BufferedReader(new InputStreamReader(reply));
                    }
                    ObjectList lines = new ObjectList();
                    String lineRead;
                    while ((lineRead = bufferedReader.readLine()) != null) {
                        // Only the part after the last '/' is kept, so "dir/a.txt" becomes
                        // "a.txt", and the "." and ".." entries are dropped.
                        int position = lineRead.lastIndexOf('/');
                        if (position >= 0) {
                            lineRead = lineRead.substring(position + 1);
                        }
                        if (".".equals(lineRead) || "..".equals(lineRead)) {
                            continue;
                        }
                        lines.add(lineRead);
                    }
                    reply.close();
                    toReturn.close();

                    // The control reply is read only after the data socket is closed; a non-2xx
                    // code raises IOException and so enters the retry path.
                    int returnCode = conn.readCode();
                    recycle(conn);
                    conn = null;
                    if (returnCode >= 200 && returnCode < 300) {
                        String[] toReturn2 = new String[lines.length()];
                        lines.setElements(toReturn2);
                        returnValue = toReturn2;
                    } else {
                        throw new IOException((new StringBuffer()).append("Failed to list ").append(url.path).toString());
                    }
                    break;
                }
                case 4: { // delete a file or a directory
                    conn = borrowConnection();
                    // An extra identical to Boolean.TRUE sends DELE for a file; anything else
                    // sends RMD for a directory.
                    int returnCode = Boolean.TRUE == extra ? conn.sendForCode((new StringBuffer()).append("DELE ").append(url.getPathOrDot()).toString()) : conn.sendForCode((new StringBuffer()).append("RMD ").append(url.getPathOrDot()).toString());
                    if (returnCode >= 200 && returnCode < 300) {
                        recycle(conn);
                        conn = null;
                        return Boolean.TRUE;
                    }
                    // On refusal the connection is still held in conn, so the finally block
                    // disposes of it instead of recycling it.
                    return Boolean.FALSE;
                }
                case 5: { // rename
                    conn = borrowConnection();
                    FileHandle target = (FileHandle) extra;
                    int returnCode = conn.sendForCode((new StringBuffer()).append("RNFR ").append(url.getPathOrDot()).toString());
                    // RNFR must answer with a 3xx code, which asks for RNTO; any other code, or a
                    // non-2xx reply to RNTO, becomes an IOException and is retried.
                    if (returnCode >= 300 && returnCode < 400) {
                        returnCode = conn.sendForCode((new StringBuffer()).append("RNTO ").append(url.resolvePath(target.getFullPath())).toString());
                        recycle(conn);
                        conn = null;
                        if (returnCode >= 200 && returnCode < 300) {
                            return Boolean.TRUE;
                        }
                        throw new IOException((new StringBuffer()).append("Failed to rename ").append(url.getPathOrDot()).append(" to ").append(target.getFullPath()).toString());
                    }
                    throw new IOException((new StringBuffer()).append("Failed to rename ").append(url.getPathOrDot()).append(" to ").append(target.getFullPath()).toString());
                }
                case 7: { // upload the whole file
                    conn = borrowConnection();
                    long[] fileSize = new long[]{-1};
                    Socket toReturn = dataSocket = conn.openDataConnection(url, url.path, 32, fileSize);
                    OutputStream reply = toReturn.getOutputStream();
                    byte[] dataRead = new byte[4096];
                    FileAccessor is = (FileAccessor) extra;
                    int count = 0;
                    long position = 0;

                    // Copies the accessor from position 0 in 4096-byte chunks until read returns
                    // zero or less.
                    while ((count = is.read(position, dataRead, 0, dataRead.length)) > 0) {
                        reply.write(dataRead, 0, count);
                        position += count;
                    }
                    reply.flush();
                    // Closing the data socket ends the upload before the reply code is read; code
                    // 426 is accepted along with any 2xx.
                    toReturn.close();

                    int replyCode = conn.readCode();
                    if ((replyCode >= 200 && replyCode < 300) || replyCode == 426) {
                        recycle(conn);
                        conn = null;
                    } else {
                        throw new IOException("Failed to ftp total file");
                    }
                    return null;
                }
                // Same as operation 10: MKD, true on 2xx, otherwise an IOException that is
                // retried.
                case 9: { // make directory
                    conn = borrowConnection();
                    int returnCode = conn.sendForCode((new StringBuffer()).append("MKD ").append(url.getPathOrDot()).toString());
                    recycle(conn);
                    conn = null;
                    if (returnCode >= 200 && returnCode < 300) {
                        return Boolean.TRUE;
                    }
                    throw new IOException((new StringBuffer()).append("Failed to mkdirs ").append(url.getPathOrDot()).toString());
                }
                case 10: { // make directory
                    conn = borrowConnection();
                    int returnCode = conn.sendForCode((new StringBuffer()).append("MKD ").append(url.getPathOrDot()).toString());
                    recycle(conn);
                    conn = null;
                    if (returnCode >= 200 && returnCode < 300) {
                        return Boolean.TRUE;
                    }
                    throw new IOException((new StringBuffer()).append("Failed to mkdirs ").append(url.getPathOrDot()).toString());
                }
                default:
                    throw SqlErrors.createSqlException((new StringBuffer()).append("Unknown operate type ").append(operateType).toString(), 393216);
            }
        } catch (SQLException ex) {
            // SQLExceptions pass through at once, without retrying.
            throw ex;
        } catch (Exception ex) {
            // Unless this is the last attempt, a message containing "session is down" resets the
            // pooled connections through finish, and any other IOException closes and drops the
            // current connection; error keeps the first failure seen.
            closeSocket(dataSocket);
            // at most three retries, reporting the first failure
            if (retries == 3) {
                ex = error;
            } else if (ex.getMessage() != null && ex.getMessage().indexOf("session is down") >= 0) {
                finish();
            } else if (ex instanceof IOException) {
                dispose(conn);
                conn = null;
            }
            if (error == null) {
                error = ex;
            }
            // Called with retries 0, attempts 0 to 3 run before giving up, four in all, and the
            // final SQLException carries the first failure's text.
            if (retries < 3) {
                return acquireInternal(operateType, url, extra, error, retries + 1);
            }
            throw SqlErrors.createSqlException(error.toString(), 393216);
        } finally {
            // Runs on every exit, including after a recursive retry has returned, and disposes of
            // any connection that was not recycled.
            closeSocket(dataSocket);
            if (conn != null) {
                dispose(conn);
            }
        }
        return returnValue;
    }
}
