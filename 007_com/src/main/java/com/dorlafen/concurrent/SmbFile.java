package com.dorlafen.concurrent;

import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.FileOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/** A file on an SMB share ("smb://user:password@host/share/path"), through jcifs. */
public class SmbFile extends AbstractFile {
    private final String url;

    public SmbFile(String path, String extension, FileOptions fo, ConnectOptions o) {
        super(6, fo, o);
        String full = LocalFile.withExtension(path, extension);
        this.settings = new ConnectionSettings(6, full, o);
        if (settings.host != null) {
            fileOptions.setServer(settings);
        } else {
            fileOptions.applyServer(settings);
        }
        this.url = full.indexOf("://") > 0 ? full : fileOptions.getServerUrl(settings) + "/" + settings.path;
        String tail = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        FileObject.setNames(this, tail.substring(tail.lastIndexOf('/') + 1), extension, o);
    }

    private jcifs.smb.SmbFile smb() throws SQLException {
        try {
            return new jcifs.smb.SmbFile(url);
        } catch (IOException e) {
            throw ExceptionFactory.create("Bad SMB name " + url + ": " + e.getMessage(), 393216);
        }
    }

    private static SQLException failed(String what, String url, Exception e) {
        return ExceptionFactory.create("Failed to " + what + " " + url + ": " + e.getMessage(), 393216);
    }

    public String getPath() {
        return url;
    }

    public int probeState() throws SQLException {
        try {
            jcifs.smb.SmbFile f = smb();
            return !f.exists() ? STATE_MISSING : f.isDirectory() ? STATE_DIRECTORY : STATE_FILE;
        } catch (jcifs.smb.SmbException e) {
            return STATE_MISSING;
        }
    }

    public long getSize() {
        try {
            jcifs.smb.SmbFile f = smb();
            return f.exists() ? f.length() : -1L;
        } catch (Exception e) {
            return -1L;
        }
    }

    public long getLastModified() {
        try {
            return smb().lastModified();
        } catch (Exception e) {
            return 0L;
        }
    }

    public String[] listNames() throws SQLException {
        try {
            jcifs.smb.SmbFile f = new jcifs.smb.SmbFile(url.endsWith("/") ? url : url + "/");
            if (!f.isDirectory()) {
                return null;
            }
            String[] names = f.list();
            for (int i = 0; i < names.length; i++) {
                if (names[i].endsWith("/")) {
                    names[i] = names[i].substring(0, names[i].length() - 1);
                }
            }
            return names;
        } catch (IOException e) {
            throw failed("list", url, e);
        }
    }

    public FileObject resolveChild(String child, String ex) {
        return new SmbFile((url.endsWith("/") ? url : url + "/") + child, ex, fileOptions, options);
    }

    public FileObject getParent() {
        String base = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        int slash = base.lastIndexOf('/');
        return slash <= base.indexOf("://") + 2 ? null : new SmbFile(base.substring(0, slash), null, fileOptions, options);
    }

    public FileObject getSibling(String child, String ex) {
        String base = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        return new SmbFile(base.substring(0, base.lastIndexOf('/') + 1) + child, ex, fileOptions, options);
    }

    public FileObject createTempChild(String prefix, String ex) {
        return getSibling(prefix + System.currentTimeMillis(), ex);
    }

    public boolean createDirectories() throws SQLException {
        try {
            smb().mkdirs();
            return true;
        } catch (IOException e) {
            throw failed("create", url, e);
        }
    }

    public boolean moveInto(FileObject target) throws SQLException {
        try {
            jcifs.smb.SmbFile to = new jcifs.smb.SmbFile(target.getPath());
            if (to.exists()) {
                to.delete();
            }
            smb().renameTo(to);
            return true;
        } catch (IOException e) {
            throw failed("move", url, e);
        }
    }

    protected boolean remove() throws SQLException {
        try {
            jcifs.smb.SmbFile f = smb();
            if (!f.exists()) {
                return false;
            }
            f.delete();
            contents = null;
            return true;
        } catch (IOException e) {
            throw failed("delete", url, e);
        }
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
        jcifs.smb.SmbFile f = smb();
        if (mode != 0 && f.exists()) {
            InputStream in = f.getInputStream();
            ch.load(fileOptions, in, true);
        }
        return ch;
    }

    protected void disconnect() throws SQLException {
        if (!needsDisconnect()) {
            return;
        }
        try {
            OutputStream out = smb().getOutputStream();
            try {
                out.write(contents.toByteArray());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw failed("write", url, e);
        }
    }
}
