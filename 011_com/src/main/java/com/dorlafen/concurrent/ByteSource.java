package com.dorlafen.concurrent;

import com.dorlafen.global.ErrorUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * A large archive entry unpacked into the temp file baseSource as its bytes are asked for. Entries
 * of a stream shared by the whole archive (no archive given) are unpacked at once, since the
 * stream moves on to the next entry.
 */
public class ByteSource extends DataSource {
    final DataSource baseSource;
    private final DataSource archive;
    private ChunkReader writer;
    private InputStream in;
    private final long length;
    private long copied;

    public ByteSource(DataSource archive, DataSource baseSource, ChunkReader writer, InputStream in, long length)
            throws SQLException {
        super(baseSource.getConfig());
        this.archive = archive;
        this.baseSource = baseSource;
        this.writer = writer;
        this.in = in;
        this.length = length;
        if (archive == null) {
            fill(length);
        }
    }

    /** True once every byte is in baseSource. */
    public synchronized boolean isDirect() {
        return in == null;
    }

    /** Unpacks the entry up to position upTo. */
    synchronized void fill(long upTo) throws SQLException {
        if (in == null) {
            return;
        }
        try {
            byte[] buf = new byte[8192];
            while (copied < Math.min(upTo, length)) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, length - copied));
                if (n < 0) {
                    break;
                }
                writer.write(copied, buf, 0, n);
                copied += n;
            }
            if (copied >= length) {
                finish();
            }
        } catch (IOException e) {
            throw ErrorUtil.create(e, 393216);
        }
    }

    private void finish() throws SQLException, IOException {
        try {
            if (archive != null) {
                in.close();
            }
        } finally {
            in = null;
            writer.release();
            writer = null;
        }
    }

    public String getName() {
        return baseSource.getName();
    }

    public String getDisplayPath() {
        return baseSource.getDisplayPath();
    }

    public boolean exists() throws SQLException {
        return baseSource.exists();
    }

    public boolean isFile() throws SQLException {
        return baseSource.isFile();
    }

    public long length() {
        return length;
    }

    public DataSource getBaseDirectory() throws SQLException {
        return baseSource.getBaseDirectory();
    }

    public DataSource resolve(String path) throws SQLException {
        return baseSource.resolve(path);
    }

    public DataSource withExtension(String ext) throws SQLException {
        return baseSource.withExtension(ext);
    }

    public boolean delete() throws SQLException {
        return baseSource.delete();
    }

    public boolean renameTo(DataSource target) throws SQLException {
        fill(length);
        return baseSource.renameTo(target);
    }

    public DataSource createTempFile(String prefix, String suffix) throws SQLException {
        return baseSource.createTempFile(prefix, suffix);
    }

    protected InputStream openInputStream(boolean buffered) throws SQLException {
        fill(length);
        return baseSource.openInputStream(buffered);
    }

    protected OutputStream openOutputStream() throws SQLException {
        fill(length);
        return baseSource.openOutputStream();
    }
}
