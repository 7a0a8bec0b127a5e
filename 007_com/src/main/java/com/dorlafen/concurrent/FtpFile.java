/*
 * Gives access to a remote path in one of three ways: SFTP (type 2, through SftpFile.openSftp),
 * pooled FTP client sessions (types 5, 7 and 8), or a plain URL connection for other types. It
 * also builds child, parent and sibling paths for that remote path. openFile is the entry point:
 * it checks that the optional library classes load, splits off any server prefix, and runs the
 * constructor, which turns ';' options in FTP paths into bit flags. Probing, listing, moving and
 * hiding go through openSession, whose execute call takes a numeric operation code. readInto loads
 * content into a DataSource and retries broken connections. sizeState caches the probe result
 * between calls.
 */
package com.dorlafen.concurrent;

import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.FileOptions;
import com.dorlafen.global.Platform;
import com.dorlafen.security.Credentials;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.security.Provider;
import java.security.Security;
import java.sql.SQLException;

public class FtpFile extends AbstractFile  {

  // 1 file, 2 directory, 4 not found, 8 not probed yet
  protected int sizeState = 8;

  /**
   * Each flag stays true until openFile has loaded the matching library class or installed the SSL
   * provider, and the class lookup is skipped after that. The flags are static, so one successful
   * check covers every instance.
   */
  private static boolean smbCheckPending = true;
  private static boolean sftpCheckPending = true;
  private static boolean sslCheckPending = true;

  // mode=active 
  protected static final int FLAG_ACTIVE = 0x1;
  // passive mode (default) 
  private static final int FLAG_SESSION = 0x2;
  // detect size 
  protected static final int FLAG_DETECT_SIZE = 0x8; 
  protected static final int FLAG_SSL = 0x10;
  protected static final int FLAG_UTF8 = 0x20; 
  protected static final int FLAG_SECURE = 0x40;


  /**
   * Builds a RemoteFile over handle index of ab. For the pooled FTP types 5, 7 and 8, ab itself is
   * passed as the fallback; for any other type the fallback is null.
   */
  protected static FileHandle createConnection (String path, FtpFile ab, int index, ConnectOptions o) throws SQLException {
    FtpFile fallback;
    switch (ab.type) {
      case 5:case 7:case 8:
        fallback = ab;
        break;
      default:
        fallback = null;
        break;
    }

    return new RemoteFile (path, fallback, ab.getHandle (index), index, o.sessionOptions);
  }


