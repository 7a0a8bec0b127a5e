/*
 * Models a node named by a URL-style string; for kind 5 it answers size, time, type, listing,
 * delete, rename and directory creation with FTP commands, while other kinds reject changes as
 * read-only. Each FTP operation locks the node, acquires an FtpFile, borrows an FtpConnection,
 * returns it after a reply or disconnects it on IOException, and passes the FtpFile to
 * AbstractLockedFile in a finally block. The state and flags fields persist between calls; deletes
 * and renames reset state so getType probes again. openChannel fills an ArchiveData buffer from a
 * URL stream or an FTP retrieve, upload writes it back, and static open builds cached nodes.
 */
package com.valsalia.concurrent;

import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.ObjectList;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.security.Provider;
import java.security.Security;
import java.sql.SQLException;

public class FileFactory extends MemoryStorage {

    /**
     * Parsed from the full name; most commands send path.getPathOrDefault(), while transfers and
     * the dot test in getType use path.path.
     */
    ConnectionParams path;
    //1 file, 2 directory, 4 missing, 8 unknown
    protected int state = 8;
    /**
     * These three flags start true and turn false only after the matching class lookup or provider
     * setup in open succeeds, so a failed check is tried again on the next open.
     */
    private static boolean sambaChecked = true;
    private static boolean sftpChecked = true;

    private static boolean sslChecked = true;
    //ftp
    protected static final int MODE_ASCII = 1;
    private static final int MODE_PASSIVE = 2; //default
    protected static final int DETECT_SIZE = 8;
    /**
     * openTransfer receives MODE_RETRIEVE, MODE_STORE or MODE_LIST as its transfer mode; these
     * bits are never set in flags.
     */
    protected static final int MODE_RETRIEVE = 0x10;
    protected static final int MODE_STORE = 0x20;
    protected static final int MODE_LIST = 0x40;
    /**
     * Bit set built from MODE_ASCII, MODE_PASSIVE and DETECT_SIZE by the constructor for kind 5;
     * getChild, getParent and getSibling copy it to the nodes they return when those are
     * FileFactory instances.
     */
    protected int flags;

    /**
     * Builds a PageStore over getChannel(mode) with the cache mode from the options, passing this
     * node only for kind 5 and null for any other kind.
     */
    protected static ChunkBuffer wrap( String filePath, FileFactory pr, int mode, OpenOptions opt ) throws SQLException {
        switch( pr.kind ) {
            default:
                return new PageStore( filePath, pr.kind == 5 ? pr : null, pr.getChannel( mode ), mode, opt.cacheMode );
        }
    }

    /**
     * For kind 5 the text after the first ';' is read as options and cut from the url; then a
     * missing suffix is appended, and initNode receives the last path segment.
     */
    private FileFactory( int protocol, String url, String suffix, OpenOptions opt ) {
        super( protocol, opt );
        switch( protocol ) {
            case 5:
                int pos = url.indexOf( ';' );
                if( pos >= 0 ) {
                    String s = url.substring( pos + 1 ).toLowerCase();
                    url = url.substring( 0, pos );
                    int t1, t2;
                    // The mode value needs at least six characters after "mode=" and only its
                    // first letter counts: ";Mode=Passive" lowercases to "mode=passive", length
                    // 12, so 'p' sets MODE_PASSIVE.
                    if( ( t1 = s.indexOf( "mode=" ) ) >= 0 && s.length() - t1 >= 11 ) {
                        if( s.charAt( t1 + 5 ) == 'a' ) {
                            flags |= MODE_ASCII;
                        } else if( s.charAt( t1 + 5 ) == 'p' ) {
                            flags |= MODE_PASSIVE;
                        }
                        // Checked only when a usable mode option exists: "detectsize=true" sets
                        // DETECT_SIZE from its 't', any other value leaves it clear, and a missing
                        // or empty option sets it; without a usable mode option the detectsize
                        // text is ignored and both passive and DETECT_SIZE are set.
                        if( ( t2 = s.indexOf( "detectsize=" ) ) >= 0 && s.length() - t2 >= 12 ) {
                            if( s.charAt( t2 + 11 ) == 't' ) {
                                flags |= DETECT_SIZE;
                            }
                        } else {
                            flags |= DETECT_SIZE;
                        }
                    } else {
                        //default: passive with size detection
                        flags |= DETECT_SIZE;
                        flags |= MODE_PASSIVE;
                    }
                } else {
                    //default: passive with size detection
                    flags |= DETECT_SIZE;
                    flags |= MODE_PASSIVE;
                }
                break;
            default:
                break;
        }

        // Appends "." plus suffix when the name lacks it (compared in lower case) or is too short
        // to hold more than it, unless a '?' appears after position 0: "data/report" with "txt"
        // becomes "data/report.txt", while "data/report.TXT" is kept.
        if( url != null && suffix != null && suffix.length() != 0 ) {
            if( !url.toLowerCase().endsWith( "." + suffix ) || url.length() <= suffix.length() + 1 ) {
                if( url.indexOf( '?' ) <= 0 ) {
                    url = url + "." + suffix;
                }
            }
        }

        // name keeps the full url, including any appended suffix, and later serves as the base for
        // child, parent and sibling paths.
        name = url;
        path = new ConnectionParams( url );
        // Takes the last segment after dropping one trailing slash: "dir/sub/" gives "sub", and a
        // name without '/' is used whole.
        String fn = url;
        if( fn != null ) {
            if( fn.length() > 0 && fn.charAt( fn.length() - 1 ) == '/' ) {
                fn = fn.substring( 0, fn.length() - 1 );
            }
            int j = fn.lastIndexOf( '/' );
            if( j >= 0 ) {
                fn = fn.substring( j + 1 );
            }
        }
        initNode( this, fn, suffix, opt );
    }

