package com.valsalia.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.sql.SQLException;

import com.dorlafen.global.ErrorFactory;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

/**
 * A file or directory of an SMB share, smb://host/share/path, reached through jcifs.
 */
public class SmbEntry extends RemoteEntry {
    private String url;
    private SmbFile smbFile;

    public SmbEntry(String path, String ext, StorageConfig config) {
        super(VfsEntry.PROTO_SMB, config);
        if (path != null && ext != null && ext.length() > 0 && !path.toLowerCase().endsWith("." + ext.toLowerCase())) {
            path += "." + ext;
        }
        this.url = path;
        this.name = new PathUtil(VfsEntry.PROTO_SMB, path, config);
        String fn = path;
        if (fn != null) {
            if (fn.endsWith("/")) {
                fn = fn.substring(0, fn.length() - 1);
            }
            fn = fn.substring(fn.lastIndexOf('/') + 1);
        }
        initFields(this, fn, ext, config);
    }

    private SmbFile file() throws SQLException {
        if (smbFile == null) {
            try {
                String u = url;
                if (name.user != null && u.indexOf('@') < 0) {
                    u = "smb://" + encode(name.user) + (name.password == null ? "" : ":" + encode(name.password)) + "@" + u.substring("smb://".length());
                }
                smbFile = new SmbFile(u);
            } catch (MalformedURLException e) {
                throw ErrorFactory.create(e, 0x60000);
            }
        }
        return smbFile;
    }

    // jcifs unescapes %XX byte by byte, so only the URL's delimiters are escaped.
    private static String encode(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            b.append("%/:?#@".indexOf(c) >= 0 ? "%" + Integer.toHexString(c).toUpperCase() : String.valueOf(c));
        }
        return b.toString();
    }

    private static SQLException error(IOException e) {
        return ErrorFactory.create(e, 0x60000);
    }

    /** The storage of the file, read and written on the share. */
    PositionedStorage openStorage(int mode, int timeout) throws SQLException {
        try {
            SmbFile f = file();
            return new SmbFileStorage(f, new SmbRandomAccessFile(f, SmbFileStorage.openMode(mode)), mode, timeout);
        } catch (IOException e) {
            throw error(e);
        }
    }

    @Override
    protected Backend openHandle(Backend handle, int mode) throws IOException, SQLException {
        InputStream in = file().exists() ? file().getInputStream() : null;
        if (in != null) {
            try {
                byte[] buf = new byte[8192];
                long pos = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    handle.writeAt(pos, buf, 0, n);
                    pos += n;
                }
            } finally {
                in.close();
            }
        }
        return handle;
    }

    @Override
    public long getLength() {
        try {
            return file().length();
        } catch (SQLException | SmbException e) {
            return 0;
        }
    }

    @Override
    public long getModifiedTime() {
        try {
            return file().lastModified();
        } catch (SQLException | SmbException e) {
            return 0;
        }
    }

    @Override
    public boolean isDirectory() {
        try {
            return file().isDirectory();
        } catch (SQLException | SmbException e) {
            return false;
        }
    }

    @Override
    protected int getFlags() throws SQLException {
        try {
            SmbFile f = file();
            return !f.exists() ? FLAG_LINK : f.isDirectory() ? FLAG_DIR : FLAG_FILE;
        } catch (SmbException e) {
            throw error(e);
        }
    }

    @Override
    public VfsEntry getParent() throws SQLException {
        return new SmbEntry(file().getParent(), (String) null, getSource());
    }

    @Override
    public VfsEntry sibling(String baseName, String ext) throws SQLException {
        return new SmbEntry(file().getParent() + baseName, ext, getSource());
    }

    @Override
    public VfsEntry child(String baseName, String ext) throws SQLException {
        String base = url.endsWith("/") ? url : url + "/";
        return new SmbEntry(base + baseName, ext, getSource());
    }

    @Override
    public String[] list() throws SQLException {
        try {
            String[] names = file().list();
            for (int i = 0; names != null && i < names.length; i++) {
                if (names[i].endsWith("/")) {
                    names[i] = names[i].substring(0, names[i].length() - 1);
                }
            }
            return names;
        } catch (SmbException e) {
            throw error(e);
        }
    }

    @Override
    public VfsEntry createFile(String baseName, String ext) throws SQLException {
        return sibling(baseName + System.currentTimeMillis(), ext);
    }

    @Override
    public boolean createNewFile() throws SQLException {
        try {
            if (file().exists()) {
                return false;
            }
            file().createNewFile();
            return true;
        } catch (SmbException e) {
            throw error(e);
        }
    }

    @Override
    protected boolean checkDeletable() throws SQLException {
        try {
            file().delete();
            return true;
        } catch (SmbException e) {
            return false;
        }
    }

    @Override
    public boolean mkdirs() throws SQLException {
        try {
            file().mkdirs();
            return true;
        } catch (SmbException e) {
            throw error(e);
        }
    }

    @Override
    public boolean assignFrom(VfsEntry target) throws SQLException {
        if (!(target instanceof SmbEntry)) {
            throw ErrorFactory.create("Failed to rename " + this + " to " + target, 0x60000);
        }
        try {
            file().renameTo(((SmbEntry) target).file());
        } catch (SmbException e) {
            throw error(e);
        }
        smbFile = ((SmbEntry) target).smbFile;
        url = ((SmbEntry) target).url;
        return super.assignFrom(target);
    }

    @Override
    protected OutputStream openOutputStream() throws SQLException {
        try {
            return file().getOutputStream();
        } catch (IOException e) {
            throw error(e);
        }
    }
}