  /**
   * For types 5, 7 and 8, both DETECT_SIZE and SESSION start set. Each ';' option after the first
   * segment is consumed when recognised, and unknown options are kept in the path. Example:
   * "host/a.txt;mode=active;x=1" yields flag ACTIVE|DETECT_SIZE (0x9) and the path
   * "host/a.txt;x=1".
   */
  private FtpFile (int fileType, String pathname, String extension, FileOptions fo, ConnectOptions o) {
    super (fileType, fo, o);

    int flag = 0;
    switch (fileType) {
      case 5:case 7:case 8:
        flag |= FLAG_DETECT_SIZE | FLAG_SESSION;
        // mode=active or mode=passive 
        if (pathname.indexOf (";") < 0) {
          // Without a ';' there are no options, so the pathname stays as given and the default
          // flags hold.
          break;
        }
        String[] properties = StringUtil.split (pathname, ';');
        StringBuffer str = new StringBuffer (pathname.length ());
        str.append (properties[0]);
        for (int i = 1; i < properties.length; i ++) {
          String value = properties[i];
          // mode=passive and detectsize=true are consumed but change nothing, because SESSION and
          // DETECT_SIZE are already set by default. mode=active swaps SESSION for ACTIVE, so
          // exactly one of the two stays on.
          if ("mode=active".equalsIgnoreCase (value)) {
            flag &= ~FLAG_SESSION;
            // ftp active;
            flag |= FLAG_ACTIVE;
          } else if ("mode=passive".equalsIgnoreCase (value) ||
              "detectsize=true".equalsIgnoreCase (value)
          ) {
            // ftp passive 
          } else if ("detectsize=false".equalsIgnoreCase (value)) {
            flag &= ~FLAG_DETECT_SIZE;
          } else {
            str.append (';');
            str.append (value);
          }
        }
        // The rebuilt path keeps the first segment plus every unrecognised option, each preceded
        // by its ';'.
        pathname = str.toString ();
        break;
      default:
        break;
    }

    if (pathname != null) {
      // The extension is appended when the path does not already end with '.'+extension (compared
      // case-insensitively), or when the path is nothing but that suffix. For types other than 2
      // it is appended only if no '?' appears after the first character. Example: "data" with
      // "csv" becomes "data.csv", while "DATA.CSV" is left unchanged.
      if (extension != null && extension.length () != 0 &&
          (!pathname.toLowerCase ().endsWith ("." + extension) || pathname.length () <= extension.length () + 1) && 
          (fileType == 2 || pathname.indexOf ('?') <= 0)) {
        pathname += ("." + extension);
      } else if (fileType == 2 && pathname.charAt (pathname.length () - 1) == '/') {
        pathname = pathname.substring (0, pathname.length () - 1);
      }
    }

    // getFtpConnection casts settings to FileEntry, so that cast holds only for type 2 objects
    // built here.
    if (fileType == 2) {
      settings = new FileEntry (pathname, o);
    } else {
      settings = new ConnectionSettings (fileType, pathname, o);
    }
    // For non-FTP types flag is still 0, so neither ACTIVE nor SESSION is set, and readInto later
    // takes its URL branch for them.
    settings.flags = flag;

    // Type 2 takes its name from the FileEntry. Other types drop one trailing '/' and keep the
    // text after the last '/'. Example: "host/dir/a.txt" gives "a.txt".
    String shortName = pathname;
    if (fileType == 2) {
      shortName = settings.getFileName ();
    }
    if (shortName != null) {
      if (fileType != 2 && shortName.length () > 0 && shortName.charAt (shortName.length () - 1) == '/') {
        shortName = shortName.substring (0, shortName.length () - 1);
      }
      int n = shortName.lastIndexOf ('/');
      if (n >= 0) {
        shortName = shortName.substring (n + 1);
      }
    }
    setNames (this, shortName, extension, o);
  }

  /**
   * Type 2 refreshes the session and asks the FileEntry for the size. The FTP types send SIZE
   * while DETECT_SIZE is on. If no size is produced this way, the integer value of handle 3 is
   * returned, or 0 when that handle is absent. Any SQLException gives 0.
   */
  public long getSize () {
    try {
      switch (type) {
        case 2:
          try {
            this.initSession (false);
          } catch (SQLException ee) {
            // ignore it 
          }
          return getFtpConnection ().fileSize ();
        case 5:case 7:case 8:
          synchronized (this) {
            if ((settings.flags & FLAG_DETECT_SIZE) != 0) {
              SessionPool pool = null;
              try {
                pool = SessionPool.obtain (this);
                FtpClient cl = pool.getClient ();
                try {
                  // A reply such as "213 1024" gives code 213 and size 1024. The client goes back
                  // to the pool as soon as the reply is read, and nulling cl stops the finally
                  // block from destroying it.
                  String str = cl.sendCommand ("SIZE " + settings.getRemoteName ());
                  pool.releaseClient (cl);
                  cl = null;
                  int code = Integer.parseInt (str.substring (0, 3));
                  if (code >= 200 && code < 300 && str.length () > 4) {
                    this.sizeState = 1;
                    try {
                      return Long.parseLong (str.substring (4));
                    } catch (Exception ee) {
                      return -1;
                    }
                  }
                  // Codes 500 to 502 clear DETECT_SIZE for this object, so later calls skip SIZE
                  // and fall through to handle 3. The subtraction clears the bit because the
                  // enclosing check found it set.
                  if (code >= 500 && code <= 502) {
                    settings.flags -= FLAG_DETECT_SIZE;
                  } else if (str.indexOf ("not found") > 0) {
                    // does not have size 
                    this.sizeState = 4;
                    return -1;
                  }
                } catch (IOException ee) {
                  // On an I/O failure cl is still set, so the finally block destroys that client
                  // instead of returning it to the pool.
                  return -1;
                } finally {
                  if (cl != null) {
                    pool.destroyClient (cl);
                    cl = null;
                  }
                }
              } finally {
                // The pool session is closed on every path out, including the early returns above.
                BaseResource.close (pool);
              }
            }
            break;
          }
      }
      // Handle 3 is fetched twice. A null handle gives 0; otherwise its integer value is widened
      // to long.
      return (this.getHandle (3) == null) ? 0L : this.getHandle (3).getIntValue ();
    } catch (SQLException ee) {}
    return 0L;
  }