    /**
     * For kind 5 with DETECT_SIZE it asks the server with SIZE; otherwise, or when the reply is
     * neither success nor "not found", it falls through to the length of getChannel(3), and any
     * SQLException yields 0.
     */
    public long length() {
        try {
            switch( kind ) {
                case 5:
                    synchronized( this ){
                        if( ( flags & DETECT_SIZE ) != 0 ) {
                            FtpFile fFtp = null;
                            try {
                                // The connection goes back through returnEntry as soon as the
                                // reply arrives, before parsing, and is disconnected instead if
                                // the command throws IOException.
                                fFtp = FtpFile.acquire( this );
                                FtpConnection ftpc = fFtp.borrowEntry();
                                try {
                                    String s = ftpc.sendCommand( "SIZE " + path.getPathOrDefault() );
                                    fFtp.returnEntry( ftpc );
                                    // The first three characters are the reply code: "213 1024"
                                    // gives 213, marks the node as a file and returns 1024; text
                                    // after the code that is not a number returns -1.
                                    int rep = Integer.parseInt( s.substring( 0, 3 ) );
                                    if( rep >= 200 && rep < 300 && s.length() > 4 ) {
                                        state = 1;
                                        try {
                                            return Long.parseLong( s.substring( 4 ) );
                                        } catch( Exception t ) {
                                            return -1;
                                        }
                                    } else if( rep >= 500 && rep <= 502 ) {
                                        // Replies 500 to 502 clear DETECT_SIZE, which the
                                        // enclosing check guarantees is set, so later calls on
                                        // this node skip SIZE and use the channel length.
                                        flags -= DETECT_SIZE;
                                    } else if( s.indexOf( "not found" ) > 0 ) {
                                        // A reply whose text contains "not found" past its first
                                        // character marks the node missing and returns -1.
                                        state = 4;
                                        return -1;
                                    }
                                } catch( IOException fe ) {
                                    ftpc.disconnect();
                                    return -1;
                                }
                            } finally {
                                // Runs even when acquire throws, in which case fFtp is still null.
                                AbstractLockedFile.applyDefaultLock( fFtp );
                            }
                        }
                    }
                // Kind 5 reaches here by falling through when SIZE is off or gave no decisive
                // answer; getChannel(3) is called twice, once to test for null and once for the
                // length.
                default:
                    return getChannel( 3 ) == null ? 0 : getChannel( 3 ).getLength();
            }
        } catch( SQLException e ) {
            return 0;
        }
    }

    /**
     * Only kind 5 asks the server, with MDTM, and returns the digits after the reply code parsed
     * as a long; a non-2xx reply, unparsable text or any exception gives -1, and other kinds
     * return 0.
     */
    public long getLastModified() {
        switch( kind ) {
            case 5:
                synchronized( this ){
                    try {
                        FtpFile fFtp = null;
                        try {
                            fFtp = FtpFile.acquire( this );
                            FtpConnection ftpc = fFtp.borrowEntry();
                            try {
                                String s = ftpc.sendCommand( "MDTM " + path.getPathOrDefault() );
                                fFtp.returnEntry( ftpc );
                                int rep = Integer.parseInt( s.substring( 0, 3 ) );
                                if( rep >= 200 && rep < 300 && s.length() > 4 ) {
                                    try {
                                        return Long.parseLong( s.substring( 4 ) );
                                    } catch( Exception t ) {
                                        return -1;
                                    }
                                } else {
                                    return -1;
                                }
                            } catch( IOException fe ) {
                                ftpc.disconnect();
                                return -1;
                            }
                        } finally {
                            // Unlike the other FTP operations, which call applyDefaultLock, this
                            // passes the node's options to applyLock.
                            AbstractLockedFile.applyLock( fFtp, getOptions() );
                        }
                    } catch( Exception t ) {
                        return -1;
                    }
                }
            default:
                return 0;
        }
    }

