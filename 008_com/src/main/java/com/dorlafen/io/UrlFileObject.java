/*
 * Represents a remote file reached through a URL scheme, with its content cached locally through
 * the CachedFile machinery. openFile is the entry point: it checks that the optional libraries for
 * the scheme are present, splits off any archive part, then builds and interns the object. The
 * constructor strips connection options from the name into the path's mode bits. Type 2 works
 * through FtpFile and LoadTask sessions, types 5, 7 and 8 through pooled FtpClient connections
 * that issue CWD and SIZE, and paths with neither active nor passive mode through a plain
 * URLConnection. reopen fills a StreamPump with the content, and getType and getLength probe the
 * server, caching what they learn in detectResult and the path's mode.
 */
package com.dorlafen.io;

import com.dorlafen.global.DateUtil;
import com.dorlafen.global.DateTimeUtil;
import com.dorlafen.global.Platform;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ThreadPool;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.security.Provider;
import java.security.Security;
import java.sql.SQLException;

public class UrlFileObject extends CachedFile {
    /**
     * Cached result of the type probe for types 5, 7 and 8. It starts at 8, which makes getType
     * probe; the probes then set 1 for a file, 2 for a directory and 4 when no check succeeded.
     */
    protected int detectResult = 8;
    /**
     * Each of these three flags starts true and is cleared by openFile once its library or
     * provider check passes, so later calls skip that check.
     */
    private static boolean smbChecked = true;
    private static boolean sftpChecked = true;
    private static boolean sslChecked = true;
    protected static final int FLAG_ACTIVE = 1;
    private static final int TYPE_SFTP = 2;
    protected static final int FLAG_SIZE_DETECT = 8;
    protected static final int FLAG_SOCKET = 16;
    protected static final int FLAG_SECURE = 32;
    protected static final int FLAG_CACHED = 64;

    /**
     * Builds a FileStorage over the content opened with the given type. Only types 5, 7 and 8 pass
     * this object as the FTP base; every other type passes null. The timeout comes from the
     * settings.
     */
    protected static AbstractLobStream wrapSession(String name, UrlFileObject base, int type, ConnectionSettings config) throws SQLException {
        UrlFileObject ftpBase;
        switch(base.type) {
        case 2:
        default:
            ftpBase = null;
            break;
        case 5:
        case 7:
        case 8:
            ftpBase = base;
        }

        return new FileStorage(name, ftpBase, base.open(type), type, config.timeout);
    }

