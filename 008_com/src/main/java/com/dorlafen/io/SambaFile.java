/*
 * Provides file operations for SMB paths by delegating to a FileEntry created on first use. That
 * entry is an SmbjFile when the smbj client class is on the classpath, otherwise a jcifs SmbFile
 * reached through reflection and wrapped in SmbFileEntry. On an error, each operation repeats
 * itself for as long as shouldRetry says the delegate can recover, and otherwise reports an
 * SQLException or a fallback value. flags2 decides whether jcifs logs on with the path's
 * credentials, and it is copied to children and parents.
 */
package com.dorlafen.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Properties;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ThreadPool;

/**
 * SambaFile implementation
 *
 */
class SambaFile extends CachedFile {
    protected FileEntry delegate;
    protected int flags2;
    /**
     * Bits of flags2; getDelegate uses credentials only when FLAG_CREDENTIALS is set and
     * FLAG_ANONYMOUS is not.
     */
    protected final static int FLAG_CREDENTIALS = 1, FLAG_ANONYMOUS = 2, FLAG_CACHE = 4;
    /**
     * Shared by all instances: null until the first getDelegate probes for the smbj client class,
     * then fixed.
     */
    private static Boolean smbjAvailable = null;
    private FileEntry getDelegate() throws IOException {
        if (this.delegate == null) {
            try {
                // Lazy loading this field and its related classes
                if (smbjAvailable == null) {
                    try {
                        Class.forName("com.hierynomus.smbj.SMBClient");//$NON-NLS-1$
                        smbjAvailable = Boolean.TRUE;
                    } catch (ClassNotFoundException ex) {
                        smbjAvailable = Boolean.FALSE;
                    }
                }
                if (smbjAvailable == Boolean.TRUE) {
                    this.delegate = new SmbjFile(this);
                    ((SmbjFile) this.delegate).connect();
                } else {
                    Class sf = Class.forName("jcifs.smb.SmbFile");//$NON-NLS-1$

                    if (((this.flags2 & FLAG_CREDENTIALS) != 0) && ((this.flags2 & FLAG_ANONYMOUS) == 0)) {
                        Class npa;
                        boolean useConfig = false;
                        // If NtlmPasswordAuthenticator exists, logon goes through a configured
                        // context; if only NtlmPasswordAuthentication exists, the static
                        // SmbSession logon below is used.
                        try {
                            npa = Class.forName("jcifs.smb.NtlmPasswordAuthenticator");//$NON-NLS-1$
                            useConfig = true;
                        } catch (ClassNotFoundException e) {
                            npa = Class.forName("jcifs.smb.NtlmPasswordAuthentication");//$NON-NLS-1$
                        }
                        Object auth = npa.getConstructor(new Class[] { String.class, String.class, String.class }).newInstance(//
                            new Object[] { this.path.userInfo, this.path.userName, this.path.password });
                        if (useConfig) {
                            // Builds a context with a 5000 ms response timeout and attaches the
                            // credentials through withCredentials. It then resolves the host with
                            // the context's name service client and logs on through its transport
                            // pool, all by reflection.
                            Properties prop = new Properties();
                            prop.setProperty("jcifs.smb.client.responseTimeout", "5000");//$NON-NLS-1$ //$NON-NLS-2$
                            Object config = Class.forName("jcifs.config.PropertyConfiguration").getConstructor(new Class[] { Properties.class }).newInstance(new Object[] { prop });
                            Class<?> bclass = Class.forName("jcifs.context.BaseContext");//$NON-NLS-1$
                            Constructor<?> c = bclass.getConstructor(new Class[] { findInterface(config, "jcifs.Configuration") });//$NON-NLS-1$
                            Object baseContext = c.newInstance(new Object[] { config });
                            Method m = bclass.getMethod("withCredentials", new Class[] { findInterfaceByPrefixes(auth, new String[] { "jcifs.smb.CredentialsInternal", "jcifs.Credentials" }) });//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                            Object auth2 = m.invoke(baseContext, new Object[] { auth });
                            auth = auth2;
                            Method m1 = bclass.getMethod("getNameServiceClient", new Class[] {});//$NON-NLS-1$
                            Method m2 = bclass.getMethod("getTransportPool", new Class[] {});//$NON-NLS-1$
                            Object client = m1.invoke(baseContext, new Object[] {});
                            Method m3 = client.getClass().getMethod("getByName", new Class[] { String.class });//$NON-NLS-1$
                            Object addr = m3.invoke(client, new Object[] { this.path.host });
                            Object pool = m2.invoke(baseContext, new Object[] {});
                            // npa now names the context interface of the credentialed context, so
                            // the SmbFile constructor below is looked up as (String, CIFSContext)
                            // and receives that context.
                            npa = findInterface(auth, "jcifs.CIFSContext");//$NON-NLS-1$
                            Method callBase = pool.getClass().getMethod("logon", new Class[] { npa, findInterface(addr, "jcifs.Address") });//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            callBase.invoke(pool, new Object[] { auth, addr });
                        } else {
                            // Resolves the host with UniAddress and logs on with the static
                            // SmbSession.logon, leaving npa as the authentication class for the
                            // constructor below.
                            Class addr = Class.forName("jcifs.UniAddress");//$NON-NLS-1$
                            Method m1 = addr.getMethod("getByName", new Class[] { String.class });//$NON-NLS-1$
                            Object udp = m1.invoke(null, new Object[] { this.path.host });
                            Class cc = Class.forName("jcifs.smb.SmbSession");//$NON-NLS-1$
                            Method callBase = cc.getMethod("logon", new Class[] { addr, auth.getClass() });//$NON-NLS-1$
                            callBase.invoke(null, new Object[] { udp, auth });
                        }
                        Constructor constructor = sf.getConstructor(new Class[] { String.class, npa });
                        // The URL passed here comes from buildString(false, false, false), while
                        // the anonymous branch uses getPath.
                        this.delegate = new SmbFileEntry(constructor.newInstance(new Object[] { this.path.buildString(false, false, false), auth }));
                    } else {
                        Constructor constructor = sf.getConstructor(new Class[] { String.class });
                        this.delegate = new SmbFileEntry(constructor.newInstance(new Object[] { this.getPath() }));
                    }
                }
            } catch (Exception e) {
                // Maps errors to IOException: a missing class becomes a download hint, and any
                // other non-IO failure becomes Logon failure, the text getType looks for.
                if (e instanceof IOException) {
                    throw (IOException) e;
                } else
                    if (e instanceof ClassNotFoundException) {
                        throw new IOException("For SAMBA support, you can download http://downloads.example/test/jcifs.jar package. If you need also SMB2/SMB3 support, you should download http://downloads.example/test/jcifs2.jar package."); //$NON-NLS-1$
                    } else {
                        throw new IOException("Logon failure"); //$NON-NLS-1$
                    }
            }
        }
        return this.delegate;
    }
    private static final Class findInterface(Object object, String prefix) {
        return findInterfaceByPrefixes(object, new String[] { prefix });
    }