  private FileEntry getFtpConnection () {
    return (FileEntry) this.settings;
  }

  /**
   * Runs operation 2 on the FileEntry in three cases: when forced; when nothing is cached and no
   * check is pending; or when nothing is cached, a check is pending and checkConnection(false)
   * returns true. If execute throws, the session is still closed but lastAccess is not updated.
   */
  private void initSession (boolean force) throws SQLException {
    if (force || (getFtpConnection ().cache == null && getFtpConnection ().pendingCheck == false) ||
        (getFtpConnection ().cache == null && getFtpConnection ().pendingCheck == true && this.checkConnection (false))) {
      // check a new session request 
      SessionBase session = null;
      try {
        session = openSession ();
        session.execute (2, this.getFtpConnection ());
      } finally {
        BaseResource.close (session);
      }
      this.lastAccess = StringUtil.now ();
    }
  }



  public long getLastModified () {
    switch (type) {
      case 2:
        // The cache is cleared first, so initSession(false) can reload the entry and lastModified
        // reads fresh data rather than an earlier result.
        getFtpConnection ().cache = null; 
        try {
          this.initSession (false);
        } catch (SQLException ee) {
          // ignore it 
        }
        return getFtpConnection ().lastModified ();
      case 5:case 7:case 8:
        try {
          SessionBase session = null;
          try {
            session = openSession ();
            // Operation 8 must return a Long. A failed cast, like any other exception here, gives
            // -1.
            return ((Long) session.execute (8, settings)).longValue ();
          } finally {
            BaseResource.close (session);
          }
        } catch (Exception ee) {
          return -1;
        }
      default:
        return 0L;
    }
  }

  /** An FTP path (types 5, 7 and 8): a table may stand at a name whose directory check did not find a file. */
  public boolean isPlaceholder () {
    switch (type) {
      case 5:case 7:case 8:
        return true;
      default:
        return false;
    }
  }

  public boolean isRemote () {
    switch (type) {
      case 2:case 5:case 7:case 8:
        return true;
      default:
        return false;
    }
  }