    private UrlFileObject(int type, String name, String suffix, ThreadPool ctx, ConnectionSettings config) {
        super(type, ctx, config);
        // Mode bits: 1 is active, 2 is passive and 8 is size detection. Types 5, 7 and 8 start in
        // passive mode with size detection on, which gives the value 10.
        int mode = 0;
        switch(type) {
        case 2:
        default:
            break;
        case 5:
        case 7:
        case 8:
            mode |= 8;
            mode |= 2;
            // options after ';' only set the mode flags and are removed from the name
            if(name.indexOf(";") >= 0) {
                String[] parts = DateUtil.split(name, ';');
                StringBuffer buffer = new StringBuffer(name.length());
                buffer.append(parts[0]);

                // Example: "dir/a.csv;mode=active;x=1" turns mode 10 into 9 and leaves the name
                // "dir/a.csv;x=1". mode=passive and detectsize=true are dropped without changing
                // anything, and detectsize=false clears bit 8.
                for(int j = 1; j < parts.length; ++j) {
                    String s = parts[j];
                    if("mode=active".equalsIgnoreCase(s)) {
                        mode &= ~2;
                        mode |= 1;
                    } else if(!"mode=passive".equalsIgnoreCase(s) && !"detectsize=true".equalsIgnoreCase(s)) {
                        if("detectsize=false".equalsIgnoreCase(s)) {
                            mode &= ~8;
                        } else {
                            buffer.append(';').append(s);
                        }
                    }
                }

                name = buffer.toString();
            }
        }

        if(name != null) {
            // The suffix is appended unless the name already ends with '.' plus the suffix,
            // ignoring case, and is longer than that ending. For types other than 2, a '?' after
            // the first character also blocks it. Example: "data" with suffix "csv" becomes
            // "data.csv", while "data.CSV" stays as it is.
            if(suffix != null && suffix.length() != 0 && (!name.toLowerCase().endsWith('.' + suffix.toLowerCase()) || name.length() <= suffix.length() + 1) && (type == 2 || name.indexOf(63) <= 0)) {
                name = name + '.' + suffix;
            } else if(type == 2 && name.charAt(name.length() - 1) == 47) {
                name = name.substring(0, name.length() - 1);
            }
        }

        Uri uri;
        // Type 2 paths are parsed by FtpFile and all others by the generic Uri. The mode bits are
        // stored on the path so that later calls and derived nodes can read them.
        if(type == 2) {
            uri = new FtpFile(name, config);
        } else {
            uri = new Uri(type, name, config);
        }

        this.path = uri;
        this.path.mode = mode;
        String fileName = name;
        // For type 2 the short name is taken from the parsed path rather than from the raw name.
        if(type == 2) {
            fileName = this.path.getPathOrDefault();
        }

        // The short name is the last '/' segment, after one trailing '/' is dropped for types
        // other than 2. Example: "host/dir/a.csv/" gives "a.csv".
        if(fileName != null) {
            if(type != 2 && fileName.length() > 0 && fileName.charAt(fileName.length() - 1) == 47) {
                fileName = fileName.substring(0, fileName.length() - 1);
            }

            int i = fileName.lastIndexOf(47);
            if(i >= 0) {
                fileName = fileName.substring(i + 1);
            }
        }

        // init receives the short name computed here together with the suffix and the settings.
        init(this, fileName, suffix, config);
    }

    @Override
    public long getLength() {
        try {
            switch(this.type) {
            case 2:
                try {
                    this.connect(false);
                } catch (SQLException e) {
                    ;
                }

                return this.ftpFile().getSize();
            case 5:
            case 7:
            case 8:
                synchronized(this) {
                    // Size probing holds the object lock and borrows one connection from the FTP
                    // pool.
                    if((this.path.mode & 8) != 0) {
                        FtpFileHandle pool = null;

                        try {
                            pool = FtpFileHandle.open(this);
                            FtpClient client = pool.borrowConnection();

                            try {
                                // If sendCommand throws, client is still set and the finally block
                                // destroys the connection instead of returning it to the pool.
                                // After a reply arrives, the client is released and nulled so that
                                // it is not destroyed.
                                String reply = client.sendCommand(new StringBuffer().append("SIZE ").append(this.path.getPathOrDot()).toString());
                                pool.release(client);
                                client = null;
                                int len = Integer.parseInt(reply.substring(0, 3));
                                // Example: the reply "213 1024" has code 213, so it returns 1024
                                // and marks the object as a file. An unparsable number gives -1.
                                if(len >= 200 && len < 300 && reply.length() > 4) {
                                    this.detectResult = 1;

                                    try {
                                        return Long.parseLong(reply.substring(4).trim());
                                    } catch (Exception e) {
                                        return -1L;
                                    }
                                }

                                // server without SIZE support: stop asking
                                if(len >= 500 && len <= 502) {
                                    // Codes 500 to 502 clear bit 8 on the shared path, so this
                                    // call and later getType and reopen calls skip SIZE.
                                    this.path.mode -= 8;
                                } else if(reply.indexOf("not found") > 0) {
                                    // A reply containing "not found" marks the object as missing
                                    // (4) and returns -1 without opening the content.
                                    this.detectResult = 4;
                                    return -1L;
                                }
                            } catch (IOException e) {
                                return -1L;
                            } finally {
                                if(client != null) {
                                    pool.destroy(client);
                                }

                            }
                        } finally {
                            // The pool handle is closed even when the reply leads to an early
                            // return.
                            BaseOpenFile.close(pool);
                        }
                    }
                }
                break;
            default:
                break;
            }

            // Mode 3 is opened twice here, once for the null check and once for the size. A null
            // result gives 0.
            return this.open(3) == null?0L:this.open(3).getSize();
        } catch (SQLException e) {
            return 0L;
        }
    }

