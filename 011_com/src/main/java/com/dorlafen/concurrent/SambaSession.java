package com.dorlafen.concurrent;

import com.dorlafen.global.ErrorUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

/**
 * An SMB file through jcifs, read at offsets with a random-access handle.
 */
public class SambaSession extends SmbConnection {
    public SambaSession(Object smbFile) {
        super((SmbFile) smbFile);
    }

    public long length() throws IOException {
        return smbFile.length();
    }

    public void create() throws IOException {
        smbFile.createNewFile();
    }

    public boolean exists() throws IOException {
        return smbFile.exists();
    }

    /** The share answers and lets this user read the file's folder. */
    public boolean isAuthorized() throws IOException {
        return smbFile.canRead();
    }

    public boolean isReachable() throws IOException {
        try {
            smbFile.exists();
            return true;
        } catch (SmbException e) {
            return false;
        }
    }

    public boolean isDirectory() throws IOException {
        return smbFile.isDirectory();
    }

    public long lastModified() throws IOException {
        return smbFile.lastModified();
    }

    public String[] list() throws IOException {
        return smbFile.list();
    }

    public void mkdirs() throws IOException {
        smbFile.mkdirs();
    }

    public InputStream openInputStream() throws IOException {
        return smbFile.getInputStream();
    }

    public OutputStream openOutputStream() throws IOException {
        return smbFile.getOutputStream();
    }

    public boolean renameTo(SmbSession target) throws IOException {
        smbFile.renameTo(((SmbConnection) target).smbFile);
        return true;
    }

    /** A dropped connection is worth one more try. */
    public boolean retryOn(SambaFile file, Exception e) {
        String m = String.valueOf(e.getMessage());
        return e instanceof IOException && (m.contains("reset") || m.contains("closed") || m.contains("timed out"));
    }

    public int readAt(long offset, byte[] buf, int start, int len) throws SQLException {
        try {
            SmbRandomAccessFile f = new SmbRandomAccessFile(smbFile, "r");
            try {
                f.seek(offset);
                return f.read(buf, start, len);
            } finally {
                f.close();
            }
        } catch (IOException e) {
            throw ErrorUtil.create(e.toString(), e, 0x60000);
        }
    }

    public void writeAt(long offset, byte[] value, int start, int len) throws SQLException {
        try {
            SmbRandomAccessFile f = new SmbRandomAccessFile(smbFile, "rw");
            try {
                f.seek(offset);
                f.write(value, start, len);
            } finally {
                f.close();
            }
        } catch (IOException e) {
            throw ErrorUtil.create(e.toString(), e, 0x60000);
        }
    }

    public void prepare() {
    }

    public boolean isComplete() {
        return true;
    }

    public void skipTo(long offset) {
    }
}