    /**
     * Only kind 5 reports readable, and no server call is made.
     */
    public boolean isReadable() {
        switch( kind ) {
            case 5:
                return true;
            default:
                return false;
        }
    }

    /**
     * For kind 5 it probes the server with CWD and SIZE and caches the answer in state; other
     * kinds just return the cached state.
     */
    protected int getType() throws SQLException {
        switch( kind ) {
            case 5:
                // Probes when the type is unknown, or when it was missing and shouldClose(false)
                // returns true; a cached file or directory answer is returned without contacting
                // the server.
                if( state == 8 || ( state == 4 && shouldClose( false ) ) ) {
                    boolean trySize = false;
                    synchronized( this ){
                        FtpFile fFtp = null;
                        try {
                            fFtp = FtpFile.acquire( this );
                            FtpConnection ftpc = fFtp.borrowEntry();
                            try {
                                boolean c_ok = false;
                                //try CWD if . not found
                                if( path.path.indexOf( '.' ) < 0 ) {
                                    c_ok = true;
                                    // A name without a dot is tried as a directory first; a 2xx or
                                    // 3xx reply to CWD counts as a directory.
                                    int rep = ftpc.sendCommandForCode( "CWD " + path.getPathOrDefault() );
                                    if( rep >= 200 && rep < 400 ) {
                                        state = 2;
                                        // Sends "CWD .." as many times as
                                        // ConnectionParams.pathDepth reports, so the working
                                        // directory changed by the probe is undone before the
                                        // connection is returned for reuse.
                                        int pos = ConnectionParams.pathDepth( path.path );
                                        while( pos > 0 ) {
                                            ftpc.sendCommand( "CWD .." );
                                            pos--;
                                        }
                                        fFtp.returnEntry( ftpc );
                                        return state;
                                    }
                                }

                                //try SIZE
                                if( ( flags & DETECT_SIZE ) != 0 ) {
                                    // A 2xx reply to SIZE is taken as a file and ends the probe.
                                    String s = ftpc.sendCommand( "SIZE " + path.getPathOrDefault() );
                                    int rep = Integer.parseInt( s.substring( 0, 3 ) );
                                    if( rep >= 200 && rep < 300 ) {
                                        state = 1;
                                        fFtp.returnEntry( ftpc );
                                        return state;
                                    } else if( rep >= 500 && rep <= 502 ) {
                                        // Replies 500 to 502 are treated as SIZE being
                                        // unavailable: DETECT_SIZE is cleared for this node and
                                        // trySize requests the channel check after the lock is
                                        // released.
                                        trySize = true;
                                        flags -= DETECT_SIZE;
                                    }
                                }

                                //try CWD if . exists
                                if( !c_ok ) {
                                    // Names containing a dot try CWD last: "report.csv" sends SIZE
                                    // first, while "report" already sent CWD above.
                                    int rep = ftpc.sendCommandForCode( "CWD " + path.getPathOrDefault() );
                                    if( rep >= 200 && rep < 400 ) {
                                        state = 2;
                                        int pos = ConnectionParams.pathDepth( path.path );
                                        while( pos > 0 ) {
                                            ftpc.sendCommand( "CWD .." );
                                            pos--;
                                        }
                                        fFtp.returnEntry( ftpc );
                                        return state;
                                    }
                                }
                                // No probe succeeded, so the node is recorded as missing (4) and
                                // the connection goes back to the pool.
                                state = 4;
                                fFtp.returnEntry( ftpc );
                            } catch( IOException fe ) {
                                // On IOException the connection is dropped and state keeps its
                                // earlier value, so a node that was unknown is returned as 8.
                                ftpc.disconnect();
                            }
                        } finally {
                            AbstractLockedFile.applyDefaultLock( fFtp );
                        }
                    }
                    // When SIZE was unavailable and the probes found nothing, a non-null
                    // getChannel(3) still reclassifies the node as a file; an SQLException from
                    // that attempt leaves it missing.
                    if( trySize && ( state & 4 ) != 0 ) {
                        try {
                            if( getChannel( 3 ) != null ) {
                                state = 1;
                            }
                        } catch( SQLException e ) {
                        }
                    }
                }
            default:
                break;
        }
        return state;
    }

