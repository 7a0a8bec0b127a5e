package com.dorlafen.concurrent;

import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.ThreadPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;

/**
 * A file on an FTP or HTTP server, read as a local copy of its bytes: kind 2 is fetched once
 * through java.net.URL. FTP files (kinds 2 to 4 by their prefix) go through the pooled FtpFile
 * connections for their listing, deletion, renaming and upload.
 */
public class TempSource extends BaseFile implements WritableSource {
    private final int urlType;
    private StreamSource blocks;

    protected TempSource(int urlType, String name, ThreadPool threadPool, StoreConfig config) throws SQLException {
        super(urlType, threadPool, config);
        this.urlType = urlType;
        this.url = new FtpUrl(urlType, name, config);
        String path = url.getPath();
        initPath(this, path.substring(path.lastIndexOf('/') + 1), null, config);
    }

    /** The file a network name (types 2 to 8 of DataSource.prefixes) stands for. */
    public static DataSource open(int urlType, String name, String ext, ThreadPool threadPool, StoreConfig config)
            throws SQLException {
        if (urlType == 6) {
            return new SambaFile(name, ext, threadPool, config);
        }
        if (urlType == 5) {
            throw ErrorUtil.create("SFTP isn't in this release: " + name, 0x0A000);
        }
        return new TempSource(urlType, name, threadPool, config);
    }

    /** 2 for a file read as a copy of its bytes, which every kind here is. */
    public int getKind() {
        return 2;
    }

    private boolean isFtp() {
        return urlType >= 2 && urlType <= 4;
    }

    private FtpFile ftp() throws SQLException {
        return FtpFile.open(this);
    }

    /** The file's bytes, fetched on first use; mode is the storage open mode. */
    public synchronized StreamSource getBlocks(int mode) throws SQLException {
        if (blocks == null) {
            StreamSource s = StreamSource.create(config, mode);
            try (InputStream in = openInputStream(false)) {
                byte[] buf = new byte[8192];
                long pos = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    s.writeAt(pos, buf, 0, n);
                    pos += n;
                }
            } catch (IOException e) {
                throw ErrorUtil.create("Failed to read " + getDisplayPath() + ": " + e, e, 0x60000);
            }
            blocks = s;
        }
        return blocks;
    }

    /** A storage over the file's bytes. */
    public static ChunkReader openWith(String name, TempSource source, int mode, StoreConfig config) throws SQLException {
        return new LockedFileHandle(name, source, source.getBlocks(mode), mode, config.timeout);
    }

    /** Uploads the changed copy to an FTP server. */
    public void flush() throws SQLException {
        if (isDirty() && blocks != null) {
            if (!isFtp()) {
                throw ErrorUtil.create("Can't write " + getDisplayPath() + ": HTTP files are read only", 0x0A000);
            }
            ftp().acquireWith(7, url, blocks);
            setDirty(false);
        }
    }

    protected InputStream openInputStream(boolean cached) throws SQLException {
        try {
            URLConnection c = new URL(url.getAuthParams(true, false, false)).openConnection();
            c.setConnectTimeout(config.timeout);
            c.setReadTimeout(config.timeout);
            return c.getInputStream();
        } catch (IOException e) {
            throw ErrorUtil.create("Failed to open " + getDisplayPath() + ": " + e, e, 0x60000);
        }
    }

    protected OutputStream openOutputStream() throws SQLException {
        throw ErrorUtil.create("Can't write " + getDisplayPath() + " as a stream", 0x0A000);
    }

    public boolean exists() throws SQLException {
        try (InputStream in = openInputStream(false)) {
            return true;
        } catch (SQLException | IOException e) {
            return false;
        }
    }

    public boolean isDirectory() {
        return url.getPath().endsWith("/");
    }

    public long length() throws SQLException {
        return getBlocks(6).getLength();
    }

    public boolean delete() throws SQLException {
        if (!isFtp()) {
            return super.delete();
        }
        return Boolean.TRUE.equals(ftp().acquireWith(4, url, Boolean.TRUE));
    }

    public boolean renameTo(DataSource target) throws SQLException {
        if (!isFtp() || !(target instanceof BaseFile)) {
            throw ErrorUtil.create("Can't rename " + getDisplayPath(), 0x0A000);
        }
        return Boolean.TRUE.equals(ftp().acquireWith(5, url, target));
    }

    public String[] list() throws SQLException {
        if (!isFtp()) {
            throw ErrorUtil.create("Can't list " + getDisplayPath(), 0x0A000);
        }
        return (String[]) ftp().acquire(3, url);
    }

    public DataSource getParent() throws SQLException {
        String p = url.getPath();
        int slash = p.lastIndexOf('/', p.length() - 2);
        return new TempSource(urlType, url.getAuthParams(true, false, true) + p.substring(0, slash + 1), threadPool, config);
    }

    public DataSource getChild(String path, String ext) throws SQLException {
        String base = isDirectory() ? url.getPath() : url.resolve("");
        String name = ext == null || path.indexOf('.') >= 0 ? path : path + "." + ext;
        return new TempSource(urlType, url.getAuthParams(true, false, true) + base + name, threadPool, config);
    }

    public DataSource createTempFile(String prefix, String suffix) throws SQLException {
        return getChild(prefix + System.currentTimeMillis() + "." + suffix, null);
    }

    /** A file beside a share's file, on the same kind of server. */
    public static DataSource createChild(int kind, SambaFile parent, String path, String ext) throws SQLException {
        return open(kind, parent.url.getAuthParams(true, false, true) + parent.url.resolve(path)
                + (ext == null ? "" : "." + ext), ext, parent.threadPool, parent.getConfig());
    }

    public static DataSource getChild(int kind, SambaFile parent, String path, String ext) throws SQLException {
        return createChild(kind, parent, path, ext);
    }

    public static DataSource getParent(int kind, SambaFile file) throws SQLException {
        String p = file.url.getPath();
        int slash = p.lastIndexOf('/', p.length() - 2);
        return open(kind, file.url.getAuthParams(true, false, true) + p.substring(0, slash + 1), null, file.threadPool,
                file.getConfig());
    }
}
