package com.dorlafen.concurrent;

import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.ThreadPool;

import java.sql.SQLException;

/**
 * A file on a server, at the address url; threadPool runs its background transfers.
 */
public abstract class BaseFile extends StorageSource implements RemoteSource {
    protected final int kind;
    protected final ThreadPool threadPool;
    protected FtpUrl url;
    private String name;

    protected BaseFile(int kind, ThreadPool threadPool, StoreConfig config) {
        super(config);
        this.kind = kind;
        this.threadPool = threadPool;
    }

    /** Gives the file its short name, the extension added when it has none. */
    protected static void initPath(BaseFile file, String name, String ext, StoreConfig config) {
        if (name != null && ext != null && ext.length() > 0 && name.indexOf('.') < 0) {
            name = name + '.' + ext;
        }
        file.name = name;
        file.descriptor = file.url;
    }

    public String getName() {
        return name;
    }

    /** The name another file is renamed to. */
    public String getTargetName() {
        return name;
    }

    public String getPath() {
        return url.getAuthParams(true, false, false);
    }

    public String getDisplayPath() {
        return url.toString();
    }

    /** True for the driver's own files, which need no access check. */
    protected boolean isInternal() {
        return false;
    }

    public boolean isFile() throws SQLException {
        return exists() && !isDirectory();
    }

    public abstract boolean isDirectory() throws SQLException;

    public DataSource getBaseDirectory() throws SQLException {
        return getParent();
    }

    public abstract DataSource getParent() throws SQLException;

    public abstract DataSource getChild(String path, String ext) throws SQLException;

    public DataSource resolve(String path) throws SQLException {
        DataSource dir = isDirectory() ? this : getParent();
        return ((BaseFile) dir).getChild(path, null);
    }

    public DataSource withExtension(String ext) throws SQLException {
        String n = getName();
        int dot = n.lastIndexOf('.');
        return ((BaseFile) getParent()).getChild((dot > 0 ? n.substring(0, dot) : n) + "." + ext, null);
    }

    public boolean delete() throws SQLException {
        throw ErrorUtil.create("Can't delete " + getDisplayPath(), 0x0A000);
    }
}
