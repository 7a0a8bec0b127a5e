package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;

/**
 * A file named by an http, https or ftp URL, read through java.net.URL: its bytes are fetched
 * into a memory copy when it is opened, and it can't be written. smb:// has no client here.
 */
public class RemoteFile extends AbstractFile {
    private final String url;

    private RemoteFile(String url, String ext, FileConfig config) {
        this.url = url;
        int slash = url.lastIndexOf('/');
        initialize(this, slash >= 0 && slash < url.length() - 1 ? url.substring(slash + 1) : url, ext, config);
    }

    /** The file of a URL whose scheme is URL_PREFIXES[prefix]; ext is added unless it ends the URL. */
    public static AbstractFile open(int prefix, String url, String ext, FileConfig config) throws SQLException {
        if (prefix < HTTP_PREFIX || prefix > FTP_PREFIX) {
            throw SQLState.SQLException("Can't open " + url + ": no client for that kind of URL in this release.", 40960);
        }
        if (ext != null && ext.length() > 0 && !url.toUpperCase().endsWith("." + ext.toUpperCase())) {
            url = url + "." + ext;
        }
        return new RemoteFile(url, ext, config);
    }

    /** A stream over a memory copy of the file's bytes. */
    public static ByteStream createFile(RemoteFile file, int mode, FileConfig config) throws SQLException {
        FileContent content = new FileContent(config.getTmpDir(), config.maxCacheSize);
        try {
            InputStream in = file.connect().getInputStream();
            try {
                byte[] buffer = new byte[8192];
                long pos = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    content.write(pos, buffer, 0, n);
                    pos += n;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            content.release();
            throw SQLState.SQLException("Failed to read " + file.url + ": " + e, e, 393216);
        }
        return new SourceStream(file.getName(), content, 6, config.lockTimeout);
    }

    private URLConnection connect() throws IOException {
        URLConnection c = new URL(url).openConnection();
        c.setConnectTimeout(getConfig() != null && getConfig().lockTimeout > 0 ? getConfig().lockTimeout : 30000);
        c.setReadTimeout(c.getConnectTimeout());
        return c;
    }

    private static void release(URLConnection c) {
        if (c instanceof HttpURLConnection) {
            ((HttpURLConnection) c).disconnect();
            return;
        }
        try {
            c.getInputStream().close();
        } catch (IOException e) {
            // nothing open to close
        }
    }

    protected File getPhysicalFile() throws SQLException {
        throw SQLState.SQLException("Remote file " + url + " hasn't physical file", 40960);
    }

    public long getLength() {
        try {
            URLConnection c = connect();
            try {
                return c.getContentLengthLong();
            } finally {
                release(c);
            }
        } catch (IOException e) {
            return 0L;
        }
    }

    public long getLastModified() {
        try {
            URLConnection c = connect();
            try {
                return c.getLastModified();
            } finally {
                release(c);
            }
        } catch (IOException e) {
            return 0L;
        }
    }

    public boolean canWrite() {
        return false;
    }

    protected boolean doDelete() {
        return false;
    }

    /** 1 when the URL can be opened, -1 when not. */
    protected int getStatus() {
        try {
            connect().getInputStream().close();
            return 1;
        } catch (IOException e) {
            return -1;
        }
    }

    public AbstractFile getParent() throws SQLException {
        int slash = url.lastIndexOf('/');
        return new RemoteFile(url.substring(0, slash), null, getConfig());
    }

    public AbstractFile getSibling(String name, String ext) throws SQLException {
        return open(getPrefixIndex(url), url.substring(0, url.lastIndexOf('/') + 1) + name, ext, getConfig());
    }

    public AbstractFile resolve(String name, String ext) throws SQLException {
        int prefix = getPrefixIndex(name);
        return open(prefix >= 1 ? prefix : getPrefixIndex(url), prefix >= 1 ? name : url + '/' + name, ext, getConfig());
    }

    public String getPath() {
        return url;
    }

    public String[] list() {
        return null;
    }

    public AbstractFile createTempFile(String s, String s1) throws SQLException {
        throw SQLState.SQLException("Can't create a file at " + url + ".", 40960);
    }

    public boolean mkdirs() {
        return false;
    }
}