    /**
     * Only a kind 5 node whose getType is 2 is listed; anything else falls through to return null,
     * and an empty listing also returns null rather than an empty array.
     */
    public String[] list() throws SQLException {
        switch( kind ) {
            case 5:
                if( getType() == 2 ) {
                    synchronized( this ){
                        FtpFile fFtp = null;
                        try {
                            fFtp = FtpFile.acquire( this );
                            FtpConnection ftpc = fFtp.borrowEntry();
                            Socket sc = null;
                            try {
                                long[] lt = {-1};
                                // lt is the one-element array openTransfer receives holding -1;
                                // list does not read it afterwards.
                                sc = ftpc.openTransfer( this, path.path, MODE_LIST, lt );
                                InputStream fi = sc.getInputStream();
                                BufferedReader dis = null;
                                // Decodes names with the charset from the options when it is set
                                // and supported, and with the platform default otherwise.
                                if( getOptions().charset != null ) {
                                    try {
                                        dis = new BufferedReader( new InputStreamReader( fi, getOptions().charset ) );
                                    } catch( UnsupportedEncodingException t ) {
                                        dis = null;
                                    }
                                }
                                if( dis == null ) {
                                    dis = new BufferedReader( new InputStreamReader( fi ) );
                                }
                                ObjectList ol = new ObjectList();
                                for( String s; ( s = dis.readLine() ) != null; ) {
                                    // Keeps only the text after the last '/', so a line
                                    // "dir/a.txt" adds "a.txt", and the "." and ".." entries are
                                    // skipped.
                                    int j = s.lastIndexOf( '/' );
                                    if( j >= 0 ) {
                                        s = s.substring( j + 1 );
                                    }
                                    if( ".".equals( s ) || "..".equals( s ) ) {
                                        continue;
                                    }
                                    ol.add( s );
                                }
                                // The stream and data socket are closed first, and only then is
                                // the completion reply read from the connection.
                                fi.close();
                                sc.close();
                                int code = ftpc.readReplyCode();
                                fFtp.returnEntry( ftpc );
                                // A non-2xx completion reply becomes an IOException, which the
                                // catch below converts after disconnecting.
                                if( code < 200 || code >= 300 ) {
                                    throw new IOException( "Failed to list " + path.path );
                                }
                                String[] ss;
                                if( ol.size() > 0 ) {
                                    ss = new String[ ol.size() ];
                                    ol.toArray( ss );
                                } else {
                                    ss = null;
                                }
                                return ss;
                            } catch( IOException fe ) {
                                if( sc != null ) {
                                    try {
                                        sc.close();
                                    } catch( IOException ce ) {
                                    }
                                }
                                ftpc.disconnect();
                                // The socket is closed quietly, the connection is dropped, and the
                                // IOException is rethrown through ErrorFactory.convert.
                                throw ErrorFactory.convert( fe, 393216 );
                            }
                        } finally {
                            AbstractLockedFile.applyDefaultLock( fFtp );
                        }
                    }
                }
            default:
                return null;
        }
    }

    /**
     * Resolves name relative to this node with its kind and copies flags to a FileFactory result,
     * so children keep the mode and DETECT_SIZE settings.
     */
    public FileNode getChild( String parent, String name )
            throws SQLException {
        FileNode rst = resolve( kind, this, parent, name );
        if( rst instanceof FileFactory ) {
            ( (FileFactory) rst ).flags = flags;
        }
        return rst;
    }

    /**
     * locatorType(parent) picks the route: code 1 opens a VirtualFile, codes 2 to 6 open parent
     * with that code as the kind, and other codes resolve inside an archive or under out.name.
     */
    protected static FileNode resolve( int protocol, MemoryStorage out, String parent, String name )
            throws SQLException {
        int kCode = locatorType( parent );
        switch( kCode ) {
            case 1:
                // The memory name is whatever follows "_memory_" and one more character:
                // "_memory_/abc" gives "abc", and a parent of nine characters or fewer gives null.
                return VirtualFile.open( true, parent.length() > "_memory_".length() + 1 ? parent.substring( "_memory_".length() + 1 ) : null, name, out.getOptions() );
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                protocol = kCode;
                return open( protocol, parent, name, out.getOptions() );
        }

        // An archive node delegates to ArchiveFile.resolveFile instead of joining path strings.
        if( out.isArchive() ) {
            return ArchiveFile.resolveFile( out, parent, name );
        }

        // Joins out.name and parent with one '/': "base/dir" with "x" and "base/dir/" with "x"
        // both give "base/dir/x"; a null out.name leaves parent as given.
        if( out.name != null ) {
            if( out.name.length() > 0 && out.name.charAt( out.name.length() - 1 ) == '/' ) {
                parent = out.name + parent;
            } else {
                parent = out.name + '/' + parent;
            }
        }
        return open( protocol, parent, name, out.getOptions() );
    }