    private FtpFile ftpFile() {
        return (FtpFile)this.path;
    }

    private void connect(boolean force) throws SQLException {
        // The refresh runs when forced, when no attributes were ever checked, or when the
        // attributes are missing after an earlier check and isStale(false) returns true.
        if(force || this.ftpFile().attributes == null && !this.ftpFile().checked || this.ftpFile().attributes == null && this.ftpFile().checked && this.isStale(false)) {
            PooledHandle temp = null;

            try {
                temp = this.getSession();
                // Session operation 2 loads the attributes into the FtpFile. The session is closed
                // in finally even on failure, and lastAccessTime is updated only after success.
                temp.open(2, this.ftpFile());
            } finally {
                BaseOpenFile.close(temp);
            }

            this.lastAccessTime = DateTimeUtil.currentMillis();
        }

    }

    @Override
    public long getCompressedSize() {
        switch(this.type) {
        case 2:
            // Clearing the cached attributes makes connect fetch them again when the file was
            // never checked or isStale(false) returns true. A failed refresh is ignored.
            this.ftpFile().attributes = null;

            try {
                this.connect(false);
            } catch (SQLException e) {
                ;
            }

            return this.ftpFile().getCompressedSize();
        case 5:
        case 7:
        case 8:
            try {
                PooledHandle session = null;

                try {
                    session = this.getSession();
                    // Session operation 8 returns the compressed size as a Long. Any failure,
                    // including a null result, gives -1.
                    Long size = (Long)session.open(8, this.path);
                    return size.longValue();
                } finally {
                    BaseOpenFile.close(session);
                }
            } catch (Exception e) {
                return -1L;
            }
        default:
            return 0L;
        }
    }

    @Override
    public boolean isLinked() {
        switch(this.type) {
        case 2:
        case 5:
        case 7:
        case 8:
            return true;
        default:
            return false;
        }
    }

    @Override
    public int getType() throws SQLException {
        // A referenced object is reported as type 1 without contacting the server.
        if(this.isReferenced()) {
            return 1;
        } else {
            switch(this.type) {
            case 2:
                this.connect(false);
                return this.ftpFile().getFileType();
            case 5:
            case 7:
            case 8:
                // Any cached result other than the initial 8 is reused, and a 4 is reused only
                // while isStale(false) returns false.
                if(this.detectResult != 8 && (this.detectResult != 4 || !this.isStale(false))) {
                    break;
                }

                boolean r = false;
                synchronized(this) {
                    FtpFileHandle in = null;

                    try {
                        in = FtpFileHandle.open(this);
                        FtpClient out = in.borrowConnection();

                        try {
                            // names without a dot are tried as directories first
                            boolean len = false;
                            int i;
                            // Example: "dir/sub" contains no '.', so CWD is tried before SIZE,
                            // while "dir/a.csv" tries SIZE first.
                            if(this.path.path.indexOf(46) < 0) {
                                len = true;
                                i = out.sendCommandCode(new StringBuffer().append("CWD ").append(this.path.getPathOrDot()).toString());
                                if(i >= 200 && i < 400) {
                                    this.detectResult = 2;

                                    // After a successful CWD, the code sends one "CWD .." per
                                    // depth counted by Uri.countPathDepth before the connection is
                                    // released to the pool.
                                    for(int depth = Uri.countPathDepth(this.path.path); depth > 0; --depth) {
                                        out.sendCommand("CWD ..");
                                    }

                                    in.release(out);
                                    out = null;
                                    return this.detectResult;
                                }
                            }

                            if((this.path.mode & 8) != 0) {
                                String reply = out.sendCommand(new StringBuffer().append("SIZE ").append(this.path.getPathOrDot()).toString());
                                i = Integer.parseInt(reply.substring(0, 3));
                                // A 2xx SIZE reply, or any reply of four characters or fewer,
                                // marks the object as a file.
                                if(i >= 200 && i < 300 || reply.length() <= 4) {
                                    this.detectResult = 1;
                                    in.release(out);
                                    out = null;
                                    return this.detectResult;
                                }

                                // Codes 500 to 502 disable size detection on the path and set r,
                                // which later skips the open(3) fallback.
                                if(i >= 500 && i <= 502) {
                                    this.path.mode -= 8;
                                    r = true;
                                }
                            }

                            // CWD is tried here only when it was not already tried before SIZE.
                            if(!len) {
                                i = out.sendCommandCode(new StringBuffer().append("CWD ").append(this.path.getPathOrDot()).toString());
                                if(i >= 200 && i < 400) {
                                    this.detectResult = 2;

                                    for(int depth = Uri.countPathDepth(this.path.path); depth > 0; --depth) {
                                        out.sendCommand("CWD ..");
                                    }

                                    in.release(out);
                                    out = null;
                                    return this.detectResult;
                                }
                            }

                            // Neither check succeeded. An IOException before this point leaves
                            // detectResult unchanged.
                            this.detectResult = 4;
                            in.release(out);
                            out = null;
                        } catch (IOException e) {
                            ;
                        } finally {
                            if(out != null) {
                                in.destroy(out);
                            }

                        }
                    } finally {
                        BaseOpenFile.close(in);
                    }
                }

                // When detectResult holds 4 and SIZE was not rejected, opening the content in mode
                // 3 decides the type. A non-null result turns it into a file, and an SQLException
                // keeps 4.
                if(r || (this.detectResult & 4) == 0) {
                    break;
                }

                try {
                    if(this.open(3) != null) {
                        this.detectResult = 1;
                    }
                } catch (SQLException e) {
                    ;
                }
            }

            return this.detectResult;
        }
    }