  /**
   * The root always reports 1. Type 2 reads the refreshed FileEntry state. For FTP types, a probe
   * runs when nothing is known yet (8), or after a not-found (4) if checkConnection(false) agrees.
   * Otherwise the cached sizeState is returned. Other types also return sizeState unchanged.
   */
  public int probeState () throws SQLException {
    if (this.isRoot ()) {
      return 1;
    }
    switch (type) {
      case 2:
        this.initSession (false);
        return getFtpConnection ().getState (); 
      case 5:case 7:case 8: {
                                       boolean skipDirectoryCheck = false;
                                       boolean needInvalid = false;
                                       if (sizeState == 8 ||
                                           (sizeState == 4 && this.checkConnection (false))) { 
                                         synchronized (this) {
                                           SessionPool pool = null;
                                           try {
                                             pool = SessionPool.obtain (this);
                                             FtpClient cl = pool.getClient ();
                                             try {
                                               // For a name without a '.', CWD is tried before
                                               // SIZE. skipDirectoryCheck then keeps the later CWD
                                               // from being sent a second time.
                                               if (settings.path.indexOf ('.') < 0) {
                                                 skipDirectoryCheck = true;
                                                 int code = cl.sendCommandCode ("CWD " + settings.getRemoteName ());
                                                 // Any 2xx or 3xx reply to CWD counts as proof of a
                                                 // directory.
                                                 if (code >= 200 && code < 400) {
                                                   this.sizeState = 2;
                                                   // do go back to it 
                                                   for (int e = ConnectionSettings.countDirectories (settings.path); e > 0; e --) {
                                                     cl.sendCommand ("CWD ..");
                                                   }
                                                   pool.releaseClient (cl);
                                                   cl = null;
                                                   return this.sizeState; // dir 
                                                 }
                                               }

                                               // detect the file 
                                               if ((settings.flags & FLAG_DETECT_SIZE) != 0) {
                                                 String str = cl.sendCommand ("SIZE " + settings.getRemoteName ());
                                                 int code = Integer.parseInt (str.substring (0, 3));
                                                 // A 2xx reply with text after the code is taken as
                                                 // proof that the path is a file.
                                                 if (code >= 200 && code < 300 && str.length () > 4) {
                                                   this.sizeState = 1;
                                                   pool.releaseClient (cl);
                                                   cl = null;
                                                   return this.sizeState; // file 
                                                 }
                                                 if (code >= 500 && code <= 502) {
                                                   // needInvalid records that SIZE was just found
                                                   // unsupported. This blocks the handle-3 fallback
                                                   // below from turning the not-found result into a
                                                   // file.
                                                   settings.flags -= FLAG_DETECT_SIZE;     
                                                   needInvalid = true;
                                                 }
                                               }

                                               if (!skipDirectoryCheck) {
                                                 int code = cl.sendCommandCode ("CWD " + settings.getRemoteName ());
                                                 if (code >= 200 && code < 400) {
                                                   this.sizeState = 2;
                                                   // do go back to it 
                                                   for (int e = ConnectionSettings.countDirectories (settings.path); e > 0; e --) {
                                                     cl.sendCommand ("CWD ..");
                                                   }
                                                   pool.releaseClient (cl);
                                                   cl = null;
                                                   return this.sizeState; // dir 
                                                 }
                                               }
                                               // Neither SIZE nor CWD succeeded, so the path is
                                               // recorded as not found and the client is kept for
                                               // reuse.
                                               this.sizeState = 4;
                                               pool.releaseClient (cl);
                                               cl = null;
                                             } catch (IOException ee) {
                                               // may folder has problem 
                                             } finally {
                                               // cl is still set here only after an exception. That
                                               // client is destroyed, and sizeState keeps its
                                               // earlier value of 8 or 4.
                                               if (cl != null) {
                                                 pool.destroyClient (cl);
                                               }
                                             }
                                           } finally {
                                             BaseResource.close (pool);
                                           }
                                         }

                                         // An open handle 3 turns a not-found into a file. After
                                         // an IOException that left sizeState at 8, 8 & 4 is 0, so
                                         // this fallback does not apply.
                                         if (!needInvalid && ((sizeState & 4) != 0)) {
                                           try {
                                             if (this.getHandle (3) != null) {
                                               this.sizeState = 1;
                                             }
                                           } catch (SQLException ee) {} 
                                         }
                                       }
                                       break; 
                                     }
      default:
    }
    return this.sizeState;
  }

  public String[] listNames () throws SQLException  {
    switch (type) {
      case 2:case 5:case 7:case 8: 
        // Listing happens only when the probe reports bit 2 (directory). Operation 3 returns the
        // names; every other case returns null.
        if ((this.probeState () & 2) != 0) {
          SessionBase session = null;
          try {
            session = openSession ();
            return (String[]) session.execute (3, settings);
          } finally {
            BaseResource.close (session);
          }
        }
        break;
      default:
        break;
    }
    return null;
  }

  public FileObject resolveChild (String child, String ex) throws SQLException {
    FileObject ba = resolveChildByType (this.type, this, child, ex);
    if (ba instanceof FtpFile) {
      ((FtpFile) ba).settings.flags = this.settings.flags;
    }
    return ba;
  }  