    /**
     * Walks down interface chains, one prefix per level. The first prefix is matched among the
     * direct interfaces of the object's class, and each next prefix among the interfaces of the
     * previous match. For example, with CredentialsInternal then Credentials, it finds an
     * interface of the class starting with the first name, then a super-interface of that one
     * starting with the second. Returns null as soon as a level has no match, and superclasses are
     * not searched.
     */
    private static final Class findInterfaceByPrefixes(Object object, String[] prefixes) {
        Class ic = object.getClass();
        for (int i = 0; i < prefixes.length; i++) {
            Class[] cs = ic.getInterfaces();
            int j;
            for (j = 0; j < cs.length; j++) {
                if (cs[j].getName().startsWith(prefixes[i])) {
                    ic = cs[j];
                    break;
                }
            }
            if (j == cs.length) {
                return null;
            }
        }
        return ic;
    }
    @Override
    public long getLength() {
        try {
            return this.getDelegate().getLength();
        } catch (Exception e) {
            // Try to refresh again
            if (this.shouldRetry(e)) {
                return this.getLength();
            }
            return 0;
        }
    }
    private boolean shouldRetry(Exception e) {
        // No retry is possible when the delegate could not be created at all.
        return this.delegate != null && this.delegate.isRecoverable(this, e);
    }
    protected void createNewFile() throws SQLException {
        try {
            this.getDelegate().createFile();
        } catch (Exception e) {
            // Try to refresh again
            if (this.shouldRetry(e)) {
                this.createNewFile();
            } else {
                throw SqlErrors.create(e.toString(), 393216);
            }
        }
    }
    @Override
    public ArchiveNode createFile(String prefix, String suffix) throws SQLException {
        // Use the first numbered name that is not taken yet
        for (int i = 1000; i <= 9999; i++) {
            SambaFile f = (SambaFile) this.resolveSibling(prefix + i + "." + suffix, suffix); //$NON-NLS-1$
            if (!f.isWritable()) {
                f.createNewFile();
                return f;
            }
        }
        throw SqlErrors.create("Failed to create a temporary file in " + this.getParent(), 393216); //$NON-NLS-1$
    }
    @Override
    protected boolean doDelete() throws SQLException {
        try {
            this.getDelegate().delete();
            return true;
        } catch (Exception e) {
            // Try to refresh again
            if (this.shouldRetry(e)) {
                return this.doDelete();
            }
            throw SqlErrors.create(e.toString(), 393216);
        }
    }
    @Override
    public int getType() throws SQLException {
        // Type codes: 1 file, 2 directory, 4 other, 8 unavailable
        if (this.isReferenced()) {
            // A referenced file counts as a file without asking the delegate.
            return 1;
        }
        try {
            if (this.getDelegate() == null) {
                return 2;
            } else if (this.getDelegate().isFile()) {
                return 1;
            } else if (this.getDelegate().isDirectory()) {
                return 2;
            } else {
                return 4;
            }
        } catch (Exception e) {
            // Try to refresh again
            if (this.shouldRetry(e)) {
                return this.getType();
            } else {
                // A Logon failure message, as produced by getDelegate, is reported with code
                // 163840 instead of the unavailable code 8.
                String msg = e.getMessage();
                if (msg != null && msg.indexOf("Logon failure") >= 0) { //$NON-NLS-1$
                    throw SqlErrors.create(msg, 163840);
                }
                return 8;
            }
        }
    }
    @Override
    public String[] listChildren() throws SQLException {
        try {
            // Listing runs on the path with a trailing slash: dir is reopened as dir/ with the
            // same flags2 and listed there.
            if (this.getPath().endsWith("/")) { //$NON-NLS-1$
                return this.getDelegate().list();
            } else {
                SambaFile dir = new SambaFile(this.getPath() + "/", null, this.context, this.getConfig()); //$NON-NLS-1$
                dir.flags2 = this.flags2;
                return dir.listChildren();
            }
        } catch (Exception e) {
            // Try to refresh again
            if (this.shouldRetry(e)) {
                return this.listChildren();
            }
            throw SqlErrors.create(e.toString(), 393216);
        }
    }
    @Override
    public ArchiveNode resolveChild(String path, String suffix) throws SQLException {
        // Children and parents inherit flags2 so they log on the same way as this file.
        ArchiveNode node = UrlFileObject.resolveByScheme(6, this, path, suffix);
        if (node instanceof SambaFile) {
            ((SambaFile) node).flags2 = this.flags2;
        }
        return node;
    }
    @Override
    public ArchiveNode getParent() throws SQLException {
        ArchiveNode node = UrlFileObject.parentOf(6, this);
        if (node instanceof SambaFile) {
            ((SambaFile) node).flags2 = this.flags2;
        }
        return node;
    }
    @Override
    public ArchiveNode resolveSibling(String path, String suffix) throws SQLException {
        return UrlFileObject.childOf(6, this, path, suffix);
    }
    @Override
    public boolean doMkdirs() throws SQLException {
        try {
            return this.getDelegate().mkdirs();
        } catch (Exception e) {
            // Try to refresh again
            if (this.shouldRetry(e)) {
                return this.doMkdirs();
            }
            throw SqlErrors.create(e.toString(), 393216);
        }
    }
    @Override
    public boolean copyNamesFrom(ArchiveNode newFile) throws SQLException {
        try {
            // Both sides must be SambaFile; the delegates carry out the rename.
            return this.getDelegate().renameTo(((SambaFile) newFile).getDelegate());
        } catch (Exception e) {
            // Try to refresh again
            if (this.shouldRetry(e)) {
                return this.copyNamesFrom(newFile);
            }
            throw SqlErrors.create(e.toString(), 393216);
        }
    }
    private FileIo createIo(int mode) throws SQLException {
        try {
            // Creating the delegate first ensures smbjAvailable has been decided before it is
            // tested.
            this.getDelegate();
            if (smbjAvailable == Boolean.TRUE) {
                return new SmbjFileAccess(this.getDelegate(), DiskFile.getAccessMode(mode));
            }
            return new SmbFileAccess(this.getDelegate(), DiskFile.getAccessMode(mode));
        } catch (Exception e) {
            if (this.shouldRetry(e)) {
                return this.createIo(mode);
            } else {
                throw SqlErrors.create(e.toString(), 393216);
            }
        }
    }
    @Override
    public long getCompressedSize() {
        try {
            return this.getDelegate().getLastModified();
        } catch (Exception e) {
            if (this.shouldRetry(e)) {
                return this.getCompressedSize();
            }
            return 0;
        }
    }
    protected DiskFile createFileStore(int mode, int mode2) throws SQLException {
        FileIo io = this.createIo(mode);
        // createIo has already created the delegate, so the field is set when passed on.
        return new DiskFile(this.delegate, io, mode, mode2);
    }
    @Override
    public boolean isLinked() {
        try {
            return this.getDelegate().canWrite();
        } catch (Exception e) {
            if (this.shouldRetry(e)) {
                return this.isLinked();
            }
            return false;
        }
    }