    @Override
    public String[] listChildren() throws SQLException {
        switch(this.type) {
        case 2:
        case 5:
        case 7:
        case 8:
            // Only directories are listed, and session operation 3 returns their names. A
            // non-directory falls through to the default branch and gets null, as other types do.
            if((this.getType() & 2) != 0) {
                PooledHandle pooledHandle = null;

                String[] names;
                try {
                    pooledHandle = this.getSession();
                    names = ((String[])pooledHandle.open(3, this.path));
                } finally {
                    BaseOpenFile.close(pooledHandle);
                }

                return names;
            }
        default:
            return null;
        }
    }

    @Override
    public ArchiveNode resolveChild(String name, String suffix) throws SQLException {
        ArchiveNode node = resolveByScheme(this.type, this, name, suffix);
        // Child, parent and sibling nodes copy this object's mode bits, so active or passive mode
        // and size detection set by name options carry over.
        if(node instanceof UrlFileObject) {
            ((UrlFileObject)node).path.mode = this.path.mode;
        }

        return node;
    }

    protected static ArchiveNode resolveByScheme(int type, CachedFile base, String name, String suffix) throws SQLException {
        // The scheme index of the name picks the route. 0, which is also the default, resolves
        // relative to the base; 1 opens an in-memory database; 2 to 8 open a new remote file with
        // that scheme as its type.
        int scheme = getProtocolIndex(name);
        switch(scheme) {
        case 0:
        default:
            // A base with the storage flag resolves the name as an entry inside it. Otherwise the
            // name is joined to the base path, so "dir" and "a.csv" give "dir/a.csv", and "dir/"
            // gives the same without a doubled '/'. The base's type is kept.
            if(base.hasStorageFlag()) {
                return ArchiveFile.resolveEntry(base, name, suffix);
            } else {
                if(base.getPath() != null) {
                    if(base.getPath().length() > 0 && base.getPath().charAt(base.getPath().length() - 1) == 47) {
                        name = base.getPath() + name;
                    } else {
                        name = base.getPath() + '/' + name;
                    }
                }

                return openFile(type, name, suffix, base.context, base.getConfig());
            }
        case 1:
            // The "_memory_" prefix and the one character after it are dropped. A name no longer
            // than that gives null.
            return DbFile.open(true, name.length() > "_memory_".length() + 1?name.substring("_memory_".length() + 1):null, suffix, base.getConfig());
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
            return openFile(scheme, name, suffix, base.context, base.getConfig());
        }
    }