  protected static FileObject resolveChildByType (int type, AbstractFile fe, String child, String ex) throws SQLException {
    // protocolOf classifies the child string. Codes 2 to 8 open it as a separate path with its own
    // type. Any other code makes it relative to fe.
    int subType = protocolOf (child);
    switch (subType) {    
      case 1:
        // The memory name drops the first nine characters, which is "_memory_" plus one separator.
        // Example: "_memory_/t1" gives "t1". A child of nine characters or fewer gives a null
        // name.
        return MemoryFile.create (true, child.length () > "_memory_".length () + 1 ? child.substring ("_memory_".length () + 1) : null, ex, fe.getConnectOptions ());
      case 2: 
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
        return openFile (subType, child, ex, fe.fileOptions, fe.getConnectOptions ());
      default:
        if (fe.isHttp ()) {
          return HttpFile.create (fe, child, ex);
        } else if (fe.getPath () != null) {
          // Exactly one '/' is placed between the parent and the child. Example: both "srv/dir/"
          // and "srv/dir" joined with "a" give "srv/dir/a".
          if (fe.getPath ().length () > 0 && fe.getPath ().charAt (fe.getPath ().length () - 1) == '/') {
            child = fe.getPath () + child;
          } else {
            child = fe.getPath () + '/' + child;
          }
        }
        return openFile (type, child, ex, fe.fileOptions, fe.getConnectOptions ());
    }
  }

  public FileObject getParent () throws SQLException {
    FileObject ba = getParentOf (type, this);
    if (ba instanceof FtpFile) {
      ((FtpFile) ba).settings.flags = this.settings.flags;
    }
    return ba;
  }

  protected static FileObject getParentOf (int type, AbstractFile fe) throws SQLException {
    // The path is cut at its last '/'. Example: "srv/dir/a.txt" becomes "srv/dir". If there is no
    // '/', or the only one is at index 0, the parent path is null. The parent is opened with no
    // extension.
    String parent = fe.getPath ();
    if (parent != null) {
      int n = parent.lastIndexOf ('/');
      if (n > 0) {
        parent = parent.substring (0, n);
      } else {
        parent = null;
      }
    }
    return FtpFile.openFile (type, parent, null, fe.fileOptions, fe.getConnectOptions ());
  }

  public FileObject getSibling (String child, String ex) throws SQLException {
    FileObject ba = getRelative (type, this, child, ex);
    if (ba instanceof FtpFile) {
      ((FtpFile) ba).settings.flags = this.settings.flags;
    }
    return ba;
  }

  protected static FileObject getRelative (int type, AbstractFile fe, String child, String ex) throws SQLException  {
    if (fe.getPath () != null) {
      // The last segment is replaced. Example: "srv/dir/a.txt" with "b" becomes "srv/dir/b". If
      // there is no '/' past index 0, the child is used alone.
      int n = fe.getPath ().lastIndexOf ('/');
      if (n > 0) {
        child = fe.getPath ().substring (0, n) + '/' + child;
      }
    }
    return FtpFile.openFile (type, child, ex, fe.fileOptions, fe.getConnectOptions ());
  }

  public FileObject createTempChild (String prefix, String ex) throws SQLException {
    switch (type) {
      case 2:case 5:case 7:case 8:
        // The temporary name is the prefix followed by the current milliseconds, and it is opened
        // as a sibling, not as a child.
        return getSibling (prefix + System.currentTimeMillis (), ex);
      default:
        throw ExceptionFactory.create ("url file is readonly now", 40960);  
    }
  }

  protected boolean setHidden () throws SQLException {
    switch (type) {
      case 2:case 5:case 7:case 8:
        SessionBase session = null;
        try {
          session = openSession ();
          // Operation 4 receives the current isHidden value as a Boolean. On success sizeState
          // goes back to 8, so the next probeState asks the server again.
          boolean b = ((Boolean) session.execute (4, settings, (isHidden ()) ? Boolean.TRUE : Boolean.FALSE)).booleanValue ();
          if (b) {
            this.sizeState = 8;
          }
          return b;
        } finally {
          BaseResource.close (session);
        }
      default:
        throw ExceptionFactory.create ("url file is readonly now", 40960);
    }
  }


  public boolean createDirectories () throws SQLException {
    switch (type) {
      case 2:
        throw ExceptionFactory.create ("Sftp doesn't support mkdirs now", 40960);
      case 5:case 7:case 8:
        SessionBase session = null;
        try {
          session = openSession ();
          // Operation 9 creates the path. On success the object is marked as a directory without
          // probing again.
          boolean b = ((Boolean) session.execute (9, settings)).booleanValue ();
          if (b) {
            this.sizeState = 2;
          }
          return b;
        } finally {
          BaseResource.close (session);
        }
      default:
        throw ExceptionFactory.create ("url file is readonly now", 40960);
    }
  }