    /**
     * Opens the directory above this node with the same kind and copies flags to a FileFactory
     * result, as getChild does.
     */
    public FileNode getParent()
            throws SQLException {
        FileNode rst = getParentOf( kind, this );
        if( rst instanceof FileFactory ) {
            ( (FileFactory) rst ).flags = flags;
        }
        return rst;
    }

    protected static FileNode getParentOf( int fileType, MemoryStorage out )
            throws SQLException {
        String name = out.name;
        if( name != null ) {
            int j = name.lastIndexOf( '/' );
            // Cuts at the last '/' when it lies past position 0: "a/b/c" gives "a/b", while "top"
            // or "/top" gives null, which is then passed to open.
            if( j > 0 ) {
                name = name.substring( 0, j );
            } else {
                name = null;
            }
        }
        return open( fileType, name, null, out.getOptions() );
    }

    /**
     * Opens a node beside this one and copies flags to a FileFactory result.
     */
    public FileNode getSibling( String parent, String name )
            throws SQLException {
        FileNode rst = resolveWithParent( kind, this, parent, name );
        if( rst instanceof FileFactory ) {
            ( (FileFactory) rst ).flags = flags;
        }
        return rst;
    }

    /**
     * Replaces the last segment of cx.name with parent: cx.name "a/b/c" and parent "d" open
     * "a/b/d"; with no '/' past position 0 the parent is opened as given.
     */
    protected static FileNode resolveWithParent( int fileType, MemoryStorage cx, String parent, String name )
            throws SQLException {
        if( cx.name != null ) {
            int j = cx.name.lastIndexOf( '/' );
            if( j > 0 ) {
                parent = cx.name.substring( 0, j ) + '/' + parent;
            }
        }
        return open( fileType, parent, name, cx.getOptions() );
    }

    public FileNode createTempFile( String prefix, String suffix )
            throws SQLException {
        switch( kind ) {
            case 5:
                // For kind 5 the temporary node is a sibling named prefix plus the current time in
                // milliseconds, with suffix passed on to open as the suffix to append; no server
                // call is made here.
                return getSibling( prefix + System.currentTimeMillis(), suffix );
            default:
                throw ErrorFactory.create( "url file is readonly now", 40960 );
        }
    }

    public boolean delete()
            throws SQLException {
        switch( kind ) {
            case 5:
                synchronized( this ){
                    FtpFile fFtp = null;
                    try {
                        fFtp = FtpFile.acquire( this );
                        FtpConnection ftpc = fFtp.borrowEntry();
                        try {
                            int c;
                            // DELE is sent when isUsable() returns true and RMD otherwise; any
                            // non-2xx reply returns false with the connection returned and state
                            // untouched.
                            if( isUsable() ) {
                                c = ftpc.sendCommandForCode( "DELE " + path.getPathOrDefault() );
                            } else {
                                c = ftpc.sendCommandForCode( "RMD " + path.getPathOrDefault() );
                            }
                            if( c < 200 || c >= 300 ) {
                                fFtp.returnEntry( ftpc );
                                return false;
                            }
                            // A successful delete resets state to unknown so the next getType asks
                            // the server again.
                            state = 8;
                            fFtp.returnEntry( ftpc );
                        } catch( IOException fe ) {
                            ftpc.disconnect();
                            throw ErrorFactory.convert( fe, 393216 );
                        }
                    } finally {
                        AbstractLockedFile.applyDefaultLock( fFtp );
                    }
                    return true;
                }
            default:
                break;
        }
        throw ErrorFactory.create( "url file is readonly now", 40960 );
    }