    @Override
    public ArchiveNode getParent() throws SQLException {
        ArchiveNode node = parentOf(this.type, this);
        if(node instanceof UrlFileObject) {
            ((UrlFileObject)node).path.mode = this.path.mode;
        }

        return node;
    }

    /**
     * The first argument is passed to openFile as the type. Example: path "a/b/c" gives "a/b". A
     * path with no '/' after its first character gives null, and the parent is opened without a
     * suffix.
     */
    protected static ArchiveNode parentOf(int parentName, CachedFile file) throws SQLException {
        String parentPath = file.getPath();
        if(parentPath != null) {
            int i = parentPath.lastIndexOf(47);
            if(i > 0) {
                parentPath = parentPath.substring(0, i);
            } else {
                parentPath = null;
            }
        }

        return openFile(parentName, parentPath, (String)null, file.context, file.getConfig());
    }

    @Override
    public ArchiveNode resolveSibling(String name, String suffix) throws SQLException {
        ArchiveNode node = childOf(this.type, this, name, suffix);
        if(node instanceof UrlFileObject) {
            ((UrlFileObject)node).path.mode = this.path.mode;
        }

        return node;
    }

    /**
     * Replaces the last segment of the base path: base "a/b/c.csv" and name "d.csv" give
     * "a/b/d.csv". When the base path has no '/' after its first character, the name is used
     * unchanged.
     */
    protected static ArchiveNode childOf(int type, CachedFile base, String name, String suffix) throws SQLException {
        if(base.getPath() != null) {
            int i = base.getPath().lastIndexOf(47);
            if(i > 0) {
                name = base.getPath().substring(0, i) + '/' + name;
            }
        }

        return openFile(type, name, suffix, base.context, base.getConfig());
    }

    @Override
    public ArchiveNode createFile(String name, String extension) throws SQLException {
        switch(this.type) {
        case 2:
        case 5:
        case 7:
        case 8:
            // The current time in milliseconds is appended to the name, so "tmp" becomes "tmp"
            // followed by those digits. The result is resolved as a sibling of this file.
            return this.resolveSibling(name + System.currentTimeMillis(), extension);
        default:
            throw SqlErrors.create("url file is readonly now", 40960);
        }
    }

    @Override
    protected boolean doDelete() throws SQLException {
        switch(this.type) {
        case 2:
        case 5:
        case 7:
        case 8:
            PooledHandle session = null;

            boolean deleted;
            try {
                session = this.getSession();
                // Session operation 4 deletes the path and is told whether this object is
                // file-like. A true result resets detectResult to 8, so the next getType probes
                // again.
                boolean dir = ((Boolean)session.open(4, this.path, this.isFileLike()?Boolean.TRUE:Boolean.FALSE)).booleanValue();
                if(dir) {
                    this.detectResult = 8;
                }

                deleted = dir;
            } finally {
                BaseOpenFile.close(session);
            }

            return deleted;
        default:
            throw SqlErrors.create("url file is readonly now", 40960);
        }
    }

    @Override
    public boolean doMkdirs() throws SQLException {
        switch(this.type) {
        case 2:
            // Type 2 rejects mkdirs. Types 5, 7 and 8 use session operation 9, and success records
            // the object as a directory.
            throw SqlErrors.create("Sftp doesn't support mkdirs now", 40960);
        case 5:
        case 7:
        case 8:
            PooledHandle session = null;

            boolean tt;
            try {
                session = this.getSession();
                tt = ((Boolean)session.open(9, this.path)).booleanValue();
                if(tt) {
                    this.detectResult = 2;
                }
            } finally {
                BaseOpenFile.close(session);
            }

            return tt;
        default:
            throw SqlErrors.create("url file is readonly now", 40960);
        }
    }