  /**
   * Type 2 gets a new SFTP session and types 5, 7 and 8 get the pool for this object. Every caller
   * here closes the result with BaseResource.close in a finally block.
   */
  public SessionBase openSession () throws SQLException {
    switch (type) {
      case 2:
        return SftpFile.openSftp (this);
      case 5:case 7:case 8:
        return SessionPool.obtain (this);
      default:
        throw ExceptionFactory.create ("type " + type + " is not session database", 40960);
    }
  }

  public boolean moveInto (FileObject dir) throws SQLException {
    switch (type) {
      case 2:case 5:case 7:case 8:
        synchronized (this) {
          SessionBase session = null;
          try {
            session = openSession ();
            // A target that is not an AbstractFile is converted through its key before operation 5
            // runs.
            return ((Boolean) session.execute (5, settings, (dir instanceof AbstractFile) ? (AbstractFile) dir : (AbstractFile) toAbstractFile (dir.getKey ()))).booleanValue ();
          } finally {
            BaseResource.close (session);
          }
        }
      default:
        throw ExceptionFactory.create ("url file is readonly now", 40960);
    }
  }

  /**
   * Mode 0 only returns an empty DataSource, either newly created or reset, and makes no network
   * call. Any other mode loads the content: over SFTP for type 2, over an FTP data socket when
   * ACTIVE or SESSION is set, or through a URL connection otherwise.
   */
  protected DataSource readInto (DataSource ch, int mode) throws IOException, SQLException {
    if (type == 2) {
      if (mode == 0) {
        ch = DataSource.create (this.getConnectOptions (), 8388608);
      } else {
        SessionBase session = null;
        synchronized (this) {
          try {
            session = openSession ();
            // At most three attempts are made. Only IOExceptions whose message contains one of the
            // listed texts are retried, and only after attempts 0 and 1. The third failure is
            // wrapped and thrown.
            for (int e = 0; e < 3; e ++) {
              Object bitFlag = null;
              try {
                Object ob[] = (Object[]) session.execute (6, settings);
                InputStream in = (InputStream) ob[0];
                bitFlag = ob[1];
                long size = ((Number) ob[2]).longValue ();
                if (ch == null) {
                  ch = DataSource.create (this.getConnectOptions (), 8388608);
                } else {
                  // A DataSource that is reused is reset to 0 on each attempt, so bytes from a
                  // failed earlier attempt are discarded.
                  ch.reset (0L);
                }
                ch.load (fileOptions, in, null, size, true);
                ch.setChunk (512L);
                // On success the stream token is recycled and nulled. If the attempt failed, the
                // finally block destroys the token instead.
                session.recycle (bitFlag);
                bitFlag = null;
                break;
              } catch (IOException ee) {
                if (ee.getMessage () != null && (ee.getMessage ().indexOf ("Pipe closed") >= 0 ||
                    ee.getMessage ().indexOf ("Software caused connection abort: recv failed") >= 0)) {
                  if (e < 2) {
                    // retry on a broken connection 
                    continue;
                  }
                }
                throw ExceptionFactory.create (ee, 393216);
              } finally {
                if (bitFlag != null) {
                  session.destroy (bitFlag);
                  bitFlag = null;
                }
              }
            }
          } finally {
            BaseResource.close (session);
          }
        }
      }
    } else if ((settings.flags & FLAG_ACTIVE) != 0 || (settings.flags & FLAG_SESSION) != 0) {
      if (mode != 0) {
        synchronized (this) {
          SessionPool pool = null;
          try {
            pool = SessionPool.obtain (this);

            for (int e = 0; e < 3; e ++) {
              FtpClient cl = pool.getClient ();
              try {
                long size [] = { -1 };
                // openDataSocket reports the size in size[0], which stays -1 when no size is
                // known.
                Socket socket = cl.openDataSocket (settings, settings.path, 16, size);
                InputStream in = socket.getInputStream ();
                if (ch == null) {
                  ch = DataSource.create (this.getConnectOptions (), 8388608);
                } else {
                  ch.reset (0L);
                }
                //detectsize option may get -1 
                long expectsize = Long.MAX_VALUE;
                // Example: with DETECT_SIZE on and size[0] = 4096, the load expects 4096 bytes.
                // Otherwise it reads up to Long.MAX_VALUE, that is, until the stream ends.
                if ((settings.flags & FLAG_DETECT_SIZE) != 0 && size[0] >= 0) {
                  expectsize = size[0];
                }
                ch.load (fileOptions, in, socket, expectsize, true);
                ch.setChunk (512L);
                int code = cl.getReplyCode ();
                if (!((settings.flags & FLAG_DETECT_SIZE) != 0 && size[0] >= 0)) {
                  // without a known size, the reply code tells whether the whole file was received
                  if (!(code >= 200 && code < 300)) {
                    throw new IOException ("Failed to ftp total file");
                  }
                }
                // The client returns to the pool only after a complete load and, when needed, an
                // accepted reply code. Any exception leaves cl set, so the finally block destroys
                // it.
                pool.releaseClient (cl);
                cl = null;
                break;
              } catch (IOException ee) {
                if (ee.getMessage () != null && (ee.getMessage ().indexOf ("Pipe closed") >= 0 ||
                    ee.getMessage ().indexOf ("Socket is closed") >= 0 ||
                    ee.getMessage ().indexOf ("Software caused connection abort: recv failed") >= 0)) {
                  if (e < 2) {
                    // retry on a broken connection 
                    continue;
                  }
                }
                throw ExceptionFactory.create (ee, 393216);
              } finally {
                if (cl != null) {
                  pool.destroyClient (cl);
                  cl = null;
                }
              }
            }
          } finally {
            BaseResource.close (pool);
          }
        }
      } else {
        if (ch == null) {
          ch = DataSource.create (this.getConnectOptions (), 8388608);
        } else {
          ch.reset (0L);
        }
      }
    } else {
      InputStream input = null;
      if (mode != 0) {
        try {
          // If the URL is not found, one more attempt is made with the extension's case changed.
          input = openUrlStream (this.getPath ());
        } catch (FileNotFoundException ee) {
          // if possible, try opposite case dot 
          if (getExtension () == null) {
            throw ee;
          }
          // Example: for "dir/data.csv" with extension "csv", path2 "csv" is all lower case, so
          // "dir/data.CSV" is tried. A mixed-case suffix such as "Csv" is replaced by the
          // extension itself. If the second try also fails, the original exception is thrown.
          String path1 = getPath ().substring (0, getPath ().length () - getExtension ().length ());
          String path2 = getPath ().substring (getPath ().length () - getExtension ().length ());
          String ex;
          if (path2.equals (path2.toLowerCase ())) {
            ex = path2.toUpperCase ();
          } else if (path2.equals (getExtension ())) {
            ex = path2.toLowerCase ();
          } else {
            ex = getExtension ();
          }
          try {
            input = openUrlStream (path1 + ex);
          } catch (FileNotFoundException ee2) {
            throw ee;
          }
        }
      }
      if (ch == null) {
        ch = DataSource.create (this.getConnectOptions (), 8388608);
      } else {
        ch.reset (0L);
      }
      // input is null only in mode 0, and then the DataSource is returned empty.
      if (input != null) {
        ch.load (fileOptions, input, false);
        ch.setChunk (512L);
      }
    }
    return ch;
  }

