package com.dorlafen.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.zip.ZipInputStream;

/**
 * An archive entry being copied into a temporary file on a background thread: reads of the
 * temporary file wait for the bytes they need, and the archive stays open until the copy ends.
 * isCached tells that the copy has ended.
 */
class CachedFileObject extends ArchiveNode implements Runnable {
    protected ArchiveNode tempFile;
    private volatile AbstractLobStream sink;
    private InputStream source;
    private final long totalSize;
    protected volatile long bytesCopied;
    private CompressedFile transferLock;
    private final ArchiveNode origin;
    private volatile boolean cancelled = false;
    private volatile SQLException failure;

    protected CachedFileObject(ArchiveNode origin, ArchiveNode tempFile, AbstractLobStream sink, InputStream source,
            long totalSize) throws SQLException {
        this.tempFile = tempFile;
        this.sink = sink;
        this.source = source;
        this.totalSize = totalSize;
        this.origin = origin;
        init(this, tempFile.getFullName(), tempFile.getExtension(), tempFile.getConfig());
        if (origin != null) {
            this.transferLock = CompressedFile.open(origin);
        }
        Thread worker = new Thread(this);
        worker.setDaemon(true);
        worker.start();
    }

    /** Whether the copy has ended. */
    public final boolean isCached() {
        return sink == null;
    }

    /** Stops the copy and waits until it has. */
    public void stopAndWait() {
        if (!isCached()) {
            cancelled = true;
            awaitCopy();
        }
    }

    @Override
    public void run() {
        int endMarker = source instanceof ZipInputStream ? 0 : -1;
        byte[] buffer = new byte[4096];
        try {
            int read;
            while (!cancelled && (read = source.read(buffer, 0, buffer.length)) > endMarker) {
                sink.writeAt2(bytesCopied, buffer, 0, read);
                bytesCopied += read;
            }
        } catch (SQLException | IOException e) {
            System.err.print(e);
            failure = e instanceof SQLException ? (SQLException) e : new SQLException(e);
        } finally {
            if (transferLock != null) {
                try {
                    BaseOpenFile.closeWithOptions(transferLock, origin.getConfig());
                } catch (Exception ignored) {
                }
                transferLock = null;
            }
            try {
                sink.close();
            } catch (Exception ignored) {
            }
            sink = null;
            try {
                source.close();
            } catch (Exception ignored) {
            }
            source = null;
        }
    }

    /** Waits until the copy has reached that length or ended. */
    protected void awaitBytes(long length) {
        while (length > bytesCopied && !isCached()) {
            try {
                Thread.sleep(1L);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    private void awaitCopy() {
        while (sink != null) {
            try {
                Thread.sleep(1L);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    @Override
    public File getFile() {
        awaitBytes(getLength());
        return tempFile.getFile();
    }

    @Override
    public String getUri() {
        return tempFile.getUri();
    }

    @Override
    protected InputStream openStream(boolean seekable) throws SQLException {
        awaitCopy();
        if (failure != null) {
            throw failure;
        }
        return tempFile.openStream(seekable);
    }

    @Override
    protected OutputStream openOutputStream() throws SQLException {
        return tempFile.openOutputStream();
    }

    @Override
    public long getLength() {
        return isCached() ? bytesCopied : totalSize;
    }

    @Override
    public long getCompressedSize() {
        return tempFile.getCompressedSize();
    }

    @Override
    public boolean isLinked() {
        return true;
    }

    @Override
    public int getType() throws SQLException {
        return isReferenced() ? 1 : tempFile.getType();
    }

    /** A copy still running counts as there. */
    @Override
    public boolean isWritable() throws SQLException {
        return isCached() ? tempFile.isWritable() : true;
    }

    @Override
    public String[] listChildren() throws SQLException {
        return tempFile.listChildren();
    }

    @Override
    public ArchiveNode resolveChild(String name, String suffix) throws SQLException {
        return tempFile.resolveChild(name, suffix);
    }

    @Override
    public ArchiveNode getParent() throws SQLException {
        return tempFile.getParent();
    }

    @Override
    public ArchiveNode resolveSibling(String name, String suffix) throws SQLException {
        return tempFile.resolveSibling(name, suffix);
    }

    @Override
    public ArchiveNode createFile(String prefix, String suffix) throws SQLException {
        return tempFile.createFile(prefix, suffix);
    }

    @Override
    protected boolean doDelete() throws SQLException {
        stopAndWait();
        return tempFile.doDelete();
    }

    @Override
    public boolean doMkdirs() throws SQLException {
        return tempFile.doMkdirs();
    }

    @Override
    public boolean copyNamesFrom(ArchiveNode other) throws SQLException {
        if (other instanceof CachedFileObject) {
            other = ((CachedFileObject) other).tempFile;
        }
        if (tempFile instanceof LocalFile) {
            return tempFile.copyNamesFrom(other);
        }
        throw com.dorlafen.global.SqlErrors.create("Failed to rename file " + this + " to " + other + ".", 393216);
    }

    @Override
    public int hashCode() {
        return tempFile.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof CachedFileObject ? tempFile.equals(((CachedFileObject) other).tempFile)
                : tempFile.equals(other));
    }
}