    public PooledHandle getSession() throws SQLException {
        // Type 2 gets a LoadTask session, and types 5, 7 and 8 get a pooled FtpFileHandle. Every
        // caller in this class closes the result with BaseOpenFile.close in a finally block.
        switch(this.type) {
        case 2:
            return LoadTask.openSession(this);
        case 3:
        case 4:
        case 6:
        default:
            throw SqlErrors.create("type " + this.type + " is not session database", 40960);
        case 5:
        case 7:
        case 8:
            return FtpFileHandle.open(this);
        }
    }

    @Override
    public boolean copyNamesFrom(ArchiveNode fl) throws SQLException {
        switch(this.type) {
        case 2:
        case 5:
        case 7:
        case 8:
            synchronized(this) {
                PooledHandle session = null;

                boolean copied;
                try {
                    session = this.getSession();
                    CachedFile source;
                    if(fl instanceof CachedFile) {
                        source = (CachedFile)fl;
                    } else {
                        // A source that is not a CachedFile is replaced by this file's sibling
                        // that carries the source's full name.
                        source = (CachedFile)this.getSiblingWithExtension(fl.getFullName());
                    }

                    // Session operation 5 copies from the source to this path while the object
                    // lock is held.
                    copied = ((Boolean)session.open(5, this.path, source)).booleanValue();
                } finally {
                    BaseOpenFile.close(session);
                }

                return copied;
            }
        default:
            throw SqlErrors.create("url file is readonly now", 40960);
        }
    }

    private InputStream openUrlStream(String path) throws IOException, SQLException {
        // Opens the URL without user interaction and with input enabled. When credentials are
        // present, scheme 3 and 4 connections get an Authorization header built from them, and
        // scheme 4 also turns off caching. Other schemes send no credentials.
        URL url = new URL(path);
        URLConnection conn = url.openConnection();
        conn.setAllowUserInteraction(false);
        if(!conn.getDoInput()) {
            conn.setDoInput(true);
        }

        if(this.path.userName != null || this.path.password != null) {
            switch(this.path.scheme) {
            case 3:
                conn.setRequestProperty("Authorization", com.dorlafen.security.AuthHeader.build(this.path.userName, this.path.password));
                break;
            case 4:
                conn.setRequestProperty("Authorization", com.dorlafen.security.AuthHeader.build(this.path.userName, this.path.password));
                conn.setUseCaches(false);
            }
        }

        conn.connect();
        return conn.getInputStream();
    }