  private InputStream openUrlStream (String url) throws IOException, SQLException {
    URL u = new URL (url);
    URLConnection connection = u.openConnection ();
    connection.setAllowUserInteraction (false);
    if (!connection.getDoInput ()) {
      connection.setDoInput (true);
    }
    // Credentials are sent only if a user or a password is set. authType 3 and 4 add a basic
    // Authorization header, and 4 also disables caching; any other authType sends no credentials.
    if (settings.user != null || settings.password != null) {
      switch (settings.authType) {
        case 3:
          connection.setRequestProperty ("Authorization", Credentials.basicAuth (settings.user, settings.password));
          break;
        case 4:
          connection.setRequestProperty ("Authorization", Credentials.basicAuth (settings.user, settings.password));
          connection.setUseCaches (false);
          break;
      }
    } 
    connection.connect ();
    return connection.getInputStream ();
  }



  public static FileObject openFile (int type, String pathname, String extension, FileOptions fo, ConnectOptions o) throws SQLException {
    if (smbCheckPending) {
      if (type == 6) {
        try {
          // The SMB library class is looked up by name, so it only has to be present when type 6
          // is opened. On failure the stack trace is printed and an error is thrown.
          Class.forName ("jcifs.smb.SmbFile");
          smbCheckPending = false;
        } catch (Exception ee) {
          ee.printStackTrace ();
          throw ExceptionFactory.create ("For SAMBA support, you can download " +
                "http://www.downloads.example/test/jcifs.jar package. If you need also SMB2/SMB3 support, " +
                "you should download http://www.downloads.example/test/jcifs2.jar package.", 393216);
        }
      }
    }
    if (sftpCheckPending) {
      if (type == 2) {
        try {
          Class.forName ("com.jcraft.jsch.JSch");
          sftpCheckPending = false;
        } catch (Exception ee) {
          if (Platform.version < 13) {
            throw ExceptionFactory.create ("For SFTP support, you should download http://www.downloads.example/test/jschme.jar package.", 393216);
          } else {
            throw ExceptionFactory.create ("For SFTP support, you should download http://www.downloads.example/test/jsch.jar package.", 393216);
          }
        }
      }
    }
    if (sslCheckPending) {
      // The SSL provider is installed only for type 4 on platform versions below 14 when
      // needsSslProvider says so. Setting java.protocol.handler.pkgs changes a system property for
      // the whole JVM.
      if (type == 4 && Platform.version < 14 && Platform.needsSslProvider ()) {
        System.setProperty ("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
        try {
          Security.addProvider (
              (Provider) Class.forName ("com.sun.net.ssl.internal.ssl.Provider").newInstance ());
        } catch (Exception ee) {
          throw ExceptionFactory.create ("For SSL support, you should download " +
              "http://www.downloads.example/test/jsse.jar package.", 393216);
        }      
        sslCheckPending = false;
      }
    }
    // When schemeEnd finds a server prefix ending at n, a server object is built from the prefix
    // alone. The text after the next character is then resolved as its child. A path that ends
    // right after that character returns the server itself.
    int n = schemeEnd (pathname);
    if (n > 0) {
      String parent = pathname.substring (0, n);
      AbstractFile fe2;
      switch (type) {
        case 6:
          fe2 = new SmbFile (parent, null, fo, o);
          break;
        default:
          fe2 = new FtpFile (type, parent, null, fo, o);
          break;
      }
      // wrap attached server 
      AbstractFile parentServer = wrapFile (fe2);
      // wrap ori file with server parent 
      if (pathname.length () > n + 1) {
        return parentServer.resolveChild (pathname.substring (n + 1), extension);
      } else {
        return parentServer;
      }
    }
    AbstractFile fe;
    switch (type) {
      case 6:
        // A path without a server prefix is opened directly, with type 6 going to SmbFile and
        // every other type to this class.
        fe = new SmbFile (pathname, extension, fo, o);
        break;
      default:
        fe = new FtpFile (type, pathname, extension, fo, o);
        break;
    }
    return wrapFile (fe);
  }

  protected void disconnect () throws SQLException {
    switch (type) {
      case 2:case 5:case 7:case 8:
        // If no disconnect is needed, nothing is closed. Otherwise the stream is closed before
        // operation 7 runs with handle 0, and checkConnection(true) is called after the session
        // has been closed.
        if (!this.needsDisconnect ()) {
          return;
        }
        this.closeStream (false);        
        SessionBase session = null;
        try {
          session = openSession ();
          session.execute (7, settings, this.getHandle (0));
        } finally {
          BaseResource.close (session);
        }
        this.checkConnection (true);
        break;
      default:
    }
  }
}