    @Override
    protected InputStream openStream(boolean direct) throws SQLException {
        try {
            // Streams are opened directly on the delegate; the direct flag is only passed on to
            // retries.
            return this.getDelegate().openInputStream();
        } catch (Exception e) {
            if (this.shouldRetry(e)) {
                return this.openStream(direct);
            }
            throw SqlErrors.create(e.toString(), 393216);
        }
    }
    @Override
    protected OutputStream openOutputStream() throws SQLException {
        try {
            return this.getDelegate().openOutputStream();
        } catch (Exception e) {
            if (this.shouldRetry(e)) {
                return this.openOutputStream();
            }
            throw SqlErrors.create(e.toString(), 393216);
        }
    }
    @Override
    protected StreamPump reopen(StreamPump io, int newMode) throws IOException, SQLException {
        // Reopening is not supported; every call fails with code 40960.
        throw SqlErrors.create("Inner error 20150428", //$NON-NLS-1$
            40960);
    }
    SambaFile(String path, String suffix, ThreadPool context, ConnectionSettings dc) throws SQLException {
        super(6, context, dc);
        if (path != null && suffix != null && suffix.length() != 0) {
            // Appends .suffix when the path does not end with it, ignoring case, or is no longer
            // than .suffix, unless it has a '?' after the first character. For example, dir/report
            // with txt becomes dir/report.txt, while dir/report.TXT is kept.
            if (!path.toLowerCase().endsWith("." + suffix.toLowerCase()) || path.length() <= suffix.length() + 1) {//$NON-NLS-1$
                if (path.indexOf('?') <= 0) {
                    path = path + "." + suffix;//$NON-NLS-1$
                }
            }
        }
        this.path = new Uri(6, path, dc);
        // The name given to init is the part after the last slash of the possibly extended path,
        // such as report.txt.
        String tmpName = path;
        if (tmpName != null) {
            int slash = tmpName.lastIndexOf('/');
            if (slash >= 0) {
                tmpName = tmpName.substring(slash + 1);
            }
        }
        init(this, tmpName, suffix, dc);
    }

}