    @Override
    protected StreamPump reopen(StreamPump lw2, int mode) throws IOException, SQLException {
        if(this.type == 2) {
            if(mode == 0) {
                lw2 = StreamPump.create(this.getConfig(), 8388608);
            } else {
                PooledHandle ex = null;
                synchronized(this) {
                    try {
                        ex = this.getSession();

                        // retry up to three times when the connection drops
                        for(int out = 0; out < 3; ++out) {
                            Object transfer = null;

                            try {
                                // Session operation 6 returns the stream, a transfer handle and
                                // the length. The pump starts reading, and the call waits for 512
                                // bytes before the transfer handle is released.
                                Object[] os = ((Object[])ex.open(6, this.path));
                                InputStream in = (InputStream)os[0];
                                transfer = os[1];
                                long item1 = ((Number)os[2]).longValue();
                                if(lw2 == null) {
                                    lw2 = StreamPump.create(this.getConfig(), 8388608);
                                } else {
                                    lw2.setLength(0L);
                                }

                                lw2.start(this.context, in, null, item1, true);
                                lw2.awaitBytes(512L);
                                ex.release(transfer);
                                transfer = null;
                            } catch (IOException e) {
                                // Only a dropped connection, recognised by these messages, is
                                // retried. Any other error, or a failure on the third attempt, is
                                // wrapped and thrown. A transfer that was not released is
                                // destroyed in finally.
                                if(e.getMessage() == null || e.getMessage().indexOf("Pipe closed") < 0 && e.getMessage().indexOf("Software caused connection abort: recv failed") < 0 || out >= 2) {
                                    throw SqlErrors.wrap(e, 393216);
                                }

                                continue;
                            } finally {
                                if(transfer != null) {
                                    ex.destroy(transfer);
                                }

                            }

                            break;
                        }
                    } finally {
                        BaseOpenFile.close(ex);
                    }
                }
            }
        } else if((this.path.mode & 1) == 0 && (this.path.mode & 2) == 0) {
            // This branch serves paths with neither active nor passive mode set, reading through a
            // plain URLConnection.
            InputStream stream = null;
            if(mode != 0) {
                try {
                    stream = this.openUrlStream(this.getPath());
                } catch (FileNotFoundException e) {
                    // Without an extension, the missing file is reported at once.
                    if(this.getExtension() == null) {
                        throw e;
                    }

                    // retry with the extension in the other letter case
                    String base = this.getPath().substring(0, this.getPath().length() - this.getExtension().length());
                    String ending = this.getPath().substring(this.getPath().length() - this.getExtension().length());
                    String extension;
                    // Example: path "data.CSV" with extension "CSV" retries "data.csv". A
                    // lowercase ending retries in uppercase and a mixed one in lowercase; an
                    // ending that differs from the extension is replaced by the extension as it
                    // stands. If the retry also fails, the first exception is thrown.
                    if(ending.equals(this.getExtension())) {
                        extension = ending.equals(ending.toLowerCase())?ending.toUpperCase():ending.toLowerCase();
                    } else {
                        extension = this.getExtension();
                    }

                    try {
                        stream = this.openUrlStream(base + extension);
                    } catch (FileNotFoundException e1) {
                        throw e;
                    }
                }
            }

            if(lw2 == null) {
                lw2 = StreamPump.create(this.getConfig(), 8388608);
            } else {
                lw2.setLength(0L);
            }

            // With no stream, as in mode 0, the pump stays empty.
            if(stream != null) {
                lw2.start(this.context, stream, false);
                lw2.awaitBytes(512L);
            }
        } else {
            if(mode != 0) {
                synchronized(this) {
                    FtpFileHandle pool = null;

                    try {
                        pool = FtpFileHandle.open(this);

                        // retry up to three times when the connection drops
                        for(int attempt = 0; attempt < 3; ++attempt) {
                            FtpClient client = pool.borrowConnection();

                            try {
                                long[] size = new long[]{-1L};
                                // openDataSocket fills size[0] when it learns the length. The pump
                                // is bounded by that size if size detection is on, and by
                                // Long.MAX_VALUE otherwise.
                                Socket socket = client.openDataSocket(this.path, this.path.path, 16, size);
                                InputStream in = socket.getInputStream();
                                if(lw2 == null) {
                                    lw2 = StreamPump.create(this.getConfig(), 8388608);
                                } else {
                                    lw2.setLength(0L);
                                }

                                long item2 = Long.MAX_VALUE;
                                if((this.path.mode & 8) != 0 && size[0] >= 0L) {
                                    item2 = size[0];
                                }

                                lw2.start(this.context, in, socket, item2, true);
                                lw2.awaitBytes(512L);
                                // The transfer reply is read after the first 512 bytes arrive.
                                // Without a known size, a non-2xx reply fails the attempt; with a
                                // known size, the code is not checked.
                                int code = client.readReplyCode();
                                if(((this.path.mode & 8) == 0 || size[0] < 0L) && (code < 200 || code >= 300)) {
                                    throw new IOException("Failed to ftp total file");
                                }

                                pool.release(client);
                                client = null;
                                return lw2;
                            } catch (IOException e) {
                                // Retries cover only these connection-drop messages and stop after
                                // the third attempt. In every failed attempt the client is
                                // destroyed in finally instead of being returned to the pool.
                                if(e.getMessage() == null || e.getMessage().indexOf("Pipe closed") < 0 && e.getMessage().indexOf("Socket is closed") < 0 && e.getMessage().indexOf("Software caused connection abort: recv failed") < 0 || attempt >= 2) {
                                    throw SqlErrors.wrap(e, 393216);
                                }
                            } finally {
                                if(client != null) {
                                    pool.destroy(client);
                                }

                            }
                        }

                        return lw2;
                    } finally {
                        BaseOpenFile.close(pool);
                    }
                }
            }

            if(lw2 == null) {
                lw2 = StreamPump.create(this.getConfig(), 8388608);
            } else {
                lw2.setLength(0L);
            }
        }

        return lw2;
    }