    /**
     * Sends MKD for this node's path on kind 5; a 2xx reply records the node as a directory and
     * returns true, any other reply or IOException disconnects and throws, and other kinds throw
     * the read-only error.
     */
    public boolean deleteEmptyDirs()
            throws SQLException {
        switch( kind ) {
            case 5:
                synchronized( this ){
                    FtpFile fFtp = null;
                    try {
                        fFtp = FtpFile.acquire( this );
                        FtpConnection ftpc = fFtp.borrowEntry();
                        try {
                            int c = ftpc.sendCommandForCode( "MKD " + path.getPathOrDefault() );
                            fFtp.returnEntry( ftpc );
                            if( c >= 200 && c < 300 ) {
                                state = 2;
                                return true;
                            }
                            throw new IOException( "Failed to mkdirs " + getCanonicalPath() );
                        } catch( IOException fe ) {
                            ftpc.disconnect();
                            throw ErrorFactory.convert( fe, 393216 );
                        }
                    } finally {
                        AbstractLockedFile.applyDefaultLock( fFtp );
                    }
                }
            default:
                break;
        }
        throw ErrorFactory.create( "url file is readonly now", 40960 );
    }

    public boolean renameTo( FileNode fa )
            throws SQLException {
        switch( kind ) {
            case 5:
                synchronized( this ){
                    FtpFile fFtp = null;
                    try {
                        fFtp = FtpFile.acquire( this );
                        FtpConnection ftpc = fFtp.borrowEntry();
                        try {
                            int c = ftpc.sendCommandForCode( "RNFR " + path.getPathOrDefault() );
                            // RNFR must get a 3xx reply before RNTO is sent with fa's canonical
                            // path resolved through path.resolvePath.
                            if( c >= 300 && c < 400 ) {
                                c = ftpc.sendCommandForCode( "RNTO " + path.resolvePath( fa.getCanonicalPath() ) );
                                fFtp.returnEntry( ftpc );
                                // Only a 2xx reply to RNTO counts; state returns to unknown since
                                // the old path was renamed away.
                                if( c >= 200 && c < 300 ) {
                                    state = 8;
                                    return true;
                                }
                            }
                            // Reached for any other reply to either command; the catch below
                            // disconnects the connection and converts the error.
                            throw new IOException( "Failed to rename " + getCanonicalPath() + " to " + fa.getCanonicalPath() );
                        } catch( IOException fe ) {
                            ftpc.disconnect();
                            throw ErrorFactory.convert( fe, 393216 );
                        }
                    } finally {
                        AbstractLockedFile.applyDefaultLock( fFtp );
                    }
                }
            default:
                break;
        }

        throw ErrorFactory.create( "url file is readonly now", 40960 );
    }

    private InputStream openUrlStream( String fileName1 )
            throws IOException, SQLException {
        // Opens name through java.net.URL with user interaction disabled and input enabled; a name
        // that is not a valid URL fails with MalformedURLException, an IOException.
        URL u = new URL( fileName1 );
        URLConnection c = u.openConnection();
        c.setAllowUserInteraction( false );
        if( !c.getDoInput() ) {
            c.setDoInput( true );
        }
        c.connect();
        return c.getInputStream();
    }

