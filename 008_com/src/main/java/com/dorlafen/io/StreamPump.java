package com.dorlafen.io;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ThreadPool;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.sql.SQLException;

/**
 * Bytes kept at positions (in memory by BufferedFile, in a window over a temporary file by
 * FileCacheStream) that a source stream fills on a background thread: start2 and start3 begin the
 * copy, and a read waits through awaitBytes until the bytes it asks for have arrived or the copy
 * ended. limit is the source's length, Long.MAX_VALUE while it is unknown.
 */
public abstract class StreamPump implements Runnable {
    private boolean closeOnFinish;
    private volatile InputStream stream;
    private Socket socket;
    private volatile long bytesRead;
    protected long limit;
    private volatile long failedAt = -1L;

    /** Whether the bytes are gone (closed) and a new store must be made. */
    public abstract boolean isSequential();

    public abstract void close();

    public abstract long getSize() throws SQLException;

    public abstract void setLength(long length) throws SQLException;

    public abstract void writeAt(long position, byte[] bytes, int offset, int length) throws SQLException;

    public abstract int readAt(long position, byte[] bytes, int offset, int length) throws SQLException;

    /** A store in memory where the settings keep temporary data there, else over a temporary file. */
    public static StreamPump create(ConnectionSettings config, int maxSizeInMemory) {
        if (config == null || config.isTempInMemory()) {
            return new BufferedFile();
        }
        return new FileCacheStream(config, maxSizeInMemory);
    }

    public File getFile() {
        return null;
    }

    /**
     * Waits until the bytes up to position have arrived, or the copy ended or the thread was
     * interrupted; past a position where the copy failed, it refuses.
     */
    protected void awaitBytes(long position) throws SQLException {
        if (failedAt >= 0 && position > failedAt) {
            throw SqlErrors.create("Failed to ro read data at " + failedAt, 139264);
        }
        while (position > bytesRead && !isClosed()) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException ex) {
                break;
            }
        }
    }

    /** Whether no copy is running. */
    protected boolean isClosed() {
        return stream == null;
    }

    protected void start(ThreadPool pool, InputStream stream, boolean autoClose) throws IOException {
        start(pool, stream, null, Long.MAX_VALUE, autoClose);
    }

    protected void start(ThreadPool pool, InputStream stream, Socket socket, long length, boolean autoClose)
            throws IOException {
        this.stream = stream;
        this.socket = socket;
        this.limit = length;
        this.bytesRead = 0;
        closeOnFinish = autoClose;
        if (pool == null) {
            new Thread(this).start();
        } else {
            pool.execute(this);
        }
    }

    /** Copies the source into the store in 8192-byte chunks, up to its length. */
    @Override
    public void run() {
        byte[] bytes = new byte[8192];
        try {
            if (stream == null) {
                return;
            }
            int n;
            while ((n = stream.read(bytes, 0, bytes.length)) > 0) {
                writeAt(bytesRead, bytes, 0, n);
                bytesRead += n;
                if (bytesRead >= limit) {
                    break;
                }
            }
            this.limit = bytesRead;
        } catch (Exception ex) {
            failedAt = bytesRead;
        } finally {
            if (closeOnFinish) {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException ignored) {
                }
            }
            stream = null;
            socket = null;
        }
    }
}