    public static ArchiveNode openFile(int type, String name, String suffix, ThreadPool ctx, ConnectionSettings config) throws SQLException {
        // Library checks run before any object is built. Type 6 needs the jcifs SmbFile class, and
        // type 2 needs the JSch class, with a message that depends on the Java version.
        if(smbChecked && type == 6) {
            try {
                Class.forName("jcifs.smb.SmbFile");
                smbChecked = false;
            } catch (Exception e) {
                e.printStackTrace();
                throw SqlErrors.create("For SAMBA support, you can download http://downloads.example/test/jcifs.jar package. If you need also SMB2/SMB3 support, you should download http://downloads.example/test/jcifs2.jar package.", 393216);
            }
        }

        if(sftpChecked && type == 2) {
            try {
                Class.forName("com.jcraft.jsch.JSch");
                sftpChecked = false;
            } catch (Exception e) {
                if(Platform.javaVersionId < 13) {
                    throw SqlErrors.create("For SFTP support, you should download http://downloads.example/test/jschme.jar package.", 393216);
                } else {
                    throw SqlErrors.create("For SFTP support, you should download http://downloads.example/test/jsch.jar package.", 393216);
                }
            }
        }

        // On Sun runtimes with a version id below 14, type 4 registers the legacy SSL URL handler
        // package and provider. sslChecked is cleared only after the provider has been added.
        if(sslChecked && type == 4 && Platform.javaVersionId < 14 && Platform.isSunVendor()) {
            System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");

            try {
                Security.addProvider((Provider)Class.forName("com.sun.net.ssl.internal.ssl.Provider").newInstance());
            } catch (Exception e) {
                throw SqlErrors.create("For SSL support, you should download http://downloads.example/test/jsse.jar package.", 393216);
            }

            sslChecked = false;
        }

        // A name with an archive part is split. The archive is opened and interned without the
        // suffix, and the rest after the separator character is resolved inside it. A name that
        // ends right after the archive returns the archive itself.
        int archiveEnd = CachedFile.indexOfArchiveEnd(name);
        CachedFile file;
        if(archiveEnd > 0) {
            String archiveName = name.substring(0, archiveEnd);
            switch(type) {
            case 6:
                file = new SambaFile(archiveName, null, ctx, config);
                break;
            default:
                file = new UrlFileObject(type, archiveName, null, ctx, config);
            }

            file = CachedFile.intern(file);
            if(name.length() > archiveEnd + 1) {
                return file.resolveChild(name.substring(archiveEnd + 1), suffix);
            } else {
                return file;
            }
        } else {
            switch(type) {
            case 6:
                file = new SambaFile(name, suffix, ctx, config);
                break;
            default:
                file = new UrlFileObject(type, name, suffix, ctx, config);
            }

            // Both branches return the result of CachedFile.intern rather than the newly built
            // object.
            return CachedFile.intern(file);
        }
    }

    protected void deleteFile() throws SQLException {
        switch(this.type) {
        case 2:
        case 5:
        case 7:
        case 8:
            // Only temporary files are removed. The flag is cleared first, so a repeated call
            // returns at once.
            if(!this.getTemporary()) {
                return;
            }

            this.setTemporary(false);
            PooledHandle session = null;

            try {
                session = this.getSession();
                // Session operation 7 receives the path and the content opened in mode 0, and
                // isStale(true) is called afterwards. The remaining types fall into an empty
                // branch and do nothing.
                session.open(7, this.path, this.open(0));
            } finally {
                BaseOpenFile.close(session);
            }

            this.isStale(true);
        case 3:
        case 4:
        case 6:
        default:
        }
    }
}