    protected ArchiveData openChannel( ArchiveData dfParent, int mode )
            throws IOException, SQLException {

        // The FTP transfer is chosen by the passive or ASCII bit; the constructor sets those bits
        // only for kind 5, so other nodes read through a URL stream.
        boolean remote = ( flags & MODE_PASSIVE ) != 0 || ( flags & MODE_ASCII ) != 0;

        if( !remote ) {
            InputStream fi = null;
            // Mode 0 opens nothing, so the buffer below is just created or emptied.
            if( mode != 0 ) {
                try {
                    fi = openUrlStream( name );
                } catch( FileNotFoundException fe ) {
                    //retry with the suffix in another case
                    String sf = getExtension();
                    // Without an extension the original FileNotFoundException is rethrown.
                    if( sf == null ) {
                        throw fe;
                    }
                    // Splits off the last extension-length characters and retries with the other
                    // case: if getExtension gives "CSV" and the name is "data/x.CSV", the retry
                    // opens "data/x.csv"; any other ending is retried with the extension as
                    // returned.
                    String headFileName = name.substring( 0, name.length() - sf.length() );
                    String fileName1 = name.substring( name.length() - sf.length() );
                    if( fileName1.equals( sf ) ) {
                        fileName1 = sf.toLowerCase();
                    } else {
                        fileName1 = sf;
                    }
                    try {
                        fi = openUrlStream( headFileName + fileName1 );
                    } catch( FileNotFoundException fee ) {
                        // If the retry also fails, the first exception is thrown, not the retry's.
                        throw fe;
                    }
                }
            }
            // A passed-in buffer is reused after setLength(0); otherwise a new one is created from
            // the options.
            if( dfParent == null ) {
                dfParent = ArchiveData.create( getOptions(), 8388608 );
            } else {
                dfParent.setLength( 0 );
            }
            byte[] bb = new byte[ 8192 ];
            long idx = 0;
            if( fi != null ) {
                try {
                    // Copies in 8192-byte reads to increasing offsets; the loop ends when read
                    // returns -1, and the stream is closed even if a write fails.
                    for( int j; ( j = fi.read( bb, 0, bb.length ) ) > 0; idx += j ) {
                        dfParent.writeAt( idx, bb, 0, j );
                    }
                } finally {
                    fi.close();
                }
            }
        } else {
            if( mode != 0 ) {
                synchronized( this ){
                    FtpFile fFtp = null;
                    try {
                        fFtp = FtpFile.acquire( this );
                        FtpConnection ftpc = fFtp.borrowEntry();
                        Socket sc = null;
                        try {

                            long[] lt = {-1};
                            // openTransfer gets lt holding -1; a value of 0 or more afterwards is
                            // used as the expected byte count when DETECT_SIZE is on.
                            sc = ftpc.openTransfer( this, path.path, MODE_RETRIEVE, lt );
                            InputStream fi = sc.getInputStream();
                            if( dfParent == null ) {
                                dfParent = ArchiveData.create( getOptions(), 8388608 );
                            } else {
                                dfParent.setLength( 0 );
                            }

                            byte[] bb = new byte[ 4096 ];
                            int j;
                            long idx = 0;

                            long max = Long.MAX_VALUE;
                            if( ( flags & DETECT_SIZE ) != 0 && lt[ 0 ] >= 0 ) {
                                max = lt[ 0 ];
                            }
                            while( ( j = fi.read( bb, 0, bb.length ) ) > 0 ) {
                                dfParent.writeAt( idx, bb, 0, j );
                                idx += j;
                                // Stops once the expected size is reached: with 10000 expected
                                // after two full 4096-byte reads, a third read of 1808 bytes
                                // brings idx to 10000 and ends the loop without waiting for the
                                // server to close.
                                if( idx >= max ) {
                                    break;
                                }
                            }
                            // Both the stream and the data socket are closed before the completion
                            // reply is read from the connection.
                            fi.close();
                            sc.close();
                            int code = ftpc.readReplyCode();
                            fFtp.returnEntry( ftpc );
                            // With a known size a short transfer fails whatever the reply code;
                            // without one, only a non-2xx reply fails.
                            if( ( flags & DETECT_SIZE ) != 0 && lt[ 0 ] >= 0 ) {
                                if( idx < lt[ 0 ] ) {
                                    throw new IOException( "Failed to ftp total file" );
                                }
                            } else if( code < 200 || code >= 300 ) {
                                throw new IOException( "Failed to ftp total file" );
                            }
                        } catch( IOException fe ) {
                            if( sc != null ) {
                                try {
                                    sc.close();
                                } catch( IOException ce ) {
                                }
                            }
                            ftpc.disconnect();
                            // Unlike the other FTP operations, the IOException is rethrown
                            // unchanged after the socket is closed and the connection dropped, as
                            // the signature allows.
                            throw fe;
                        }
                    } finally {
                        AbstractLockedFile.applyDefaultLock( fFtp );
                    }
                }
            } else {
                // With mode 0 nothing is downloaded and an empty buffer is returned.
                if( dfParent == null ) {
                    dfParent = ArchiveData.create( getOptions(), 8388608 );
                } else {
                    dfParent.setLength( 0 );
                }
                return dfParent;
            }
        }

        return dfParent;
    }

