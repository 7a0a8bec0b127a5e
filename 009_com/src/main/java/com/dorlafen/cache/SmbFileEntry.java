/*
 * Adapts a jcifs SmbFile to FileEntry by forwarding each file operation to the wrapped SmbFile. It
 * also resets the file's cached size through reflection and decides, from flags kept in an
 * AuthAttempt, whether an authentication failure should be retried.
 */
package com.dorlafen.cache;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * SmbFile implementation of FileEntry.
 */
class SmbFileEntry extends FileEntry {
    SmbFile smbFile;

    /**
     * obj must be an SmbFile; anything else fails with ClassCastException.
     */
    public SmbFileEntry(Object obj) {
        smbFile = (SmbFile) obj;
    }

    @Override
    public String getName() {
        return smbFile.getName();
    }

    @Override
    public long length() throws Exception {
        return smbFile.length();
    }

    @Override
    public void createNewFile() throws Exception {
        smbFile.createNewFile();
    }

    @Override
    public void delete() throws Exception {
        smbFile.delete();
    }

    @Override
    public boolean isFile() throws Exception {
        return smbFile.isFile();
    }

    @Override
    public boolean isDirectory() throws Exception {
        return smbFile.isDirectory();
    }

    @Override
    public String[] list() throws Exception {
        return smbFile.list();
    }

    /**
     * Returns true whenever mkdirs returns; a failure surfaces only as an exception.
     */
    @Override
    public boolean makeDirectories() throws Exception {
        smbFile.mkdirs();
        return true;
    }

    @Override
    public boolean canWrite() throws Exception {
        return smbFile.canWrite();
    }

    @Override
    public long lastModified() throws Exception {
        return smbFile.lastModified();
    }

    @Override
    protected OutputStream openOutputStream() throws Exception {
        return smbFile.getOutputStream();
    }

    @Override
    protected InputStream openInputStream() throws Exception {
        return smbFile.getInputStream();
    }

    /**
     * newFile must be an SmbFileEntry. As with makeDirectories, true only means that renameTo did
     * not throw.
     */
    @Override
    protected boolean renameTo(FileEntry newFile) throws Exception {
        smbFile.renameTo(((SmbFileEntry) newFile).smbFile);
        return true;
    }

    /**
     * Resets the cached size expiration of the SmbFile through reflection.
     */
    @Override
    protected void clearSizeExpiration() {
        // Any failure, such as the field being absent, is ignored and leaves the entry as it was.
        try {
            Field expField = smbFile.getClass().getDeclaredField("sizeExpiration");
            expField.setAccessible(true);
            expField.setLong(smbFile, 0L);
        } catch (Exception e) {
        }
    }

    /**
     * Returns true to ask for a retry, and clears the credentials each time it does. Flags 1 and 2
     * count logon failures: flags go 0 to 1 to 3, each step returning true. Once both are set,
     * errors fall to the access-denied branch, which retries once by setting flag 4, provided
     * credentials were present and the message says access is denied.
     */
    @Override
    protected boolean handleAuthError(AuthAttempt auth, Exception e) {
        // This branch takes every error that is not an SmbAuthException, and authentication errors
        // after both logon retries.
        if ((auth.flags & 1) != 0 && (auth.flags & 2) != 0 || !(e instanceof SmbAuthException)) {
            if ((auth.flags & 4) == 0 && auth.credentials != null && e instanceof SmbException
                    && e.getMessage().indexOf("Access is denied") >= 0) {
                auth.flags |= 4;
                auth.credentials = null;
                return true;
            }
        } else if (e.getMessage().indexOf("Logon failure") >= 0) {
            if ((auth.flags & 1) == 0) {
                auth.flags |= 1;
            } else if ((auth.flags & 2) == 0) {
                auth.flags |= 2;
            }
            auth.credentials = null;
            return true;
        }
        return false;
    }
}
