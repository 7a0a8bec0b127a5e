/*
 * Accesses a file over SMB through the jcifs library as a FileHandle. getFile creates the SmbFile
 * lazily, and most operations pass an IOException to recoverFromError, which may switch
 * authentication mode or mark access as denied, clears the cached SmbFile and makes the operation
 * call itself again. authFlags records those switches and is copied to children and parents so
 * they start in the same mode.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.sql.SQLException;

import com.dorlafen.global.SqlErrors;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

class SambaFile extends FileHandle {

    SmbFile smbFile;
    /**
     * Bit set of AUTH_NTLM, AUTH_RETRY and ACCESS_DENIED; within this class bits are only ever
     * added.
     */
    private int authFlags;
    
    protected static final int AUTH_NTLM = 1;
    protected static final int AUTH_RETRY = 2;
    protected static final int ACCESS_DENIED = 4;

    private SmbFile getFile() throws IOException {
        if (smbFile == null) {
            // The NTLM authenticator is used only while AUTH_NTLM is set and AUTH_RETRY is not;
            // before the first logon failure, and again after the second, a plain SmbFile is built
            // from the key.
            if ((authFlags & AUTH_NTLM) != 0 && (authFlags & AUTH_RETRY) == 0) {				
                try {
                    Class authenticatorClass;
                    try {
                        // Tries the newer authenticator class name first and falls back to the
                        // older one; both are constructed from three strings.
                        authenticatorClass = Class.forName("jcifs.smb.NtlmPasswordAuthenticator");
                    } catch (ClassNotFoundException e) {
                        authenticatorClass = Class.forName("jcifs.smb.NtlmPasswordAuthentication");
                    }
                    Constructor authConstructor = authenticatorClass
                            .getConstructor(new Class[]{stringClass == null ? stringClass = classForName("java.lang.String") : stringClass,
                                        stringClass == null ? stringClass = classForName("java.lang.String") : stringClass, stringClass == null ? stringClass
                                        = classForName("java.lang.String") : stringClass});
                    Object authenticator = authConstructor.newInstance(new Object[]{url.userInfo, 
                                url.user,
                                url.password});
                    // The SmbFile constructor is looked up by the authenticator's runtime class,
                    // and the URL is rebuilt by buildString with all three flags false.
                    Constructor fileConstructor = (smbFileClass == null ? smbFileClass = classForName("jcifs.smb.SmbFile") : smbFileClass)
                            .getConstructor(new Class[]{stringClass == null ? stringClass = classForName("java.lang.String") : stringClass, authenticator.getClass()});
                    smbFile = (SmbFile) fileConstructor.newInstance(new Object[]{url.buildString(false, false, false), authenticator});
                    
                } catch (Exception e) {
                    // Reflection failures that are not IOExceptions become an IOException with a
                    // download hint.
                    if (e instanceof IOException) {
                        throw (IOException) e;
                    }
                    throw new IOException("For SAMBA support, you can download http://www.driver-vendor.example/test/jcifs.jar package. If you need also SMB2/SMB3 support, you should download http://www.driver-vendor.example/test/jcifs2.jar package.");
                }
            } else {
                smbFile = new SmbFile(getKey());
            }
        }
        return smbFile;
    }        

    /**
     * Returns true when the caller should retry with a rebuilt SmbFile. For repeated logon
     * failures, the first sets AUTH_NTLM, the second sets AUTH_RETRY, and the third finds both
     * set, takes the first branch and returns false unless it is an access-denied error. An
     * access-denied SmbException is retried at most once per instance, since ACCESS_DENIED is
     * never cleared.
     */
    private boolean recoverFromError(IOException e) {
        // Because && binds tighter than ||, this branch covers both auth bits being set, or any
        // error that is not an SmbAuthException.
        if ((authFlags & AUTH_NTLM) != 0 && (authFlags & AUTH_RETRY) != 0 || !(e instanceof SmbAuthException)) {
            if ((authFlags & ACCESS_DENIED) == 0 && smbFile != null) {
                if (e instanceof SmbException && e.getMessage() != null && e.getMessage().indexOf("Access is denied") >= 0) {
                    authFlags |= ACCESS_DENIED;
                    smbFile = null;
                    return true;
                }
            }
        } else {
            if (e.getMessage() != null && e.getMessage().indexOf("Logon failure") >= 0) {
                if ((authFlags & AUTH_NTLM) == 0) {
                    authFlags |= AUTH_NTLM;
                } else if ((authFlags & AUTH_RETRY) == 0) {
                    authFlags |= AUTH_RETRY;
                }
                smbFile = null;
                return true;
            }
        }
        return false;
    }

    SambaFile(String path, String remoteDefFolder, StorageConfig options) throws SQLException {
        super(6, options);		

        if (path != null && remoteDefFolder != null && remoteDefFolder.length() != 0) {
            if (!path.toLowerCase().endsWith((new StringBuffer()).append(".").append(remoteDefFolder).toString()) || path.length() <= remoteDefFolder.length() + 1) {
                if (path.indexOf('?') <= 0) {
                    path = (new StringBuffer()).append(path).append(".").append(remoteDefFolder).toString();
                }
            }
        }
        url = new Url(6, path, options);
        // physicalName is the text after the last '/', taken after any suffix was added.
        String physicalName = path;
        if (physicalName != null) {
            int position = physicalName.lastIndexOf((int) '/');
            if (position >= 0) {
                physicalName = physicalName.substring(position + 1);
            }
        }

        initPath(this, physicalName, remoteDefFolder, options);

    }

    /**
     * Reports 0 when the error cannot be recovered from.
     */
    public long length2() {
        try {
            return getFile().length();
        } catch (IOException e) {
            if (recoverFromError(e)) {
                return length2();
            }
            return 0;
        }
    }

    protected void createFile() throws SQLException {
        try {
            getFile().createNewFile();
        } catch (IOException e) {
            if (recoverFromError(e)) {
                createFile();
            } else {
                throw SqlErrors.createSqlException(e.toString(), 393216);
            }
        }
    }

    public ResourcePath createTempChild(String prefix, String suffix) throws SQLException {
        // Tries prefix1000.suffix up to prefix9999.suffix and creates the first candidate whose
        // isNotLocked() returns false; after 9000 misses it throws.
        for (int i = 1000; i <= 9999; i++) {
            // create a new file path
            SambaFile result = (SambaFile) resolveWith((new StringBuffer()).append(prefix).append(i).append(".").append(suffix).toString(), suffix);
            if (!result.isNotLocked()) {
                // create a temp file
                result.createFile();
                return result;
            }
        }
        throw SqlErrors.createSqlException((new StringBuffer()).append("Failed to create a temporary file in ").append(getParent()).toString(), 393216);
    }

    /**
     * Deletes the file and reports true; failures are retried through recoverFromError or thrown
     * as SQLException.
     */
    protected boolean canDelete() throws SQLException {
        try {
            getFile().delete();
            return true;
        } catch (IOException e) {
            if (recoverFromError(e)) {
                return canDelete();
            } else {
                throw SqlErrors.createSqlException(e.toString(), 393216);
            }
        }
    }

    // 1 = file, 2 = directory, 4 = neither, 8 = not accessible
    public int getType() throws SQLException {
        // Cached objects count as files without contacting the server.
        if (isCachedObject()) {
            return 1;
        }
        try {
            if (getFile() == null) {
				return 2;
			} else if (getFile().isFile()) {
				return 1;
			} else if (getFile().isDirectory()) {
				return 2;
			} else {
				return 4;
			}
        } catch (IOException e) {
            String message = e.getMessage();
            // A logon failure here is thrown at once, so getType never triggers the switch to NTLM
            // authentication.
            if (message != null && message.indexOf("Logon failure") >= 0) {
                throw SqlErrors.createSqlException(message, 163840);
            }
            if (recoverFromError(e)) {
                return getType();
            } else {
				return 8;
			}
        }
    }

    public String[] list() throws SQLException {
        try {
            // Listing uses a path ending in '/'. When the key lacks one, a separate SmbFile is
            // built for the key plus '/', which carries no authenticator and whose errors are
            // handled like the others.
            if (getKey().endsWith("/")) {
				return getFile().list();
            }
            return (new SmbFile((new StringBuffer()).append(getKey()).append("/").toString())).list();
        } catch (IOException e) {
            if (recoverFromError(e)) {
                return list();
            }
            throw SqlErrors.createSqlException(e.toString(), 393216);
        }
    }

    public ResourcePath resolveChild(String file, String suffix) throws SQLException {
        // Copies authFlags so the child starts with the authentication mode already learned here.
        ResourcePath handle = RemoteFile.resolveByProtocol(6, this, file, suffix);
        if (handle instanceof SambaFile) {
            ((SambaFile) handle).authFlags = this.authFlags;
        }
        return handle;
    }

    public ResourcePath getParent() throws SQLException {
        ResourcePath parent = RemoteFile.openParent(6, this);
        if (parent instanceof SambaFile) {
            ((SambaFile) parent).authFlags = this.authFlags;
        }
        return parent;
    }

    public ResourcePath resolveWith(String child, String suffix) throws SQLException {
        return RemoteFile.openInParent(6, this, child, suffix);
    }    

    /**
     * Creates the directory path with mkdirs and reports true.
     */
    public boolean isTemp() throws SQLException {
        try {
            getFile().mkdirs();
            return true;
        } catch (IOException e) {
            if (recoverFromError(e)) {
                return isTemp();
            } else {
                throw SqlErrors.createSqlException(e.toString(), 393216);
            }
        }
    }

    /**
     * Moves this file onto existing's location with renameTo; existing must be a SambaFile.
     */
    public boolean copyFrom(ResourcePath existing) throws SQLException {
        try {
			getFile().renameTo(((SambaFile) existing).getFile());
            return true;
        } catch (IOException e) {
            if (recoverFromError(e)) {
                return copyFrom(existing);
            } else {
                throw SqlErrors.createSqlException(e.toString(), 393216);
            }
        }
    }

    private SmbRandomAccessFile openRandomAccess(int mode) throws SQLException {
        try {
            return new SmbRandomAccessFile(getFile(), SmbLockedFile.toModeString(mode));
        } catch (IOException e) {
            if (recoverFromError(e)) {
                return openRandomAccess(mode);
            } else {
                throw SqlErrors.createSqlException(e.toString(), 393216);
            }
        }
    }

    /**
     * openRandomAccess runs first because it fills smbFile through getFile, and the SmbLockedFile
     * then receives that field.
     */
    protected SmbLockedFile openAccessor(int mode, int blockSize) throws SQLException {
        SmbRandomAccessFile raFile = openRandomAccess(mode);
        return new SmbLockedFile(smbFile, raFile, mode, blockSize);
    }

    protected InputStream openInputStream() throws SQLException {
        try {
            return getFile().getInputStream();
        } catch (IOException e) {
            if (recoverFromError(e)) {
                return openInputStream();
            } else {
                throw SqlErrors.createSqlException(e.toString(), 393216);
            }
        }
    }

    protected OutputStream openOutputStream() throws SQLException {
        try {
            return getFile().getOutputStream();
        } catch (IOException e) {
            if (recoverFromError(e)) {
                return openOutputStream();
            } else {
                throw SqlErrors.createSqlException(e.toString(), 393216);
            }
        }
    }

    public long lastModified() {
        try {
            return getFile().lastModified();
        } catch (IOException e) {
            if (recoverFromError(e)) {
                return lastModified();
            }
        }
        return 0;
    }

    /**
     * Existence is judged by canWrite, and any unrecoverable error reports false.
     */
    public boolean exists() {
        try {
            return getFile().canWrite();
        } catch (IOException e) {
            if (recoverFromError(e)) {
                return exists();
            }
        }
        return false;
    }

    /**
     * Always throws an SQLException.
     */
    protected FileAccessor openStream(FileAccessor stream, int mode) throws IOException, SQLException {
        throw SqlErrors.createSqlException("Inner error 20150428", 40960);
    }

    /**
     * Turns a missing class into a NoClassDefFoundError; its results fill the lazily set
     * smbFileClass and stringClass caches.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class smbFileClass;
    static Class stringClass;
}