    public static FileNode open( int kind, String name, String suffix, OpenOptions opt )
            throws SQLException {
        // Kind 6 needs jcifs.smb.SmbFile on the classpath; the lookup repeats on each open until
        // it succeeds, and a missing class throws an error asking for the library.
        if( sambaChecked && kind == 6 ) {

            try {
                Class.forName( "jcifs.smb.SmbFile" );
                sambaChecked = false;
            } catch( Exception e ) {
                throw ErrorFactory.create( "For SAMBA support, you should download http://www.downloads.example/test/jcifs.jar package.", 393216 );
            }
        }

        // Kind 2 needs com.jcraft.jsch.JSch; the error text differs when ErrorFactory.jdkVersion
        // is below 13.
        if( sftpChecked && kind == 2 ) {

            try {
                Class.forName( "com.jcraft.jsch.JSch" );
                sftpChecked = false;
            } catch( Exception e ) {
                if( ErrorFactory.jdkVersion < 13 ) {
                    throw ErrorFactory.create( "For SFTP support, you should download http://www.downloads.example/test/jschme.jar package.", 393216 );
                } else {
                    throw ErrorFactory.create( "For SFTP support, you should download http://www.downloads.example/test/jsch.jar package.", 393216 );
                }
            }
        }

        // For kind 4, when jdkVersion is below 14 and needsSslProvider() is true, sets the
        // protocol handler property and registers the provider by reflection; a failed
        // registration throws and leaves sslChecked true, so the next open tries again.
        if( sslChecked && kind == 4 && ErrorFactory.jdkVersion < 14 && ErrorFactory.needsSslProvider() ) {
            System.setProperty( "java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol" );
            try {
                Security.addProvider( (Provider) Class.forName( "com.sun.net.ssl.internal.ssl.Provider" ).newInstance() );
            } catch( Exception e ) {
                throw ErrorFactory.create( "For SSL support, you should download http://www.downloads.example/test/jsse.jar package.", 393216 );
            }
            sslChecked = false;
        }

        FileNode rst;
        // A positive archiveSplitIndex splits name into an outer file, built by kind and passed
        // through getCached, and an inner path resolved with getChild on that outer node.
        int j = archiveSplitIndex( name );
        if( j > 0 ) {
            MemoryStorage base;
            switch( kind ) {
                case 2:
                    base = new BufferedFile( name.substring( 0, j ), null, opt );
                    break;
                case 6:
                    base = new SmbFileHandle( name.substring( 0, j ), null, opt );
                    break;
                default:
                    base = new FileFactory( kind, name.substring( 0, j ), null, opt );
                    break;
            }
            base = getCached( base );
            // Nothing after the split position means the outer node itself was requested, and
            // suffix is not applied.
            if( name.length() <= j + 1 ) {
                return base;
            }
            rst = base.getChild( name.substring( j + 1 ), suffix );
        } else {

            // Kinds 2 and 6 use BufferedFile and SmbFileHandle; every other kind, including 4 and
            // 5, is built as this class.
            switch( kind ) {
                case 2:
                    rst = new BufferedFile( name, suffix, opt );
                    break;
                case 6:
                    rst = new SmbFileHandle( name, suffix, opt );
                    break;
                default:
                    rst = new FileFactory( kind, name, suffix, opt );
                    break;
            }
            rst = getCached( (MemoryStorage) rst );
        }

        return rst;
    }

    /**
     * For kind 5 streams the buffer from getChannel(4) to the server with a store transfer, but
     * only while isPinned() is true; other kinds do nothing.
     */
    protected void upload()
            throws SQLException {
        switch( kind ) {
            case 5:
                ArchiveData df = getChannel( 4 );
                synchronized( this ){
                    if( !isPinned() ) {
                        return;
                    }
                    FtpFile fFtp = null;
                    try {
                        fFtp = FtpFile.acquire( this );
                        FtpConnection ftpc = fFtp.borrowEntry();
                        Socket sc = null;
                        try {
                            long[] lt = {-1};
                            sc = ftpc.openTransfer( this, path.path, MODE_STORE, lt );
                            OutputStream fo = sc.getOutputStream();

                            byte[] bb = new byte[ 4096 ];
                            int j;
                            long idx = 0;
                            // Reads the buffer from offset 0 in 4096-byte pieces until readAt
                            // returns 0 or less.
                            while( ( j = df.readAt( idx, bb, 0, bb.length ) ) > 0 ) {
                                fo.write( bb, 0, j );
                                idx += j;
                            }
                            fo.flush();
                            // Closing the data socket ends the upload, and only then is the
                            // completion reply read; a non-2xx reply throws and leaves the node
                            // pinned.
                            sc.close();
                            int code = ftpc.readReplyCode();
                            fFtp.returnEntry( ftpc );
                            if( code < 200 || code >= 300 ) {
                                throw new IOException( "Failed to ftp total file" );
                            }
                            // Clearing the pin after a confirmed store makes a repeated upload
                            // return early at the isPinned check.
                            setPinned( false );
                        } catch( IOException fe ) {
                            if( sc != null ) {
                                try {
                                    sc.close();
                                } catch( IOException ce ) {
                                }
                            }
                            ftpc.disconnect();
                            throw ErrorFactory.convert( fe, 393216 );
                        }
                    } finally {
                        AbstractLockedFile.applyDefaultLock( fFtp );
                    }
                }
                // Reached only after a successful store; the early return for an unpinned node and
                // any thrown error skip it.
                shouldClose( true );
                break;
            default:
                break;
        }
    }
}
