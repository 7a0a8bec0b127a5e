package com.dorlafen.concurrent;

import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.FileOptions;
import com.dorlafen.security.Credentials;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;

/** A file under an http or https URL: read-only, read whole when it is opened. */
final class HttpFile extends AbstractFile {
    private final String url;

    private HttpFile(int type, String url, String ex, FileOptions fo, ConnectOptions o) {
        super(type, fo, o);
        this.url = url;
        this.settings = new ConnectionSettings(type, url, o);
        fo.applyServer(settings);
        String tail = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        int query = tail.indexOf('?');
        if (query >= 0) {
            tail = tail.substring(0, query);
        }
        FileObject.setNames(this, tail.substring(tail.lastIndexOf('/') + 1), ex, o);
    }

    /** The file named child under the URL of folder. */
    static FileObject create(AbstractFile folder, String child, String ex) {
        String base = folder.isHttp() ? folder.getPath() : folder.settings.getUrl();
        int query = base.indexOf('?');
        if (query >= 0) {
            base = base.substring(0, query);
        }
        String path = base.endsWith("/") ? base + child : base + "/" + child;
        return new HttpFile(folder.type, LocalFile.withExtension(path, ex), ex, folder.fileOptions,
                folder.getConnectOptions());
    }

    public String getPath() {
        return url;
    }

    private URLConnection connect(String method) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setAllowUserInteraction(false);
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).setRequestMethod(method);
        }
        if (settings.user != null || settings.password != null) {
            connection.setRequestProperty("Authorization", Credentials.basicAuth(settings.user, settings.password));
        }
        if (options != null && options.connectTimeout > 0) {
            connection.setConnectTimeout(options.connectTimeout);
        }
        return connection;
    }

    public int probeState() {
        try {
            URLConnection c = connect("HEAD");
            int code = c instanceof HttpURLConnection ? ((HttpURLConnection) c).getResponseCode() : 200;
            return code / 100 == 2 ? (url.endsWith("/") ? STATE_DIRECTORY : STATE_FILE) : STATE_MISSING;
        } catch (IOException e) {
            return STATE_MISSING;
        }
    }

    public long getSize() {
        try {
            return connect("HEAD").getContentLengthLong();
        } catch (IOException e) {
            return -1L;
        }
    }

    public long getLastModified() {
        try {
            return connect("HEAD").getLastModified();
        } catch (IOException e) {
            return 0L;
        }
    }

    public String[] listNames() {
        return null;
    }

    public FileObject resolveChild(String child, String ex) {
        return create(this, child, ex);
    }

    public FileObject getParent() {
        String base = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        int slash = base.lastIndexOf('/');
        if (slash <= base.indexOf("://") + 2) {
            return null;
        }
        return new HttpFile(type, base.substring(0, slash + 1), null, fileOptions, options);
    }

    public FileObject getSibling(String child, String ex) {
        int slash = url.lastIndexOf('/');
        return new HttpFile(type, LocalFile.withExtension(url.substring(0, slash + 1) + child, ex), ex, fileOptions,
                options);
    }

    private SQLException readOnly() {
        return ExceptionFactory.create("url file is readonly now", 40960);
    }

    public FileObject createTempChild(String prefix, String ex) throws SQLException {
        throw readOnly();
    }

    public boolean createDirectories() throws SQLException {
        throw readOnly();
    }

    public boolean moveInto(FileObject target) throws SQLException {
        throw readOnly();
    }

    protected boolean remove() throws SQLException {
        throw readOnly();
    }

    public SessionBase openSession() throws SQLException {
        throw ExceptionFactory.create("type " + type + " is not session database", 40960);
    }

    protected DataSource readInto(DataSource ch, int mode) throws IOException, SQLException {
        if (ch == null) {
            ch = DataSource.create(getConnectOptions(), 8388608);
        } else {
            ch.reset(0L);
        }
        if (mode != 0) {
            InputStream in = connect("GET").getInputStream();
            ch.load(fileOptions, in, true);
        }
        return ch;
    }

    protected void disconnect() throws SQLException {
        if (needsDisconnect()) {
            throw readOnly();
        }
    }
}
